package com.ss.launcher.kit;

public final class R {
	public final static class anim {
		public static final int l_kit_enter_from_back = 2130771968;
		public static final int l_kit_enter_popup_menu = 2130771969;
		public static final int l_kit_exit_popup_menu = 2130771970;
	}

	public final static class attr {
		public static final int riv_border_color = 2130837513;
		public static final int riv_border_width = 2130837514;
		public static final int riv_corner_radius = 2130837515;
		public static final int riv_corner_radius_bottom_left = 2130837516;
		public static final int riv_corner_radius_bottom_right = 2130837517;
		public static final int riv_corner_radius_top_left = 2130837518;
		public static final int riv_corner_radius_top_right = 2130837519;
		public static final int riv_mutate_background = 2130837520;
		public static final int riv_oval = 2130837521;
		public static final int riv_tile_mode = 2130837522;
		public static final int riv_tile_mode_x = 2130837523;
		public static final int riv_tile_mode_y = 2130837524;
	}

	public final static class bool {
		public static final int kitkat_or_higher = 2130903041;
		public static final int lollipop_or_higher = 2130903042;
		
	}

    public final static class dimen {
        public static final int l_kit_fb_padding_normal = 2131034123;
        public static final int l_kit_fb_padding_small = 2131034124;
        public static final int l_kit_fb_size_normal = 2131034125;
        public static final int l_kit_fb_size_small = 2131034126;
        public static final int l_kit_popupmenu_icon_padding = 2131034127;
        public static final int l_kit_popupmenu_icon_size = 2131034128;
        public static final int l_kit_popupmenu_width = 2131034129;
        
    }

	public final static class drawable {
        public final static int l_kit_bg_floating_button = 2131099717;
        public final static int l_kit_bg_floating_button_pressed = 2131099718;
        public final static int l_kit_bg_focused = 2131099719;
        public final static int l_kit_bg_pressed = 2131099720;
        public final static int l_kit_bg_selector = 2131099721;
        public final static int l_kit_bg_selector_floating_button = 2131099722;
        public final static int l_kit_divider_popupmenu = 2131099723;
    }

	public final static class id {
        public final static int clamp = 2131165199;
        public final static int editValue = 2131165210;
        public final static int frameIcon = 2131165214;
        public final static int icon = 2131165218;
        public final static int layoutPopupMenu = 2131165229;
        public final static int listMenu = 2131165233;
        public final static int mirror = 2131165237;
        public final static int radioButton1 = 2131165243;
        public final static int repeat = 2131165245;
        public final static int text = 2131165251;
        public final static int textDesc = 2131165254;
        public final static int textTitle = 2131165256;
        public final static int tuner = 2131165260;
    }

	public final static class layout {
        public final static int l_kit_dlg_edit_number = 2131296270;
        public final static int l_kit_dlg_int_input = 2131296271;
        public final static int l_kit_item_icon_text = 2131296272;
        public final static int l_kit_popupmenu = 2131296273;
    }

	public final static class string {
        public final static int l_kit_allow_permission_storage = 2131492911;
        public final static int l_lk_enable_accessibility_service = 2131492912;
        public final static int l_lk_noti_monitor_required = 2131492913;
        public final static int l_lk_notice = 2131492914;
        public final static int l_lk_turn_on_listener = 2131492915;
    }

	public final static class styleable {
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 1;
        public static final int RoundedImageView_riv_border_width = 2;
        public static final int RoundedImageView_riv_corner_radius = 3;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_corner_radius_top_left = 6;
        public static final int RoundedImageView_riv_corner_radius_top_right = 7;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        
        public static final int[] RoundedImageView = {
                android.R.attr.scaleType, R.attr.riv_border_color,
                R.attr.riv_border_width, R.attr.riv_corner_radius,
                R.attr.riv_corner_radius_bottom_left, R.attr.riv_corner_radius_bottom_right,
                R.attr.riv_corner_radius_top_left, R.attr.riv_corner_radius_top_right,
                R.attr.riv_mutate_background, R.attr.riv_oval, R.attr.riv_tile_mode,
                R.attr.riv_tile_mode_x, R.attr.riv_tile_mode_y
            };
	}

}
