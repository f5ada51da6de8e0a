package com.valmezo.chat;

public final class R {
  public static final class layout {
    public static final int main = 0x7f030000;
  }
  public static final class id {
    public static final int web = 0x7f020000;
  }
  public static final class drawable {
    public static final int stk00 = 2130771968, stk01 = 2130771969, stk02 = 2130771970;
    public static final int stk03 = 2130771971, stk04 = 2130771972, stk05 = 2130771973;
    public static final int stk06 = 2130771974, stk07 = 2130771975, stk08 = 2130771976;
    public static final int stk09 = 2130771977, stk10 = 2130771978, stk11 = 2130771979;
    public static final int stk12 = 2130771980, stk13 = 2130771981, stk14 = 2130771982;
    public static final int stk15 = 2130771983, stk16 = 2130771984, stk17 = 2130771985;
    public static final int stk18 = 2130771986, stk19 = 2130771987, stk20 = 2130771988;
    public static final int stk21 = 2130771989, stk22 = 2130771990, stk23 = 2130771991;
    public static final int stk24 = 2130771992, stk25 = 2130771993, stk26 = 2130771994;
    public static final int stk27 = 2130771995, stk28 = 2130771996, stk29 = 2130771997;
    public static final int stk30 = 2130771998, stk31 = 2130771999, stk32 = 2130772000;
    public static final int stk33 = 2130772001, stk34 = 2130772002, stk35 = 2130772003;
    public static final int stk36 = 2130772004, stk37 = 2130772005, stk38 = 2130772006;
    public static final int stk39 = 2130772007, stk40 = 2130772008, stk41 = 2130772009;
    public static final int stk42 = 2130772010, stk43 = 2130772011, stk44 = 2130772012;
    public static final int stk45 = 2130772013, stk46 = 2130772014, stk47 = 2130772015;
    public static final int stk48 = 2130772016, stk49 = 2130772017, stk50 = 2130772018;
    public static final int stk51 = 2130772019, stk52 = 2130772020, stk53 = 2130772021;
    public static final int stk54 = 2130772022, stk55 = 2130772023, stk56 = 2130772024;
    public static final int stk57 = 2130772025, stk58 = 2130772026, stk59 = 2130772027;
    public static final int stk60 = 2130772028, stk61 = 2130772029, stk62 = 2130772030;
    public static final int stk63 = 2130772031, stk64 = 2130772032, stk65 = 2130772033;
    public static final int stk66 = 2130772034, stk67 = 2130772035, stk68 = 2130772036;
    public static final int stk69 = 2130772037, stk70 = 2130772038, stk71 = 2130772039;
    public static final int stk72 = 2130772040, stk73 = 2130772041, stk74 = 2130772042;
    public static final int stk75 = 2130772043, stk76 = 2130772044, stk77 = 2130772045;
    public static final int stk78 = 2130772046, stk79 = 2130772047, stk80 = 2130772048;
  }
  public static final class mipmap {
    public static final int ic_launcher = 2130968576;
  }
  public static final class string {
    public static final int app_name = 2131034112;
  }
  public static final class xml {
    public static final int files = 2131099648;
  }
}
