package com.valmezo.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
  MainActivity a; LinearLayout login;

  void tap(String user, String pass, boolean register) throws Exception {
    ((EditText) login.getChildAt(1)).setText(user); ((EditText) login.getChildAt(2)).setText(pass);
    ShadowToast.reset();
    ((LinearLayout) login.getChildAt(3)).getChildAt(register ? 1 : 0).performClick();
    await(() -> ShadowToast.getTextOfLatestToast() != null && !"登录中…".equals(ShadowToast.getTextOfLatestToast()) || !shown(login));
  }

  @Test public void registerLoginAndTheServersErrors() throws Exception {
    a = launch(); login = a.findViewById(99); String u = "n" + System.nanoTime();
    tap(u, "", true);
    assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
    assertFalse(srv.users.containsKey(u));
    login.getChildAt(4).performClick();
    assertEquals("glm-4.6", ctx.getSharedPreferences("zh", 0).getString("model", ""));
    tap(u, "pw", true);
    assertFalse(shown(login));
    assertEquals("用户: " + u, a.tvUser.getText().toString());
    assertEquals("glm-4.6", ctx.getSharedPreferences("zh", 0).getString("model", ""));

    ctx.getSharedPreferences("zh", 0).edit().remove("sid").apply();
    a = launch(); login = a.findViewById(99);
    tap(u, "pw", true);
    assertEquals("用户名已被占用", ShadowToast.getTextOfLatestToast()); assertTrue(shown(login));
    tap(u, "bad", false);
    assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast()); assertTrue(shown(login));
    tap(u, "pw", false);
    assertFalse(shown(login));
    assertEquals(u, ctx.getSharedPreferences("zh", 0).getString("user", ""));
    assertEquals(PushService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
  }

  List<String> notes() {
    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(nm).getAllNotifications().stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE)).filter(t -> t.startsWith("白幼真·")).sorted().collect(Collectors.toList());
  }

  /** since_ts is kept between polls: a reply is notified once, and the next poll brings only newer ones; hits of one poll each keep a notification. */
  @Test public void pushNotifiesEachReplyOnce() throws Exception {
    signUp(); newSession("第一个会话"); newSession("第三个会话");
    Intent i = shadowOf(launch()).getNextStartedService();
    ServiceController<PushService> s = Robolectric.buildService(PushService.class, i).create();
    await(() -> notes().size() == 2);
    s.destroy();
    Thread.sleep(1100); newSession("第二个会话");
    s = Robolectric.buildService(PushService.class, i).create();
    await(() -> notes().size() >= 3); Thread.sleep(300); shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(List.of("白幼真·第一个会话", "白幼真·第三个会话", "白幼真·第二个会话"), notes());
    s.destroy();
  }
}
