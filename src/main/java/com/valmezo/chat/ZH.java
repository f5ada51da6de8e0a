package com.valmezo.chat;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** 小工具：圆角纯色底。 */
final class ZH {
  private ZH() {}
  static Drawable round(int color, int radius) { GradientDrawable g = new GradientDrawable(); g.setColor(color); g.setCornerRadius(radius); return g; }
}
