package com.ss.iconpack;

public final class R {
    public static final class dimen {
        public static final int l_ip_grid_right_margin;
        public static final int l_ip_icon_padding;
        public static final int l_ip_icon_size;
        public static final int l_ip_padding;

        static {
            l_ip_grid_right_margin = 2131034119;
            l_ip_icon_padding = 2131034120;
            l_ip_icon_size = 2131034121;
            l_ip_padding = 2131034122;
        }
    }

    public static final class drawable {
        public static final int l_ip_ic_check_white_selector = 2131099708;
        public static final int l_ip_ic_checked_white = 2131099709;
        public static final int l_ip_ic_download = 2131099710;
        public static final int l_ip_ic_handle = 2131099711;
        public static final int l_ip_ic_pick_icon = 2131099712;
        public static final int l_ip_ic_sample_icon = 2131099713;
        public static final int l_ip_ic_search = 2131099714;
        public static final int l_ip_ic_unchecked_white = 2131099715;
        public static final int l_ip_transparent = 2131099716;
    }

    public static final class id {
        public static final int check = 2131165196;
        public static final int checkWhiteBg = 2131165197;
        public static final int content = 2131165200;
        public static final int editSearch = 2131165206;
        public static final int gridView = 2131165215;
        public static final int handle = 2131165216;
        public static final int header = 2131165217;
        public static final int icon = 2131165218;
        public static final int image1 = 2131165220;
        public static final int imageSearch = 2131165221;
        public static final int imageView = 2131165224;
        public static final int layoutTitle = 2131165230;
        public static final int listView = 2131165234;
        public static final int menuLightBg = 2131165236;
        public static final int root = 2131165248;
        public static final int slidingDrawer = 2131165249;
        public static final int text = 2131165251;
        public static final int text1 = 2131165252;
    }

    public static final class layout {
        public static final int l_ip_item_icon_pack = 2131296265;
        public static final int l_ip_item_icon_pack_list = 2131296266;
        public static final int l_ip_item_pick_icon = 2131296267;
        public static final int l_ip_layout_image_view = 2131296268;
        public static final int l_ip_layout_pick_icon = 2131296269;
    }

    public static final class menu {
        public static final int l_ip_action_bar = 2131361792;
    }

    public static final class string {
        public static final int l_ip_application = 2131492905;
        public static final int l_ip_default = 2131492906;
        public static final int l_ip_download = 2131492907;
        public static final int l_ip_format_loading = 2131492908;
        public static final int l_ip_pick_icon = 2131492909;
        public static final int l_ip_wait = 2131492910;
    }
}
