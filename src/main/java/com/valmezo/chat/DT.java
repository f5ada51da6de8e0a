package com.valmezo.chat;

/** 设计令牌：配色/字号/圆角。 */
public final class DT {
  /**
   * Holds constants only and is never instantiated.
   */
  private DT() {}
  /**
   * Colors are ARGB with full alpha, so they are opaque.
   */
  public static final int PRI   = 0xFFB0413F;  // 主色
  public static final int PRI_L = 0xFFC9554F;  // 浅主色
  public static final int INK   = 0xFF1F2329;  // 高对比正文
  public static final int CARD  = 0xFFF5F1EA;  // 卡片底
  public static final int CARD_D= 0xFF33302B;  // 深色卡片底
  // 字号
  public static final float F_HEAD = 16;       // 标题
  public static final float F_BODY = 15;       // 正文
  public static final float F_SUB  = 13;       // 次要文字
  public static final float F_NOTE = 12;       // 小说明(标签行)
  // 圆角
  public static final float R_CARD = 10;       // 卡片
  public static final float R_PILL = 20;       // 胶囊
}
