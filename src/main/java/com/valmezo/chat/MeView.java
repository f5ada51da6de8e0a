/*
 * Builds the "me" tab as one vertical column inside a ScrollView: a title, a user line, a
 * night-mode switch, a font-size picker, menu rows that hand off to MainActivity methods, and a
 * centred version line. The night and font settings are saved to the "zh" preferences and then the
 * activity is recreated, so the new values take effect on rebuild. The returned ScrollView and its
 * inner views are stored on the activity, so meView, tvUser and meScroll are set only once build
 * has run.
 */
package com.valmezo.chat;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** 「我的」页：用户信息 + 夜间模式 + 字体大小 + 各功能入口 + 版本号。
 *  build 赋值的 meView/tvUser/meScroll 写回 activity 同名字段，返回外层 ScrollView。 */
class MeView {

  static ScrollView build(final MainActivity a) {
    LinearLayout me = new LinearLayout(a);
    me.setOrientation(LinearLayout.VERTICAL);
    me.setBackgroundColor(a.C_BG); me.setPadding(a.dp(20),a.dp(24),a.dp(20),a.dp(20));
    TextView t=new TextView(a);t.setText("我的");t.setTextSize(20);t.setTextColor(a.C_TXT);t.setTypeface(null,android.graphics.Typeface.BOLD);
    // The user line starts as a placeholder; it is handed back through tvUser so the activity can
    // change its text later.
    TextView tu=new TextView(a);tu.setText("用户: 未登录");tu.setTextSize(14);tu.setTextColor(a.C_SUB);tu.setPadding(0,a.dp(8),0,a.dp(16));me.addView(t);me.addView(tu);
    // 夜间模式开关
    android.widget.Switch sw=new android.widget.Switch(a);sw.setText("夜间模式");sw.setChecked(a.NIGHT);sw.setPadding(0,a.dp(10),0,a.dp(10));
    // The switch starts from a.NIGHT; toggling it stores the choice under "night" and recreates
    // the activity so the screen is rebuilt with the stored value.
    sw.setOnCheckedChangeListener((b,c)->{a.getSharedPreferences("zh",0).edit().putBoolean("night",c).apply();a.recreate();});me.addView(sw);
    me.addView(a.mkMenu("font","字体大小",a.fsLabel(),v->{
      // sz and vals are parallel arrays, so the tapped index w picks the scale; for example
      // tapping "大" (index 2) stores 1.20 under "fs".
      String[] sz={"小","标准","大","特大"};float[] vals={0.85f,1.0f,1.20f,1.40f};
      new android.app.AlertDialog.Builder(a).setTitle("字体大小").setItems(sz,(d,w)->{a.getSharedPreferences("zh",0).edit().putFloat("fs",vals[w]).apply();a.recreate();}).show();}));
    // The subtitle is the stored model, or MODS[0] when none is stored; it is read once here, so a
    // new choice shows only after this page is rebuilt.
    me.addView(a.mkMenu("model","模型选择",a.getSharedPreferences("zh",0).getString("model",MainActivity.MODS[0]),v->a.showModelPicker()));
    me.addView(a.mkMenu("update","检查更新","获取最新版本",v->a.checkUpdate()));
    me.addView(a.mkMenu("account","账号信息","手机/邮箱/微信",v->a.toast("微信example_user·邮箱user@example.com")));
    // The session list opens only while this page is visible; otherwise the tap does nothing.
    me.addView(a.mkMenu("files","文件区","我的专属文件",v->{if(me.getVisibility()==View.VISIBLE)a.showSessions();}));
    me.addView(a.mkMenu("income","收款流水","小店收入审计·累计进账",v->a.showIncome()));
    me.addView(a.mkMenu("queue","执行队列","VPS总线任务战况",v->a.showQueue()));
    me.addView(a.mkMenu("status","白幼真状态卡","服务器/大脑/备份实况",v->a.showStatusCard()));
    me.addView(a.mkMenu("note","随手记","一句话进帝国记忆库·全体系可检索",v->a.showQuickNote()));
    me.addView(a.mkMenu("date","按日期查找","月历看哪天有会话·点进直达",v->a.showDateMap(0)));
    // 版本号居中
    TextView ver=new TextView(a);ver.setText("智神 v"+a.getVerName()+" · 示例科技");ver.setTextSize(DT.F_NOTE);
    ver.setTextColor(a.C_SUB);ver.setGravity(Gravity.CENTER);ver.setPadding(0,a.dp(24),0,0);me.addView(ver);
    // The column fills the scroll view's width but wraps its own height, so it can grow past the
    // screen and scroll.
    ScrollView sv=new ScrollView(a);sv.addView(me,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    // 写回 activity 字段
    a.meView=me;a.tvUser=tu;a.meScroll=sv;return sv;
  }

}
