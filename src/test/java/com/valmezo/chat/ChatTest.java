package com.valmezo.chat;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
  MainActivity a;

  void say(String t) throws Exception {
    a.input.setText(t); int n = a.chatBox.getChildCount(); a.send.performClick();
    assertEquals("…", text(a.chatBox, n + 1));
    await(() -> !text(a.chatBox, n + 1).equals("…"));
  }

  @Test public void newChatSendsCreatesTheSessionAndReopensIt() throws Exception {
    signUp(); a = launch(); a.fab.performClick();
    assertTrue(shown(a.chatView)); assertEquals("", a.cs);
    say("你好"); say("再问一句");
    assertEquals("[glm-5.3-flash] 收到「再问一句」", text(a.chatBox, 3));
    assertEquals("你好", a.title.getText().toString()); assertFalse(a.cs.isEmpty());
    a.showSessions(); await(() -> a.sessList.getAdapter().getCount() == 1);
    assertEquals("你好", a.sessList.getAdapter().getItem(0));
    a.sessList.performItemClick(null, 0, 0); assertEquals(0, a.chatBox.getChildCount());
    await(() -> a.chatBox.getChildCount() == 4);
    assertEquals("你好", text(a.chatBox, 0)); assertEquals("[glm-5.3-flash] 收到「你好」", text(a.chatBox, 1));
    assertEquals("再问一句", text(a.chatBox, 2));
  }

  @Test public void emptySendIsRefused() throws Exception {
    signUp(); a = launch(); a.fab.performClick(); a.input.setText("  "); a.send.performClick();
    assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast()); assertEquals(0, a.chatBox.getChildCount());
  }

  @Test public void modelAndThinkingAreStoredAndSent() throws Exception {
    signUp(); a = launch(); a.fab.performClick();
    a.mbtn.performClick(); ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
    a.mbtn.performClick(); ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
    assertTrue(ctx.getSharedPreferences("zh", 0).getBoolean("think", false));
    say("想想");
    assertEquals("[glm-4.5-flash · 深度思考] 收到「想想」", text(a.chatBox, 1));
  }

  @Test public void dateJumpLandsOnTheFirstMessageOfThatDayOrLater() throws Exception {
    signUp(); a = launch(); a.fab.performClick();
    for (int i = 0; i < 4; i++) say("第" + i + "句");
    StandIn.Sess s = srv.sessions.get(srv.sessions.size() - 1);
    for (int i = 0; i < 2; i++) s.msgs.get(i).ts -= 3 * 86400;
    a.openChat(a.cs); await(() -> a.chatBox.getChildCount() == 8);
    Calendar c = Calendar.getInstance(); c.add(Calendar.DAY_OF_MONTH, -2);
    ((LinearLayout) a.chatView.getChildAt(0)).getChildAt(0).performClick();
    DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
    d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)); d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    int top = a.chatBox.getChildAt(2).getTop(); assertTrue(top > 0);
    await(() -> a.chatScroll.getScrollY() == top);
    c.add(Calendar.DAY_OF_MONTH, 5);
    ((LinearLayout) a.chatView.getChildAt(0)).getChildAt(0).performClick();
    d = (DatePickerDialog) ShadowDialog.getLatestDialog();
    d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)); d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> "那天及以后没有消息".equals(ShadowToast.getTextOfLatestToast()));
  }

  void swipe(float from, float to) {
    long t = SystemClock.uptimeMillis();
    a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
    a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
    a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
  }

  @Test public void swipesSwitchBetweenListAndChat() throws Exception {
    signUp(); a = launch();
    swipe(300, 10); assertTrue(shown(a.chatView)); assertFalse(shown(a.sessView));
    swipe(10, 300); assertTrue(shown(a.sessView)); assertFalse(shown(a.chatView));
  }
}
