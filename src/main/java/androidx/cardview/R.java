package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cardBackgroundColor     = 0x7f030087;
        public static final int cardCornerRadius        = 0x7f030088;
        public static final int cardElevation           = 0x7f030089;
        public static final int cardMaxElevation        = 0x7f03008b;
        public static final int cardPreventCornerOverlap= 0x7f03008c;
        public static final int cardUseCompatPadding    = 0x7f03008d;
        public static final int cardViewStyle           = 0x7f03008e;

        public static final int contentPadding          = 0x7f030115;
        public static final int contentPaddingBottom    = 0x7f030116;
        public static final int contentPaddingLeft      = 0x7f030118;
        public static final int contentPaddingRight     = 0x7f030119;
        public static final int contentPaddingTop       = 0x7f03011b;

        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background      = 0x7f050031;
        public static final int cardview_light_background     = 0x7f050032;
        public static final int cardview_shadow_end_color     = 0x7f050033;
        public static final int cardview_shadow_start_color   = 0x7f050034;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow  = 0x7f0602ec;
        public static final int cardview_default_elevation    = 0x7f0602ed;
        public static final int cardview_default_radius       = 0x7f0602ee;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView     = 0x7f10000d;
        public static final int CardView          = 0x7f100111;
        public static final int CardView_Dark     = 0x7f100112;
        public static final int CardView_Light    = 0x7f100113;

        private style() {}
    }

    public static final class styleable {
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 0x7f030087, 0x7f030088, 0x7f030089,
                0x7f03008b, 0x7f03008c, 0x7f03008d, 0x7f030115, 0x7f030116,
                0x7f030118, 0x7f030119, 0x7f03011b
        };
        public static final int CardView_android_minWidth         = 0;    // android:minWidth
        public static final int CardView_android_minHeight        = 1;    // android:minHeight
        public static final int CardView_cardBackgroundColor      = 2;
        public static final int CardView_cardCornerRadius         = 3;
        public static final int CardView_cardElevation            = 4;
        public static final int CardView_cardMaxElevation         = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding     = 7;
        public static final int CardView_contentPadding           = 8;
        public static final int CardView_contentPaddingBottom     = 9;
        public static final int CardView_contentPaddingLeft       = 10;
        public static final int CardView_contentPaddingRight      = 11;
        public static final int CardView_contentPaddingTop        = 12;

        private styleable() {}
    }
}
