/*
 * Turns quick horizontal flings into navigation: a left fling opens the chat (the current session,
 * or a new one if cs is empty), and a right fling on the visible chat returns to the session list.
 */
package com.valmezo.chat;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
  private final MainActivity act;
  GestureHandler(MainActivity act) { this.act = act; }
  @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
    if (e1==null||e2==null) return false;
    float dx=e2.getX()-e1.getX(), dy=e2.getY()-e1.getY();
    int dist=(int)(80*act.getResources().getDisplayMetrics().density);
    // Needs 80dp of horizontal travel, at least 1.5 times the vertical travel, and above 700 px/s.
    if (Math.abs(dx)>dist && Math.abs(dx)>Math.abs(dy)*1.5f && Math.abs(vx)>700) {
      // 向左滑：进入聊天页
      if (dx<0 && act.chatView.getVisibility()!=View.VISIBLE) { if(!act.cs.isEmpty())act.openChat(act.cs);else act.newChat(); return true; }
      if (dx>0 && act.chatView.getVisibility()==View.VISIBLE) { act.showSessions(); return true; }
    }
    return false;
  }
}
