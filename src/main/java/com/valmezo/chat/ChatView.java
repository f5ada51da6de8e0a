/*
 * Builds the chat screen as one vertical column: a header row, a scrolling message list that fills
 * the leftover height, a hidden strip for pending images, and the input bar. Every click handler
 * calls back into the MainActivity passed in. Before returning, the method stores the title, gear
 * button, scroll view, message column and pending strip on that activity. The input field and send
 * button are stored there as they are created, so other code can fill and update these views.
 * Three round jump buttons float over the message list inside a FrameLayout.
 */
package com.valmezo.chat;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

class ChatView {
  static LinearLayout build(MainActivity a) {
    // ===== chatView (聊天页) =====
    LinearLayout chatView = new LinearLayout(a);
    chatView.setOrientation(LinearLayout.VERTICAL);

    // Header: 📅 齿轮 标题
    LinearLayout header = new LinearLayout(a);
    header.setOrientation(LinearLayout.HORIZONTAL);
    header.setGravity(Gravity.CENTER_VERTICAL);
    header.setBackgroundColor(a.NIGHT ? a.C_AI : DT.CARD);

    TextView cal = new TextView(a); cal.setText("📅"); cal.setTextSize(18);
    cal.setPadding(a.dp(12), a.dp(8), a.dp(10), a.dp(8));
    cal.setOnClickListener(v -> a.doChatDateJump());
    header.addView(cal);
    TextView title = new TextView(a);
    title.setTextColor(a.C_TXT); title.setTextSize(14); title.setLetterSpacing(0.08f);
    title.setTypeface(null, Typeface.BOLD);
    title.setGravity(Gravity.CENTER); title.setPadding(a.dp(4), a.dp(12), a.dp(16), a.dp(4));
    // Zero width with weight 1 makes the title take all the row width left beside the two icon
    // buttons.
    title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    TextView mbtn = new TextView(a); mbtn.setText("⚙"); mbtn.setTextSize(16);
    mbtn.setPadding(a.dp(8), a.dp(8), a.dp(8), a.dp(8));
    mbtn.setOnClickListener(v -> a.showModelThinking());
    header.addView(mbtn);
    // The title is added after the gear, so the row reads calendar, gear, title.
    header.addView(title);
    chatView.addView(header, new LinearLayout.LayoutParams(-1, -2));

    // ScrollView content
    LinearLayout chatBox = new LinearLayout(a);
    chatBox.setOrientation(LinearLayout.VERTICAL);
    chatBox.setPadding(a.dp(6), a.dp(4), a.dp(6), a.dp(4));
    ScrollView chatScroll = new ScrollView(a);
    chatScroll.setBackgroundColor(a.C_BG);
    // The message column wraps its content, so the ScrollView scrolls once messages outgrow it,
    // and its height serves as the bottom scroll target below.
    chatScroll.addView(chatBox, new ViewGroup.LayoutParams(-1, -2));
    // 消息区包一层，覆盖三个半透明悬浮跳转按钮
    FrameLayout chatStack = new FrameLayout(a);
    chatStack.addView(chatScroll, new FrameLayout.LayoutParams(-1, -1));
    // Zero height with weight 1 gives the message area whatever height the header, pending strip
    // and input bar leave free.
    chatView.addView(chatStack, new LinearLayout.LayoutParams(-1, 0, 1));

    // Input: 表情 语音 输入框 附件 发送
    LinearLayout barIn = new LinearLayout(a);
    barIn.setOrientation(LinearLayout.HORIZONTAL);
    barIn.setBackgroundColor(a.NIGHT ? a.C_AI : 0xFFF7F3EC);
    barIn.setGravity(Gravity.CENTER_VERTICAL);
    barIn.setPadding(a.dp(10), a.dp(8), a.dp(10), a.dp(10));

    TextView emo = new TextView(a); emo.setText("😄"); emo.setTextSize(20);
    emo.setPadding(a.dp(8), 0, a.dp(4), 0);
    emo.setOnClickListener(v -> a.showStickers());
    barIn.addView(emo);

    TextView voice = new TextView(a); voice.setText("🎤"); voice.setTextSize(20);
    voice.setPadding(a.dp(8), 0, a.dp(8), 0);
    voice.setOnClickListener(v -> a.toggleRec());
    barIn.addView(voice);

    a.input = new EditText(a); a.input.setHint("说点什么…"); a.input.setTextSize(DT.F_BODY);
    a.input.setBackground(a.round(a.NIGHT ? 0xFF26231E : 0xFFEFE9DD, a.dp(22)));
    a.input.setPadding(a.dp(16), a.dp(10), a.dp(16), a.dp(10));
    a.input.setTextColor(a.C_TXT); a.input.setHintTextColor(a.C_SUB);
    a.input.setMaxLines(4);
    // Zero width with weight 1 lets the text field stretch between the voice and attachment icons.
    a.input.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
    barIn.addView(a.input);

    TextView attach = new TextView(a); attach.setText("📎"); attach.setTextSize(20);
    attach.setPadding(a.dp(10), 0, a.dp(6), 0);
    attach.setOnClickListener(v -> a.pickFile());
    barIn.addView(attach);

    a.send = new TextView(a); a.send.setText("➤"); a.send.setTextSize(20);
    a.send.setTextColor(a.C_PRI); a.send.setPadding(a.dp(6), 0, a.dp(8), 0);
    a.send.setOnClickListener(v -> a.sendText());
    barIn.addView(a.send);

    // 消息区右侧三个半透明圆形按钮，自上而下：顶部/上一条/底部
    String[] nl = {"▲", "⇧", "▼"};
    // The index picks both label and action: 0 jumps to the top, 1 to the previous row, 2 to the
    // bottom.
    for (int ni = 0; ni < 3; ni++) {
      TextView nb = new TextView(a); nb.setText(nl[ni]); nb.setTextSize(14);
      nb.setTextColor(a.C_PRI); nb.setGravity(Gravity.CENTER);
      // A mostly opaque white fill, and an 18dp corner radius on a 38dp square, make each button
      // nearly circular.
      nb.setBackground(a.round(0xE6FFFFFF, a.dp(18)));
      LinearLayout.LayoutParams nbLp = new LinearLayout.LayoutParams(a.dp(38), a.dp(38));
      nbLp.topMargin = a.dp(6);
      nb.setLayoutParams(nbLp);
      FrameLayout holder = new FrameLayout(a); holder.addView(nb);
      FrameLayout.LayoutParams hLp = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      hLp.rightMargin = a.dp(10);
      // Each holder sits bottom-right, raised 90dp plus one 44dp step per remaining slot: ni 0
      // gives 222dp, 1 gives 178dp, 2 gives 134dp, so the top button is highest.
      hLp.bottomMargin = a.dp(90) + (3 - ni) * (a.dp(38) + a.dp(6));
      hLp.gravity = Gravity.END | Gravity.BOTTOM;
      holder.setLayoutParams(hLp);
      chatStack.addView(holder);
      final int ni2 = ni;
      nb.setOnClickListener(v -> {
        // Scrolls are posted so they run after any pending layout; the bottom target uses the full
        // column height and relies on ScrollView clamping it to the maximum scroll.
        if (ni2 == 0) chatScroll.post(() -> chatScroll.smoothScrollTo(0, 0));
        else if (ni2 == 2) chatScroll.post(() -> chatScroll.smoothScrollTo(0, chatBox.getHeight()));
        else {
          // 单击上一条：跳到当前位置之上第一行
          int y = chatScroll.getScrollY();
          // Starting at 0 means that, with no child above the current position, the button scrolls
          // to the very top.
          int target = 0;
          for (int j = 0; j < chatBox.getChildCount(); j++) {
            int cy = chatBox.getChildAt(j).getTop();
            // Children run top to bottom, so the loop keeps the last top more than 40 raw pixels
            // above the scroll position: at scrollY 500 with tops 0, 200, 470, 600, it keeps 200
            // and stops at 470.
            if (cy < y - 40) target = cy; else break;
          }
          final int scrollTarget = target;
          chatScroll.post(() -> chatScroll.smoothScrollTo(0, scrollTarget));
        }
      });
    }

    TextView pendingBar = new TextView(a); pendingBar.setTextSize(DT.F_SUB); pendingBar.setTextColor(a.C_PRI);
    pendingBar.setBackgroundColor(0xFFF6E3E4); pendingBar.setPadding(a.dp(14), a.dp(6), a.dp(14), a.dp(6));
    pendingBar.setVisibility(View.GONE);
    // Tapping the strip drops every queued image URI and hides the strip again.
    pendingBar.setOnClickListener(v -> { a.pendingUris.clear(); pendingBar.setVisibility(View.GONE); a.toast("已清空待发图片"); });
    // Added before the input bar, so the strip appears between the message list and the input row.
    chatView.addView(pendingBar, new LinearLayout.LayoutParams(-1, -2));

    chatView.addView(barIn, new LinearLayout.LayoutParams(-1, -2));

    a.chatView = chatView; a.title = title; a.mbtn = mbtn;
    a.chatScroll = chatScroll; a.chatBox = chatBox;
    a.pendingBar = pendingBar;
    return chatView;
  }
}
