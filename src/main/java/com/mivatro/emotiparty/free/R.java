package com.mivatro.emotiparty.free;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int coolicon=0x7f020000;
        public static final int emo_im_angel=0x7f020001;
        public static final int emo_im_cool=0x7f020002;
        public static final int emo_im_crying=0x7f020003;
        public static final int emo_im_embarrassed=0x7f020004;
        public static final int emo_im_foot_in_mouth=0x7f020005;
        public static final int emo_im_happy=0x7f020006;
        public static final int emo_im_kissing=0x7f020007;
        public static final int emo_im_laughing=0x7f020008;
        public static final int emo_im_lips_are_sealed=0x7f020009;
        public static final int emo_im_money_mouth=0x7f02000a;
        public static final int emo_im_sad=0x7f02000b;
        public static final int emo_im_surprised=0x7f02000c;
        public static final int emo_im_tongue_sticking_out=0x7f02000d;
        public static final int emo_im_undecided=0x7f02000e;
        public static final int emo_im_winking=0x7f02000f;
        public static final int emo_im_wtf=0x7f020010;
        public static final int emo_im_yelling=0x7f020011;
        public static final int emonewicon=0x7f020012;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
    public static final class style {
        public static final int Theme_NoBg=0x7f060000;
        public static final int Theme_Tran=0x7f060001;
    }
    public static final class xml {
        public static final int cube1=0x7f040000;
    }
}
