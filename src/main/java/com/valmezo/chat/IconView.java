/*
 * Draws small line icons in code, choosing the shape from the type string given at construction.
 * Each draw resets the shared Paint to a 3dp round stroke, and some branches then switch it to
 * fill for dots or text. A type matching no branch draws nothing.
 */
package com.valmezo.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class IconView extends View {
  /**
   * Converts dp to whole pixels using the screen density, rounding to the nearest.
   */
  private int dp(float v){return Math.round(v*getResources().getDisplayMetrics().density);}
  String type; final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
  IconView(Context c, String t) { super(c); type = t; }
  @Override protected void onDraw(Canvas v) {
    // Branches change the style and width of this shared Paint, so stroke settings are restored at
    // the start of every draw.
    pt.setColor(DT.INK); pt.setStyle(Paint.Style.STROKE); pt.setStrokeWidth(dp(3)); pt.setStrokeCap(Paint.Cap.ROUND);
    // w and h are the view size in pixels; m insets shapes so the 3dp stroke stays inside the
    // bounds.
    int w = getWidth(), h = getHeight(), m = dp(3);
    // Types are matched by exact string equality, one branch per icon.
    if (type.equals("font")) { pt.setTextSize(dp(16)); pt.setStyle(Paint.Style.FILL); pt.setTypeface(Typeface.DEFAULT_BOLD); v.drawText("A", m, dp(17), pt); pt.setTextSize(dp(10)); v.drawText("A", dp(14), dp(17), pt); }
    else if (type.equals("model")) { v.drawRect(m, m+dp(4), w-m, h-m-dp(2), pt); v.drawLine(w/2, m, w/2, m+dp(4), pt); v.drawCircle(w/2, m+dp(1), dp(1), pt); pt.setStyle(Paint.Style.FILL); v.drawCircle(w/2-dp(4), h/2+dp(1), dp(2), pt); v.drawCircle(w/2+dp(4), h/2+dp(1), dp(2), pt); }
    else if (type.equals("update")) { v.drawCircle(w/2, h/2, Math.min(w,h)/2-m, pt); pt.setStyle(Paint.Style.FILL); v.drawCircle(w/2, h/2-dp(6), dp(1), pt); v.drawCircle(w/2, h/2+dp(6), dp(1), pt); }
    else if (type.equals("account")) { v.drawCircle(w/2, h/2-dp(3), dp(4.5f), pt); pt.setStrokeWidth(dp(2)); v.drawArc(m+dp(2), h/2+dp(2), w-m-dp(2), h+dp(6), 180, 180, false, pt); }
    else if (type.equals("files")) { v.drawRect(m, m+dp(5), w-m, h-m, pt); v.drawLine(m, m+dp(9), w-m, m+dp(9), pt); v.drawLine(w/2-dp(3), m+dp(5), w/2+dp(3), m+dp(5), pt); }
    else if (type.equals("income")) { v.drawCircle(w/2, h/2+dp(2), dp(7), pt); pt.setStyle(Paint.Style.FILL); pt.setTextSize(dp(10)); pt.setTextAlign(Paint.Align.CENTER); v.drawText("¥", w/2, h/2+dp(5), pt); }
    else if (type.equals("queue")) { pt.setStrokeWidth(dp(3.5f)); v.drawLine(w/2-dp(6), h-m, w/2-dp(6), h/2, pt); v.drawLine(w/2, h-m, w/2, m+dp(3), pt); v.drawLine(w/2+dp(6), h-m, w/2+dp(6), h/2+dp(2), pt); }
    else if (type.equals("status")) { v.drawCircle(w/2, h/2, Math.min(w,h)/2-m, pt); Path p = new Path(); p.moveTo(m+dp(3), h/2+dp(2)); p.quadTo(w/2-dp(4), h/2-dp(7), w/2, h/2+dp(1)); p.quadTo(w/2+dp(3), h/2+dp(7), w-m-dp(3), h/2-dp(3)); v.drawPath(p, pt); }
    else if (type.equals("note")) { v.drawLine(m+dp(2), h-m-dp(2), w-m-dp(4), m+dp(4), pt); v.drawLine(w-m-dp(4), m+dp(4), w-m-dp(2), m+dp(6), pt); v.drawLine(w-m-dp(2), m+dp(6), m+dp(4), h-m, pt); }
    else if (type.equals("date")) { v.drawRect(m, m+dp(4), w-m, h-m, pt); v.drawLine(m, m+dp(9), w-m, m+dp(9), pt); v.drawLine(w/2-dp(4), m, w/2-dp(4), m+dp(6), pt); v.drawLine(w/2+dp(4), m, w/2+dp(4), m+dp(6), pt); }
  }
}
