/*
 * Renders each session title as bold body-size text, with a colour chosen from the stored
 * night-mode flag.
 */
package com.valmezo.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** 会话列表项：文字色随夜间模式，加粗，15sp */
public class SessAdapter extends ArrayAdapter<String> {
  SessAdapter(Context c, java.util.List<String> items) { super(c, android.R.layout.simple_list_item_1, items); }
  @Override public View getView(int pos, View convertView, ViewGroup parent) {
    // super returns the simple_list_item_1 TextView and reuses convertView when one is given.
    TextView tv = (TextView) super.getView(pos, convertView, parent);
    // The flag is read again for every row, so rows drawn after a change use the new colour.
    boolean night = getContext().getSharedPreferences("zh", Context.MODE_PRIVATE).getBoolean("night", false);
    tv.setTextColor(night ? 0xFFEDE7DD : 0xFF26221C); tv.setTextSize(DT.F_BODY); tv.setTypeface(null, android.graphics.Typeface.BOLD);
    // The density is cut to an int, so 2.75 becomes 2 and the padding becomes 40, 30, 32 and 30
    // px.
    int pd = (int) getContext().getResources().getDisplayMetrics().density;
    tv.setPadding(20*pd,15*pd,16*pd,15*pd);
    return tv;
  }
}
