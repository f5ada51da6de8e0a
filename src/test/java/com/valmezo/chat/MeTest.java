package com.valmezo.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends AppTest {
  MainActivity a;

  void start() throws Exception { signUp(); a = launch(); }
  void row(int i) throws Exception { a.meView.getChildAt(i).performClick(); }
  AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }
  String message(String title) throws Exception {
    await(() -> dialog() != null && title.equals(shadowOf(dialog()).getTitle().toString())); return shadowOf(dialog()).getMessage().toString();
  }
  void toastIs(String t) throws Exception { await(() -> t.equals(ShadowToast.getTextOfLatestToast())); }

  @Test public void nightModeAndFontSizeTakeEffectAfterRecreate() throws Exception {
    start(); float size = a.tvUser.getTextSize();
    ((Switch) a.meView.getChildAt(2)).setChecked(true);
    a = controller.recreate().get();
    assertTrue(a.NIGHT); assertEquals(DT.CARD_D, a.C_AI);
    row(3); dialog().getListView().performItemClick(null, 3, 3);
    a = controller.recreate().get();
    assertEquals("特大", a.fsLabel()); assertTrue(a.tvUser.getTextSize() > size * 1.3f);
  }

  @Test public void pickedModelIsStoredAndShown() throws Exception {
    start(); row(4); dialog().getListView().performItemClick(null, 3, 3);
    assertEquals("glm-4.5-air", ctx.getSharedPreferences("zh", 0).getString("model", ""));
    assertEquals("glm-4.5-air", ((TextView) a.meView.findViewWithTag("model")).getText().toString());
  }

  @Test public void newerVersionIsDownloadedAndInstalledElseCurrent() throws Exception {
    start();
    File pkg = File.createTempFile("app-9.9", ".apk"); Files.writeString(pkg.toPath(), "package bytes");
    host(StandIn.start(0, "9.9", pkg.getPath())); shadowOf(a).clearNextStartedActivities(); row(5);
    await(() -> shadowOf(a).peekNextStartedActivity() != null);
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, i.getAction()); assertEquals("application/vnd.android.package-archive", i.getType());
    assertEquals("content://com.valmezo.chat.files/" + pkg.getName(), i.getData().toString());
    assertEquals("package bytes", new String(MainActivity.readAll(ctx.getContentResolver().openInputStream(i.getData())), "UTF-8"));
    host(StandIn.start(0, "1.0", null)); row(5);
    toastIs("已是最新版本 v1.0");
  }

  @Test public void incomeQueueStatusAndQuickNote() throws Exception {
    start(); row(8);
    BigDecimal sum = BigDecimal.ZERO;
    for (String l : Files.readAllLines(Path.of("stubs/income.csv")).subList(1, 6)) sum = sum.add(new BigDecimal(l.split(",")[1]));
    assertTrue(message("收款流水").startsWith("累计进账 ¥" + sum.toPlainString() + "\n"));
    int notes = srv.notes.size();
    row(11); dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    toastIs("内容不能为空"); assertEquals(notes, srv.notes.size());
    String note = "记一笔 " + System.nanoTime();
    row(11); ((EditText) shadowOf(dialog()).getView()).setText(note); dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    toastIs("已记下");
    row(9); assertTrue(message("执行队列").endsWith("[已入库] " + note));
    row(10); assertTrue(message("白幼真状态卡").contains("随手记 " + srv.notes.size() + " 条"));
  }

  @Test public void dateMapMarksDaysWithSessionsAndOpensThem() throws Exception {
    start(); newSession("今天的会话");
    row(12); await(() -> dialog() != null && shadowOf(dialog()).getView() instanceof GridLayout);
    GridLayout g = (GridLayout) shadowOf(dialog()).getView(); AlertDialog month = dialog();
    int marked = 0;
    for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i).hasOnClickListeners()) marked = i;
    assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)), text(g, marked));
    g.getChildAt(marked).performClick();
    await(() -> a.chatBox.getChildCount() == 2);
    assertEquals("今天的会话", a.title.getText().toString());
    month.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    await(() -> dialog() != month);
    java.util.Calendar c = java.util.Calendar.getInstance(); c.add(java.util.Calendar.MONTH, -1);
    assertEquals(c.get(java.util.Calendar.YEAR) + "年" + (c.get(java.util.Calendar.MONTH) + 1) + "月", shadowOf(dialog()).getTitle().toString());
  }
}
