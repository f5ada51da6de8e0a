/*
 * Builds the session screen as a list above a full-width "new chat" button that calls a.newChat.
 * The list and button are stored on the activity through sessView, sessList and fab, and the outer
 * layout is returned.
 */
package com.valmezo.chat;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 会话列表页：上方会话列表 + 底部「＋ 新对话」按钮。
 *  build 赋值的 sessView/sessList/fab 写回 activity 同名字段，返回外层布局。 */
class SessionsView {

  static LinearLayout build(final MainActivity a) {
    LinearLayout w=new LinearLayout(a);w.setOrientation(LinearLayout.VERTICAL);
    ListView lv=new ListView(a);lv.setBackgroundColor(a.C_BG); lv.setDivider(null);
    TextView btn=new TextView(a);btn.setText("＋ 新对话");
    btn.setTextColor(0xFFFFFFFF); btn.setTextSize(16); btn.setGravity(Gravity.CENTER);
    btn.setBackgroundColor(a.C_PRI);
    btn.setPadding(0, a.dp(14), 0, a.dp(14)); btn.setTypeface(null,android.graphics.Typeface.BOLD);
    btn.setOnClickListener(v->a.newChat());
    // Height 0 with weight 1 gives the list all the space the button leaves, which keeps the
    // button pinned at the bottom.
    w.addView(lv, new LinearLayout.LayoutParams(-1,0,1));
    // -1 and -2 mean match the parent's width and wrap the content's height.
    w.addView(btn, new LinearLayout.LayoutParams(-1,-2));
    a.sessView=w; a.sessList=lv; a.fab=btn;
    return w;
  }

}
