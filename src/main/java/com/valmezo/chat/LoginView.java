/*
 * Builds the login and registration form: username, password, two side-by-side buttons and a
 * tappable model label. Tapping the label cycles through MainActivity.MODS and saves the pick
 * under "model" in the "zh" preferences. Either button first saves the model parsed back out of
 * the label text, then calls a.doLogin with the username, password and this form; the last
 * argument is true only for registration.
 */
package com.valmezo.chat;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

class LoginView {
  static LinearLayout build(MainActivity a) {
    // ===== 登录页 =====
    LinearLayout login = new LinearLayout(a); login.setOrientation(LinearLayout.VERTICAL);
    login.setBackgroundColor(a.C_BG); login.setGravity(Gravity.CENTER); login.setId(99);
    TextView lt = new TextView(a); lt.setText("智神"); lt.setTextSize(22); lt.setTextColor(a.C_PRI);
    lt.setTypeface(null, Typeface.BOLD); lt.setGravity(Gravity.CENTER);
    EditText u = new EditText(a); u.setHint("用户名(注册后永久专属空间)"); u.setBackground(ZH.round(0xFFFFFFFF, a.dp(10)));
    u.setPadding(a.dp(12), a.dp(12), a.dp(12), a.dp(12)); LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(a.dp(260), -2); lp.topMargin = a.dp(20); u.setLayoutParams(lp);
    // The password variation masks typed characters.
    EditText p = new EditText(a); p.setHint("密码"); p.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); p.setBackground(ZH.round(0xFFFFFFFF, a.dp(10)));
    p.setPadding(a.dp(12), a.dp(12), a.dp(12), a.dp(12)); LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(a.dp(260), -2); pp.topMargin = a.dp(10); p.setLayoutParams(pp);
    LinearLayout row = new LinearLayout(a); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER);
    Button bi = new Button(a); bi.setText("登录"); bi.setBackgroundColor(a.C_PRI); bi.setTextColor(0xFFFFFFFF);
    Button bo = new Button(a); bo.setText("注册"); bo.setBackgroundColor(0xFF6B4A2B); bo.setTextColor(0xFFFFFFFF);
    // Both buttons use zero width with weight 1 for equal halves, and their 6dp inner margins
    // leave a 12dp gap.
    LinearLayout.LayoutParams lb = new LinearLayout.LayoutParams(0, -2, 1); lb.topMargin = a.dp(14); lb.rightMargin = a.dp(6);
    bi.setLayoutParams(lb);
    LinearLayout.LayoutParams rb = new LinearLayout.LayoutParams(0, -2, 1); rb.topMargin = a.dp(14); rb.leftMargin = a.dp(6);
    bo.setLayoutParams(rb); row.addView(bi); row.addView(bo);
    LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(a.dp(260), -2); rp.topMargin = a.dp(0); row.setLayoutParams(rp);
    // 模型切换(点一下循环,记住)
    TextView mt = new TextView(a); mt.setText("模型: glm-5.3-flash (点切换)"); mt.setTextSize(DT.F_SUB); mt.setTextColor(a.C_SUB);
    mt.setGravity(Gravity.CENTER); LinearLayout.LayoutParams mpr = new LinearLayout.LayoutParams(a.dp(260), -2); mpr.topMargin = a.dp(12); mt.setLayoutParams(mpr);
    String[] mods = MainActivity.MODS;
    // A one-element array so the click lambda can change the index; it starts at the stored model (-1 if unknown).
    final int[] mi = {java.util.Arrays.asList(mods).indexOf(a.getSharedPreferences("zh", 0).getString("model", mods[0]))};
    // Wraps modulo the list length: with 3 models, index 2 goes to 0, and -1 becomes 0 on the
    // first tap; each tap saves the pick at once with apply.
    mt.setOnClickListener(v -> { mi[0] = (mi[0] + 1) % mods.length; mt.setText("模型: " + mods[mi[0]] + " (点切换)");
      a.getSharedPreferences("zh", 0).edit().putString("model", mods[mi[0]]).apply(); });
    // The label shows the stored model.
    mt.setText("模型: " + a.getSharedPreferences("zh", 0).getString("model", mods[0]) + " (点切换)");
    // Stripping the prefix and suffix from the label recovers the shown model name, so whatever
    // the label displays is saved before login starts.
    bi.setOnClickListener(v -> { a.toast("登录中…"); a.getSharedPreferences("zh", 0).edit().putString("model", mt.getText().toString().replace("模型: ", "").replace(" (点切换)", "")).apply(); a.doLogin(u.getText().toString(), p.getText().toString(), login, false); });
    // Same as login but with no toast and with true, which marks the call as a registration.
    bo.setOnClickListener(v -> { a.getSharedPreferences("zh", 0).edit().putString("model", mt.getText().toString().replace("模型: ", "").replace(" (点切换)", "")).apply(); a.doLogin(u.getText().toString(), p.getText().toString(), login, true); });
    login.addView(lt); login.addView(u); login.addView(p); login.addView(row); login.addView(mt);
    return login;
  }
}
