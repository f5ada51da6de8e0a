package com.valmezo.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.StandIn;

/** Shared by the tests: the stand-in server from stubs/ on 127.0.0.1, the app pointed at it through "host". */
abstract class AppTest {
  static StandIn srv;
  final Context ctx = RuntimeEnvironment.getApplication();

  @Before public void pointAtStandIn() throws Exception {
    if (srv == null) srv = StandIn.start(0, "", null);
    host(srv);
  }
  void host(StandIn s) { ctx.getSharedPreferences("zh", 0).edit().putString("host", "http://127.0.0.1:" + s.http.getAddress().getPort()).apply(); }

  /** A new user registered on the stand-in, its sid stored as after a login. */
  String signUp() throws Exception {
    String u = "u" + System.nanoTime();
    JSONObject j = new JSONObject(PushService.http(ctx, "/api/register", MainActivity.form("user", u, "pass", "pw"), ""));
    ctx.getSharedPreferences("zh", 0).edit().putString("sid", j.getString("sid")).putString("user", u).apply();
    return u;
  }
  /** A new session made on the stand-in with one message (and its reply), as another device of the user would. */
  void newSession(String text) {
    PushService.http(ctx, "/api/send", MainActivity.form("id", "", "text", text, "model", "m", "think", "0"), ctx.getSharedPreferences("zh", 0).getString("sid", ""));
  }
  ActivityController<MainActivity> controller;
  MainActivity launch() { controller = Robolectric.buildActivity(MainActivity.class).setup(); return controller.get(); }

  /** Runs the main looper until cond holds; the server answers on other threads. */
  static void await(BooleanSupplier cond) throws InterruptedException {
    for (int i = 0; i < 400; i++) { shadowOf(Looper.getMainLooper()).idle(); if (cond.getAsBoolean()) return; Thread.sleep(10); }
    assertTrue("timed out", cond.getAsBoolean());
  }
  static boolean shown(View v) { return v.getVisibility() == View.VISIBLE; }
  static String text(ViewGroup g, int i) { return ((android.widget.TextView) g.getChildAt(i)).getText().toString(); }
}
