/*
 * Robolectric tests of start-up routing. Without a signed-up user, the login view (id 99) is shown
 * and no service is started. With one, the session list and user label appear, PushService is
 * started, crash files left on disk are uploaded and cleared, and pausing the activity clears the
 * foreground flag.
 */
package com.valmezo.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
  @Test public void loggedOutShowsLogin() {
    MainActivity a = launch();
    assertTrue(shown(a.findViewById(99)));
    assertNull(shadowOf(a).getNextStartedService());
  }

  @Test public void loggedInShowsSessionsSendsCrashReportsAndStartsPush() throws Exception {
    String u = signUp();
    File d = new File(ctx.getFilesDir(), "crash"); d.mkdirs();
    // A crash file written before launch must be sent during start-up.
    Files.writeString(new File(d, "crash_1.txt").toPath(), "设备:x\nboom");
    MainActivity a = launch();
    assertFalse(shown(a.findViewById(99)));
    assertTrue(shown(a.sessView));
    assertEquals("用户: " + u, a.tvUser.getText().toString());
    assertEquals(PushService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    // The pending list empties only once the upload has gone through, so the server must hold the
    // text by then.
    await(() -> CrashReporter.pending(a).length == 0);
    assertTrue(srv.crashes.contains("设备:x\nboom"));
    ((ViewGroup) ((ViewGroup) a.meScroll.getParent().getParent()).getChildAt(1)).getChildAt(1).performClick();
    // The second tab button swaps the session list for the me page.
    assertTrue(shown(a.meScroll)); assertFalse(shown(a.sessView));
    assertTrue(PushService.appForeground);
    // Pausing clears the flag that was set while the activity was resumed.
    controller.pause();
    assertFalse(PushService.appForeground);
  }
}
