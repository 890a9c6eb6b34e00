package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903163;
        public static final int fontProviderAuthority = 2130903165;
        public static final int fontProviderCerts = 2130903166;
        public static final int fontProviderFetchStrategy = 2130903167;
        public static final int fontProviderFetchTimeout = 2130903168;
        public static final int fontProviderPackage = 2130903169;
        public static final int fontProviderQuery = 2130903170;
        public static final int fontStyle = 2130903171;
        public static final int fontVariationSettings = 2130903172;
        public static final int fontWeight = 2130903173;
        public static final int ttcIndex = 2130903358;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034175;
        public static final int notification_icon_bg_color = 2131034176;
        public static final int ripple_material_light = 2131034187;
        public static final int secondary_text_default_material_light = 2131034189;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099723;
        public static final int compat_button_inset_vertical_material = 2131099724;
        public static final int compat_button_padding_horizontal_material = 2131099725;
        public static final int compat_button_padding_vertical_material = 2131099726;
        public static final int compat_control_corner_material = 2131099727;
        public static final int compat_notification_large_icon_max_height = 2131099728;
        public static final int compat_notification_large_icon_max_width = 2131099729;
        public static final int notification_action_icon_size = 2131099739;
        public static final int notification_action_text_size = 2131099740;
        public static final int notification_big_circle_margin = 2131099741;
        public static final int notification_content_margin_start = 2131099742;
        public static final int notification_large_icon_height = 2131099743;
        public static final int notification_large_icon_width = 2131099744;
        public static final int notification_main_column_padding_top = 2131099745;
        public static final int notification_media_narrow_margin = 2131099746;
        public static final int notification_right_icon_size = 2131099747;
        public static final int notification_right_side_padding_top = 2131099748;
        public static final int notification_small_icon_background_padding = 2131099749;
        public static final int notification_small_icon_size_as_large = 2131099750;
        public static final int notification_subtext_size = 2131099751;
        public static final int notification_top_pad = 2131099752;
        public static final int notification_top_pad_large_text = 2131099753;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165615;
        public static final int notification_bg = 2131165616;
        public static final int notification_bg_low = 2131165617;
        public static final int notification_bg_low_normal = 2131165618;
        public static final int notification_bg_low_pressed = 2131165619;
        public static final int notification_bg_normal = 2131165620;
        public static final int notification_bg_normal_pressed = 2131165621;
        public static final int notification_icon_background = 2131165622;
        public static final int notification_template_icon_bg = 2131165623;
        public static final int notification_template_icon_low_bg = 2131165624;
        public static final int notification_tile_bg = 2131165625;
        public static final int notify_panel_notification_icon_bg = 2131165627;

        private drawable() {
        }
    }

    public static final class id {
        public static final int accessibility_custom_action_0 = 2138964224;
        public static final int accessibility_custom_action_1 = 2138964225;
        public static final int accessibility_custom_action_2 = 2138964226;
        public static final int accessibility_custom_action_3 = 2138964227;
        public static final int accessibility_custom_action_4 = 2138964228;
        public static final int accessibility_custom_action_5 = 2138964229;
        public static final int accessibility_custom_action_6 = 2138964230;
        public static final int accessibility_custom_action_7 = 2138964231;
        public static final int accessibility_custom_action_8 = 2138964232;
        public static final int accessibility_custom_action_9 = 2138964233;
        public static final int accessibility_custom_action_10 = 2138964234;
        public static final int accessibility_custom_action_11 = 2138964235;
        public static final int accessibility_custom_action_12 = 2138964236;
        public static final int accessibility_custom_action_13 = 2138964237;
        public static final int accessibility_custom_action_14 = 2138964238;
        public static final int accessibility_custom_action_15 = 2138964239;
        public static final int accessibility_custom_action_16 = 2138964240;
        public static final int accessibility_custom_action_17 = 2138964241;
        public static final int accessibility_custom_action_18 = 2138964242;
        public static final int accessibility_custom_action_19 = 2138964243;
        public static final int accessibility_custom_action_20 = 2138964244;
        public static final int accessibility_custom_action_21 = 2138964245;
        public static final int accessibility_custom_action_22 = 2138964246;
        public static final int accessibility_custom_action_23 = 2138964247;
        public static final int accessibility_custom_action_24 = 2138964248;
        public static final int accessibility_custom_action_25 = 2138964249;
        public static final int accessibility_custom_action_26 = 2138964250;
        public static final int accessibility_custom_action_27 = 2138964251;
        public static final int accessibility_custom_action_28 = 2138964252;
        public static final int accessibility_custom_action_29 = 2138964253;
        public static final int accessibility_custom_action_30 = 2138964254;
        public static final int accessibility_custom_action_31 = 2138964255;
        public static final int action_container = 2131230745;
        public static final int action_divider = 2131230747;
        public static final int action_image = 2131230748;
        public static final int action_text = 2131230754;
        public static final int actions = 2131230756;
        public static final int async = 2131230762;
        public static final int blocking = 2131230767;
        public static final int chronometer = 2131230804;
        public static final int forever = 2131230840;
        public static final int icon = 2131230854;
        public static final int icon_group = 2131230855;
        public static final int info = 2131230875;
        public static final int italic = 2131230884;
        public static final int line1 = 2131230901;
        public static final int line3 = 2131230902;
        public static final int normal = 2131230928;
        public static final int notification_background = 2131230929;
        public static final int notification_main_column = 2131230930;
        public static final int notification_main_column_container = 2131230931;
        public static final int right_icon = 2131230974;
        public static final int right_side = 2131230975;
        public static final int tag_transition_group = 2131231042;
        public static final int tag_unhandled_key_event_manager = 2131231043;
        public static final int tag_unhandled_key_listeners = 2131231044;
        public static final int text = 2131231046;
        public static final int text2 = 2131231047;
        public static final int time = 2131231055;
        public static final int title = 2131231057;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296260;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361831;
        public static final int notification_action_tombstone = 2131361832;
        public static final int notification_template_custom_big = 2131361839;
        public static final int notification_template_icon_group = 2131361840;
        public static final int notification_template_part_chronometer = 2131361844;
        public static final int notification_template_part_time = 2131361845;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131624018;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689708;
        public static final int TextAppearance_Compat_Notification_Info = 2131689709;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689711;
        public static final int TextAppearance_Compat_Notification_Time = 2131689714;
        public static final int TextAppearance_Compat_Notification_Title = 2131689716;
        public static final int Widget_Compat_NotificationActionContainer = 2131689821;
        public static final int Widget_Compat_NotificationActionText = 2131689822;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903079};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = {2130903165, 2130903166, 2130903167, 2130903168, 2130903169, 2130903170};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903163, 2130903171, 2130903172, 2130903173, 2130903358};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        private styleable() {
        }
    }
}
