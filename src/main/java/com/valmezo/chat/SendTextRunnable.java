/*
 * Bundles a send result's view, time, index and second view so they can be posted as a Runnable;
 * run passes them unchanged to activity.onSendTextResult.
 */
package com.valmezo.chat;

import android.widget.TextView;

/** 把 sendText 的回调参数交给 MainActivity 处理。 */
public final class SendTextRunnable implements Runnable {
  public final MainActivity activity;
  public final TextView view;
  public final long time;
  public final int index;
  public final TextView otherView;

  public SendTextRunnable(MainActivity a, TextView v, long t, int i, TextView o) {
    activity = a; view = v; time = t; index = i; otherView = o;
  }

  @Override public void run() {
    activity.onSendTextResult(view, time, index, otherView);
  }
}
