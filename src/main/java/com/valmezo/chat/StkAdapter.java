/*
 * Supplies 81 image cells, with each position's drawable looked up by name at runtime. Views are
 * recycled whenever the passed view is an ImageView.
 */
package com.valmezo.chat;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public class StkAdapter extends android.widget.BaseAdapter {
  Activity act; StkAdapter(Activity a){act=a;}
  /**
   * 81 covers the names stk00 through stk80.
   */
  @Override public int getCount(){return 81;}
  @Override public Object getItem(int i){return i;}
  @Override public long getItemId(int i){return i;}
  @Override public View getView(int i, View v, android.view.ViewGroup p){
    ImageView iv = (v instanceof ImageView) ? (ImageView)v : new ImageView(act);
    // The index is zero-padded to two digits, so position 7 becomes "stk07".
    String rn = "stk"+String.format("%02d",i);
    // getIdentifier returns 0 when no drawable has that name, and then the image and padding are
    // not set.
    int id = act.getResources().getIdentifier(rn, "drawable", act.getPackageName());
    if(id>0){iv.setImageResource(id); iv.setAdjustViewBounds(true);
      int pd=(int)(4*act.getResources().getDisplayMetrics().density);iv.setPadding(pd,pd,pd,pd);}
    return iv;
  }
}
