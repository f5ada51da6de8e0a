/*
 * Robolectric tests that drive MainActivity's media paths (stickers, gallery images, camera photos
 * and voice) and check both the rows drawn in the chat box and the reply and stored text from the
 * test server. Each test first calls start, which signs up, launches the activity and opens a
 * chat; every other helper works on the activity it stores. Attachments are injected by catching
 * the intent the activity started for a result and feeding a crafted result back through the
 * shadow activity.
 */
package com.valmezo.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTest {
  MainActivity a;

  /**
   * Sets the activity field, so it must run first in every test.
   */
  void start() throws Exception { signUp(); a = launch(); a.fab.performClick(); }
  /**
   * Treats child 3 of the chat view as the button bar; across these tests, index 0 opens stickers,
   * 1 toggles voice and 3 opens the attach menu.
   */
  void tapBar(int i) { ((LinearLayout) a.chatView.getChildAt(3)).getChildAt(i).performClick(); }
  /**
   * Polls until chat row i no longer shows the "…" placeholder, so the caller gets the finished
   * reply rather than the pending one.
   */
  String reply(int i) throws Exception { await(() -> !text(a.chatBox, i).equals("…")); return text(a.chatBox, i); }
  Intent attach(int item) {
    // Item 0 of the attach list leads to the gallery picker and item 1 to the camera.
    tapBar(3); ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
    return shadowOf(a).getNextStartedActivityForResult().intent;
  }

  /**
   * Writes a blank square PNG and closes the stream. Its length grows with side, so the files
   * differ in size, and the checks compare byte counts, not formats.
   */
  static void png(OutputStream o, int side) throws Exception {
    try (o) { Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o); }
  }

  @Test public void stickerIsSentAndDrawnAlsoInHistory() throws Exception {
    start(); tapBar(0);
    GridView g = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    // 81 stickers, indexed 0 to 80, so the last one maps to stk80.
    assertEquals(81, g.getAdapter().getCount());
    assertEquals(R.drawable.stk80, shadowOf(((ImageView) g.getAdapter().getView(80, null, g)).getDrawable()).getCreatedFromResId());
    g.performItemClick(null, 5, 5);
    // The sticker is sent as the token "[stk05]"; row 0 is the sticker and row 1 the reply.
    assertEquals("[glm-5.3-flash] 收到「[stk05]」", reply(1));
    // Reopening the session reloads it from history. The sticker row must come back as an empty
    // text with its drawable on top (compound drawable index 1).
    a.openChat(a.cs); await(() -> a.chatBox.getChildCount() == 2);
    TextView me = (TextView) a.chatBox.getChildAt(0);
    assertEquals("", me.getText().toString());
    assertEquals(R.drawable.stk05, shadowOf(me.getCompoundDrawables()[1]).getCreatedFromResId());
  }

  @Test public void galleryImagesAreCountedSentAndCleared() throws Exception {
    start();
    Intent pick = attach(0);
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction()); assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    File f1 = new File(ctx.getCacheDir(), "a.jpg"), f2 = new File(ctx.getCacheDir(), "b.jpg");
    png(new FileOutputStream(f1), 30); png(new FileOutputStream(f2), 5);
    // Two URIs in ClipData, as a multi-select picker returns them.
    ClipData clip = ClipData.newRawUri("", Uri.fromFile(f1));
    clip.addItem(new ClipData.Item(Uri.fromFile(f2)));
    Intent got = new Intent(); got.setClipData(clip);
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, got);
    assertTrue(shown(a.pendingBar)); assertEquals("待发图片 2 张 · 点此清空", a.pendingBar.getText().toString());
    a.input.setText("看图"); a.send.performClick();
    assertFalse(shown(a.pendingBar)); assertTrue(a.chatBox.getChildAt(0) instanceof ImageView);
    // The reply is read at row 3, so the send added three rows before it. The byte total equals
    // the two file lengths summed.
    assertEquals("[glm-5.3-flash] 收到「看图」，图片 2 张共 " + (f1.length() + f2.length()) + " 字节", reply(3));
    // The stored user message is the text plus an image-count marker.
    assertEquals("看图 [图片×2]", srv.sessions.get(srv.sessions.size() - 1).msgs.get(0).text);

    // A single pick arrives as plain data instead of ClipData; tapping the bar must then empty the
    // pending list.
    shadowOf(a).receiveResult(attach(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f1)));
    a.pendingBar.performClick();
    assertTrue(a.pendingUris.isEmpty()); assertFalse(shown(a.pendingBar));
  }

  @Test public void cameraPhotoGoesThroughMiniProvider() throws Exception {
    start();
    Intent cam = attach(1);
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
    // The provider maps the output URI's last segment to a file under Pictures in the external
    // files dir.
    Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT); File pic = new File(ctx.getExternalFilesDir(null), "Pictures/" + out.getLastPathSegment());
    png(ctx.getContentResolver().openOutputStream(out), 20);  // what the camera would have written
    try (Cursor c = ctx.getContentResolver().query(out, null, null, null, null)) {
      // Column 0 holds the name and column 1 the size of the file just written.
      assertTrue(c.moveToFirst()); assertEquals(out.getLastPathSegment(), c.getString(0)); assertEquals(pic.length(), c.getLong(1));
    }
    assertEquals("image/jpeg", ctx.getContentResolver().getType(out));
    // The result data is null, so the activity must use the output URI it created itself.
    shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
    a.send.performClick();
    assertEquals("[glm-5.3-flash] 收到「」，图片 1 张共 " + pic.length() + " 字节", reply(2));
  }

  @Test public void voiceAsksForTheMicrophoneThenRecordsAndSends() throws Exception {
    start(); tapBar(1);
    assertNull(a.rec);
    assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // The callback is invoked by hand with a grant; the recorder exists only after it.
    a.onRequestPermissionsResult(3, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
    assertNotNull(a.rec);
    Files.write(a.recFile.toPath(), new byte[777]);  // what the microphone would have written
    // A second tap stops recording and sends the file, whose 777 bytes appear in the reply.
    tapBar(1);
    assertEquals("🎤 语音消息", text(a.chatBox, 0));
    assertEquals("[glm-5.3-flash] 收到「」，语音 777 字节", reply(1));
  }
}
