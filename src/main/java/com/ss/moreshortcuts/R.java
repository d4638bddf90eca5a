package com.ss.moreshortcuts;

public final class R {
    public static final class xml {
        public static final int accessibilityservice = 2131689472;
        public static final int main_activity = 2131689473;
        public static final int policies = 2131689474;
    }

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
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
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int[] RoundedImageView = {android.R.attr.scaleType, R.attr.riv_border_color, R.attr.riv_border_width, R.attr.riv_corner_radius, R.attr.riv_corner_radius_bottom_left, R.attr.riv_corner_radius_bottom_right, R.attr.riv_corner_radius_top_left, R.attr.riv_corner_radius_top_right, R.attr.riv_mutate_background, R.attr.riv_oval, R.attr.riv_tile_mode, R.attr.riv_tile_mode_x, R.attr.riv_tile_mode_y};
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558400;
        public static final int AppTheme = 2131558401;
        public static final int DarkActionBarTheme_ActionBar = 2131558402;
        public static final int DarkActionBarTheme_ActionBar_TitleTextStyle = 2131558403;
        public static final int PickActivityTheme = 2131558404;
        public static final int TextAppearance_Compat_Notification = 2131558405;
        public static final int TextAppearance_Compat_Notification_Info = 2131558406;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558407;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558408;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558409;
        public static final int TextAppearance_Compat_Notification_Media = 2131558410;
        public static final int TextAppearance_Compat_Notification_Time = 2131558411;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558412;
        public static final int TextAppearance_Compat_Notification_Title = 2131558413;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558414;
        public static final int Widget_Compat_NotificationActionContainer = 2131558415;
        public static final int Widget_Compat_NotificationActionText = 2131558416;
    }

    public static final class string {
        public static final int action = 2131492864;
        public static final int activate_this = 2131492865;
        public static final int activity = 2131492866;
        public static final int activity_summary = 2131492867;
        public static final int advanced = 2131492868;
        public static final int advanced_summary = 2131492869;
        public static final int app_name = 2131492870;
        public static final int bluetooth_toggle = 2131492871;
        public static final int bluetooth_toggle_summary = 2131492872;
        public static final int bookmark = 2131492873;
        public static final int bookmark_summary = 2131492874;
        public static final int brightness_down = 2131492875;
        public static final int brightness_down_summary = 2131492876;
        public static final int brightness_mode = 2131492877;
        public static final int brightness_mode_summary = 2131492878;
        public static final int brightness_to = 2131492879;
        public static final int brightness_to_summary = 2131492880;
        public static final int brightness_up = 2131492881;
        public static final int brightness_up_summary = 2131492882;
        public static final int btn_default = 2131492883;
        public static final int btn_icon_pack = 2131492884;
        public static final int btn_image = 2131492885;
        public static final int can_lock_now = 2131492886;
        public static final int category = 2131492887;
        public static final int class_name = 2131492888;
        public static final int content = 2131492889;
        public static final int content_summary = 2131492890;
        public static final int data = 2131492891;
        public static final int description_for_accessibility_service = 2131492892;
        public static final int dialer = 2131492893;
        public static final int dialer_summary = 2131492894;
        public static final int etc = 2131492895;
        public static final int expand_noti_panel = 2131492896;
        public static final int expand_noti_panel_summary = 2131492897;
        public static final int expand_settings_panel = 2131492898;
        public static final int expand_settings_panel_summary = 2131492899;
        public static final int failed = 2131492900;
        public static final int flash = 2131492901;
        public static final int flash_summary = 2131492902;
        public static final int install_shortcut = 2131492903;
        public static final int install_shortcut_message = 2131492904;
        public static final int l_ip_application = 2131492905;
        public static final int l_ip_default = 2131492906;
        public static final int l_ip_download = 2131492907;
        public static final int l_ip_format_loading = 2131492908;
        public static final int l_ip_pick_icon = 2131492909;
        public static final int l_ip_wait = 2131492910;
        public static final int l_kit_allow_permission_storage = 2131492911;
        public static final int l_lk_enable_accessibility_service = 2131492912;
        public static final int l_lk_noti_monitor_required = 2131492913;
        public static final int l_lk_notice = 2131492914;
        public static final int l_lk_turn_on_listener = 2131492915;
        public static final int link_to_more_apps = 2131492916;
        public static final int lock_now = 2131492917;
        public static final int lock_now_summary = 2131492918;
        public static final int mobile_data_off = 2131492919;
        public static final int mobile_data_on = 2131492920;
        public static final int mobile_data_toggle = 2131492921;
        public static final int mobile_data_toggle_summary = 2131492922;
        public static final int more_apps = 2131492923;
        public static final int more_apps_summary = 2131492924;
        public static final int need_to_grant_permission = 2131492925;
        public static final int no_available_store = 2131492926;
        public static final int not_supported_android = 2131492927;
        public static final int notice = 2131492928;
        public static final int off = 2131492929;
        public static final int official_site = 2131492930;
        public static final int on = 2131492931;
        public static final int open_recent_apps = 2131492932;
        public static final int open_recent_apps_summary = 2131492933;
        public static final int package_name = 2131492934;
        public static final int permission_required = 2131492935;
        public static final int pick_activity = 2131492936;
        public static final int pinning_not_supported = 2131492937;
        public static final int piracy_found = 2131492938;
        public static final int popup_widget = 2131492939;
        public static final int popup_widget_summary = 2131492940;
        public static final int power_dialog = 2131492941;
        public static final int power_dialog_summary = 2131492942;
        public static final int praise_me = 2131492943;
        public static final int request_accessibility_service = 2131492944;
        public static final int require_device_admin = 2131492945;
        public static final int ringer_mode_normal = 2131492946;
        public static final int ringer_mode_normal_summary = 2131492947;
        public static final int ringer_mode_silent = 2131492948;
        public static final int ringer_mode_silent_summary = 2131492949;
        public static final int ringer_mode_toggle = 2131492950;
        public static final int ringer_mode_toggle_summary = 2131492951;
        public static final int ringer_mode_vibrate = 2131492952;
        public static final int ringer_mode_vibrate_summary = 2131492953;
        public static final int shortcuts = 2131492954;
        public static final int status_bar_notification_info_overflow = 2131492955;
        public static final int sync_toggle = 2131492956;
        public static final int sync_toggle_summary = 2131492957;
        public static final int title = 2131492958;
        public static final int type = 2131492959;
        public static final int uninstall_this = 2131492960;
        public static final int volume_down = 2131492961;
        public static final int volume_down_summary = 2131492962;
        public static final int volume_to = 2131492963;
        public static final int volume_to_summary = 2131492964;
        public static final int volume_up = 2131492965;
        public static final int volume_up_summary = 2131492966;
        public static final int wifi_ap_toggle = 2131492967;
        public static final int wifi_ap_toggle_summary = 2131492968;
        public static final int wifi_toggle = 2131492969;
        public static final int wifi_toggle_summary = 2131492970;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131427328;
    }

    public static final class menu {
        public static final int l_ip_action_bar = 2131361792;
    }

    public static final class layout {
        public static final int activity_pick_activity = 2131296256;
        public static final int dlg_create_shortcut = 2131296257;
        public static final int dlg_edit_number = 2131296258;
        public static final int dlg_input_intent = 2131296259;
        public static final int dlg_input_url = 2131296260;
        public static final int dlg_permission = 2131296261;
        public static final int dlg_praise = 2131296262;
        public static final int item_child = 2131296263;
        public static final int item_group = 2131296264;
        public static final int l_ip_item_icon_pack = 2131296265;
        public static final int l_ip_item_icon_pack_list = 2131296266;
        public static final int l_ip_item_pick_icon = 2131296267;
        public static final int l_ip_layout_image_view = 2131296268;
        public static final int l_ip_layout_pick_icon = 2131296269;
        public static final int l_kit_dlg_edit_number = 2131296270;
        public static final int l_kit_dlg_int_input = 2131296271;
        public static final int l_kit_item_icon_text = 2131296272;
        public static final int l_kit_popupmenu = 2131296273;
        public static final int layout_search = 2131296274;
        public static final int notification_action = 2131296275;
        public static final int notification_action_tombstone = 2131296276;
        public static final int notification_media_action = 2131296277;
        public static final int notification_media_cancel_action = 2131296278;
        public static final int notification_template_big_media = 2131296279;
        public static final int notification_template_big_media_custom = 2131296280;
        public static final int notification_template_big_media_narrow = 2131296281;
        public static final int notification_template_big_media_narrow_custom = 2131296282;
        public static final int notification_template_custom_big = 2131296283;
        public static final int notification_template_icon_group = 2131296284;
        public static final int notification_template_lines_media = 2131296285;
        public static final int notification_template_media = 2131296286;
        public static final int notification_template_media_custom = 2131296287;
        public static final int notification_template_part_chronometer = 2131296288;
        public static final int notification_template_part_time = 2131296289;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230720;
        public static final int status_bar_notification_info_maxnum = 2131230721;
    }

    public static final class id {
        public static final int action0 = 2131165184;
        public static final int action_container = 2131165185;
        public static final int action_divider = 2131165186;
        public static final int action_image = 2131165187;
        public static final int action_text = 2131165188;
        public static final int actions = 2131165189;
        public static final int async = 2131165190;
        public static final int blocking = 2131165191;
        public static final int btnPlay = 2131165192;
        public static final int btnRate = 2131165193;
        public static final int btnSearch = 2131165194;
        public static final int cancel_action = 2131165195;
        public static final int check = 2131165196;
        public static final int checkWhiteBg = 2131165197;
        public static final int chronometer = 2131165198;
        public static final int clamp = 2131165199;
        public static final int content = 2131165200;
        public static final int editAction = 2131165201;
        public static final int editCategory = 2131165202;
        public static final int editClass = 2131165203;
        public static final int editData = 2131165204;
        public static final int editPackage = 2131165205;
        public static final int editSearch = 2131165206;
        public static final int editTitle = 2131165207;
        public static final int editType = 2131165208;
        public static final int editUrl = 2131165209;
        public static final int editValue = 2131165210;
        public static final int end_padder = 2131165211;
        public static final int exListView = 2131165212;
        public static final int forever = 2131165213;
        public static final int frameIcon = 2131165214;
        public static final int gridView = 2131165215;
        public static final int handle = 2131165216;
        public static final int header = 2131165217;
        public static final int icon = 2131165218;
        public static final int icon_group = 2131165219;
        public static final int image1 = 2131165220;
        public static final int imageSearch = 2131165221;
        public static final int imageShadowBottom = 2131165222;
        public static final int imageShadowTop = 2131165223;
        public static final int imageView = 2131165224;
        public static final int info = 2131165225;
        public static final int italic = 2131165226;
        public static final int label = 2131165227;
        public static final int layoutBottom = 2131165228;
        public static final int layoutPopupMenu = 2131165229;
        public static final int layoutTitle = 2131165230;
        public static final int line1 = 2131165231;
        public static final int line3 = 2131165232;
        public static final int listMenu = 2131165233;
        public static final int listView = 2131165234;
        public static final int media_actions = 2131165235;
        public static final int menuLightBg = 2131165236;
        public static final int mirror = 2131165237;
        public static final int normal = 2131165238;
        public static final int notification_background = 2131165239;
        public static final int notification_main_column = 2131165240;
        public static final int notification_main_column_container = 2131165241;
        public static final int progress = 2131165242;
        public static final int radioButton1 = 2131165243;
        public static final int ratingBar1 = 2131165244;
        public static final int repeat = 2131165245;
        public static final int right_icon = 2131165246;
        public static final int right_side = 2131165247;
        public static final int root = 2131165248;
        public static final int slidingDrawer = 2131165249;
        public static final int status_bar_latest_event_content = 2131165250;
        public static final int text = 2131165251;
        public static final int text1 = 2131165252;
        public static final int text2 = 2131165253;
        public static final int textDesc = 2131165254;
        public static final int textMsg = 2131165255;
        public static final int textTitle = 2131165256;
        public static final int textView1 = 2131165257;
        public static final int time = 2131165258;
        public static final int title = 2131165259;
        public static final int tuner = 2131165260;
    }

    public static final class drawable {
        public static final int bg_focused = 2131099648;
        public static final int bg_pressed = 2131099649;
        public static final int bg_selector = 2131099650;
        public static final int ic_activity = 2131099651;
        public static final int ic_audio = 2131099652;
        public static final int ic_bluetooth = 2131099653;
        public static final int ic_bookmark = 2131099654;
        public static final int ic_brightness_down = 2131099655;
        public static final int ic_brightness_mode = 2131099656;
        public static final int ic_brightness_to = 2131099657;
        public static final int ic_brightness_up = 2131099658;
        public static final int ic_btn_invoke = 2131099659;
        public static final int ic_content = 2131099660;
        public static final int ic_data_toggle = 2131099661;
        public static final int ic_dialer = 2131099662;
        public static final int ic_expand_noti_panel = 2131099663;
        public static final int ic_flash = 2131099664;
        public static final int ic_image = 2131099665;
        public static final int ic_lock_now = 2131099666;
        public static final int ic_power = 2131099667;
        public static final int ic_pref_activity = 2131099668;
        public static final int ic_pref_advanced = 2131099669;
        public static final int ic_pref_bluetooth = 2131099670;
        public static final int ic_pref_bookmark = 2131099671;
        public static final int ic_pref_brightness_down = 2131099672;
        public static final int ic_pref_brightness_mode = 2131099673;
        public static final int ic_pref_brightness_to = 2131099674;
        public static final int ic_pref_brightness_up = 2131099675;
        public static final int ic_pref_content = 2131099676;
        public static final int ic_pref_data_toggle = 2131099677;
        public static final int ic_pref_dialer = 2131099678;
        public static final int ic_pref_expand_noti_panel = 2131099679;
        public static final int ic_pref_flash = 2131099680;
        public static final int ic_pref_lock_now = 2131099681;
        public static final int ic_pref_popup_widget = 2131099682;
        public static final int ic_pref_power = 2131099683;
        public static final int ic_pref_recent_apps = 2131099684;
        public static final int ic_pref_ringer_normal = 2131099685;
        public static final int ic_pref_ringer_silent = 2131099686;
        public static final int ic_pref_ringer_toggle = 2131099687;
        public static final int ic_pref_ringer_vibrate = 2131099688;
        public static final int ic_pref_send = 2131099689;
        public static final int ic_pref_settings_panel = 2131099690;
        public static final int ic_pref_sync = 2131099691;
        public static final int ic_pref_uninstall = 2131099692;
        public static final int ic_pref_volume_down = 2131099693;
        public static final int ic_pref_wifi_ap_toggle = 2131099694;
        public static final int ic_pref_wifi_toggle = 2131099695;
        public static final int ic_recent_apps = 2131099696;
        public static final int ic_ringer_normal = 2131099697;
        public static final int ic_ringer_silent = 2131099698;
        public static final int ic_ringer_toggle = 2131099699;
        public static final int ic_ringer_vibrate = 2131099700;
        public static final int ic_search = 2131099701;
        public static final int ic_settings_panel = 2131099702;
        public static final int ic_sync = 2131099703;
        public static final int ic_video = 2131099704;
        public static final int ic_volume_down = 2131099705;
        public static final int ic_wifi_ap_toggle = 2131099706;
        public static final int ic_wifi_toggle = 2131099707;
        public static final int l_ip_ic_check_white_selector = 2131099708;
        public static final int l_ip_ic_checked_white = 2131099709;
        public static final int l_ip_ic_download = 2131099710;
        public static final int l_ip_ic_handle = 2131099711;
        public static final int l_ip_ic_pick_icon = 2131099712;
        public static final int l_ip_ic_sample_icon = 2131099713;
        public static final int l_ip_ic_search = 2131099714;
        public static final int l_ip_ic_unchecked_white = 2131099715;
        public static final int l_ip_transparent = 2131099716;
        public static final int l_kit_bg_floating_button = 2131099717;
        public static final int l_kit_bg_floating_button_pressed = 2131099718;
        public static final int l_kit_bg_focused = 2131099719;
        public static final int l_kit_bg_pressed = 2131099720;
        public static final int l_kit_bg_selector = 2131099721;
        public static final int l_kit_bg_selector_floating_button = 2131099722;
        public static final int l_kit_divider_popupmenu = 2131099723;
        public static final int notification_action_background = 2131099724;
        public static final int notification_bg = 2131099725;
        public static final int notification_bg_low = 2131099726;
        public static final int notification_bg_low_normal = 2131099727;
        public static final int notification_bg_low_pressed = 2131099728;
        public static final int notification_bg_normal = 2131099729;
        public static final int notification_bg_normal_pressed = 2131099730;
        public static final int notification_icon_background = 2131099731;
        public static final int notification_template_icon_bg = 2131099732;
        public static final int notification_template_icon_low_bg = 2131099733;
        public static final int notification_tile_bg = 2131099734;
        public static final int notify_panel_notification_icon_bg = 2131099735;
        public static final int shadow_b = 2131099736;
        public static final int shadow_t = 2131099737;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034112;
        public static final int compat_button_inset_vertical_material = 2131034113;
        public static final int compat_button_padding_horizontal_material = 2131034114;
        public static final int compat_button_padding_vertical_material = 2131034115;
        public static final int compat_control_corner_material = 2131034116;
        public static final int dp24 = 2131034117;
        public static final int icon_size = 2131034118;
        public static final int l_ip_grid_right_margin = 2131034119;
        public static final int l_ip_icon_padding = 2131034120;
        public static final int l_ip_icon_size = 2131034121;
        public static final int l_ip_padding = 2131034122;
        public static final int l_kit_fb_padding_normal = 2131034123;
        public static final int l_kit_fb_padding_small = 2131034124;
        public static final int l_kit_fb_size_normal = 2131034125;
        public static final int l_kit_fb_size_small = 2131034126;
        public static final int l_kit_popupmenu_icon_padding = 2131034127;
        public static final int l_kit_popupmenu_icon_size = 2131034128;
        public static final int l_kit_popupmenu_width = 2131034129;
        public static final int notification_action_icon_size = 2131034130;
        public static final int notification_action_text_size = 2131034131;
        public static final int notification_big_circle_margin = 2131034132;
        public static final int notification_content_margin_start = 2131034133;
        public static final int notification_large_icon_height = 2131034134;
        public static final int notification_large_icon_width = 2131034135;
        public static final int notification_main_column_padding_top = 2131034136;
        public static final int notification_media_narrow_margin = 2131034137;
        public static final int notification_right_icon_size = 2131034138;
        public static final int notification_right_side_padding_top = 2131034139;
        public static final int notification_small_icon_background_padding = 2131034140;
        public static final int notification_small_icon_size_as_large = 2131034141;
        public static final int notification_subtext_size = 2131034142;
        public static final int notification_top_pad = 2131034143;
        public static final int notification_top_pad_large_text = 2131034144;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968576;
        public static final int notification_icon_bg_color = 2130968577;
        public static final int notification_material_background_media_default_color = 2130968578;
        public static final int primary_text_default_material_dark = 2130968579;
        public static final int ripple_material_light = 2130968580;
        public static final int secondary_text_default_material_dark = 2130968581;
        public static final int secondary_text_default_material_light = 2130968582;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
        public static final int kitkat_or_higher = 2130903041;
        public static final int lollipop_or_higher = 2130903042;
    }

    public static final class attr {
        public static final int font = 2130837504;
        public static final int fontProviderAuthority = 2130837505;
        public static final int fontProviderCerts = 2130837506;
        public static final int fontProviderFetchStrategy = 2130837507;
        public static final int fontProviderFetchTimeout = 2130837508;
        public static final int fontProviderPackage = 2130837509;
        public static final int fontProviderQuery = 2130837510;
        public static final int fontStyle = 2130837511;
        public static final int fontWeight = 2130837512;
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

    public static final class anim {
        public static final int l_kit_enter_from_back = 2130771968;
        public static final int l_kit_enter_popup_menu = 2130771969;
        public static final int l_kit_exit_popup_menu = 2130771970;
    }
}
