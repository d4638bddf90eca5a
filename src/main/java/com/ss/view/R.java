package com.ss.view;

public final class R {

    public static final class anim {
        public static final int l_kit_enter_from_back = 0x7f010000;
        public static final int l_kit_enter_popup_menu = 0x7f010001;
        public static final int l_kit_exit_popup_menu = 0x7f010002;
    }

    public static final class attr {
        public static final int riv_border_color = 0x7f020009;
        public static final int riv_border_width = 0x7f02000a;
        public static final int riv_corner_radius = 0x7f02000b;
        public static final int riv_corner_radius_bottom_left = 0x7f02000c;
        public static final int riv_corner_radius_bottom_right = 0x7f02000d;
        public static final int riv_corner_radius_top_left = 0x7f02000e;
        public static final int riv_corner_radius_top_right = 0x7f02000f;
        public static final int riv_mutate_background = 0x7f020010;
        public static final int riv_oval = 0x7f020011;
        public static final int riv_tile_mode = 0x7f020012;
        public static final int riv_tile_mode_x = 0x7f020013;
        public static final int riv_tile_mode_y = 0x7f020014;
    }

    public static final class dimen {
        public static final int l_kit_fb_padding_normal = 0x7f05000b;
        public static final int l_kit_fb_padding_small = 0x7f05000c;
        public static final int l_kit_fb_size_normal = 0x7f05000d;
        public static final int l_kit_fb_size_small = 0x7f05000e;
        public static final int l_kit_popupmenu_icon_padding = 0x7f05000f;
        public static final int l_kit_popupmenu_icon_size = 0x7f050010;
        public static final int l_kit_popupmenu_width = 0x7f050011;
    }

    public static final class drawable {
        public static final int l_kit_bg_floating_button = 0x7f060045;
        public static final int l_kit_bg_floating_button_pressed = 0x7f060046;
        public static final int l_kit_bg_focused = 0x7f060047;
        public static final int l_kit_bg_pressed = 0x7f060048;
        public static final int l_kit_bg_selector = 0x7f060049;
        public static final int l_kit_bg_selector_floating_button = 0x7f06004a;
        public static final int l_kit_divider_popupmenu = 0x7f06004b;
    }

    public static final class id {
        public static final int clamp = 0x7f07000f;
        public static final int editValue = 0x7f07001a;
        public static final int frameIcon = 0x7f07001e;
        public static final int icon = 0x7f070022;
        public static final int layoutPopupMenu = 0x7f07002d;
        public static final int listMenu = 0x7f070031;
        public static final int mirror = 0x7f070035;
        public static final int radioButton1 = 0x7f07003b;
        public static final int repeat = 0x7f07003d;
        public static final int text = 0x7f070043;
        public static final int textDesc = 0x7f070046;
        public static final int textTitle = 0x7f070048;
        public static final int tuner = 0x7f07004c;
    }

    public static final class layout {
        public static final int l_kit_dlg_edit_number = 0x7f09000e;
        public static final int l_kit_dlg_int_input = 0x7f09000f;
        public static final int l_kit_item_icon_text = 0x7f090010;
        public static final int l_kit_popupmenu = 0x7f090011;
    }

    public static final class string {
        public static final int l_kit_allow_permission_storage = 0x7f0c002f;
    }

    public static final class styleable {
        public static final int RoundedImageView_android_scaleType = 0x00000000;
        public static final int RoundedImageView_riv_border_color = 0x00000001;
        public static final int RoundedImageView_riv_border_width = 0x00000002;
        public static final int RoundedImageView_riv_corner_radius = 0x00000003;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 0x00000004;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 0x00000005;
        public static final int RoundedImageView_riv_corner_radius_top_left = 0x00000006;
        public static final int RoundedImageView_riv_corner_radius_top_right = 0x00000007;
        public static final int RoundedImageView_riv_mutate_background = 0x00000008;
        public static final int RoundedImageView_riv_oval = 0x00000009;
        public static final int RoundedImageView_riv_tile_mode = 0x0000000a;
        public static final int RoundedImageView_riv_tile_mode_x = 0x0000000b;
        public static final int RoundedImageView_riv_tile_mode_y = 0x0000000c;
        public static final int[] RoundedImageView = {
                16843037, 0x7f020009, 0x7f02000a, 0x7f02000b,
                0x7f02000c, 0x7f02000d, 0x7f02000e, 0x7f02000f,
                0x7f020010, 0x7f020011, 0x7f020012, 0x7f020013,
                0x7f020014
        };
    }
}
