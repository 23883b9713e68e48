package androidx.viewpager2;

public final class R {

    private R() {
    }

    public static final class attr {
        public static int alpha = 0x7f030028;
        public static int fastScrollEnabled = 0x7f030117;
        public static int fastScrollHorizontalThumbDrawable = 0x7f030118;
        public static int fastScrollHorizontalTrackDrawable = 0x7f030119;
        public static int fastScrollVerticalThumbDrawable = 0x7f03011a;
        public static int fastScrollVerticalTrackDrawable = 0x7f03011b;
        public static int font = 0x7f03011e;
        public static int fontProviderAuthority = 0x7f030120;
        public static int fontProviderCerts = 0x7f030121;
        public static int fontProviderFetchStrategy = 0x7f030122;
        public static int fontProviderFetchTimeout = 0x7f030123;
        public static int fontProviderPackage = 0x7f030124;
        public static int fontProviderQuery = 0x7f030125;
        public static int fontStyle = 0x7f030126;
        public static int fontVariationSettings = 0x7f030127;
        public static int fontWeight = 0x7f030128;
        public static int layoutManager = 0x7f030167;
        public static int recyclerViewStyle = 0x7f0301c5;
        public static int reverseLayout = 0x7f0301c6;
        public static int spanCount = 0x7f0301e1;
        public static int stackFromEnd = 0x7f0301e7;
        public static int ttcIndex = 0x7f030259;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 0x7f0500bb;
        public static int notification_icon_bg_color = 0x7f0500bc;
        public static int ripple_material_light = 0x7f0500c7;
        public static int secondary_text_default_material_light = 0x7f0500c9;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 0x7f06005e;
        public static int compat_button_inset_vertical_material = 0x7f06005f;
        public static int compat_button_padding_horizontal_material = 0x7f060060;
        public static int compat_button_padding_vertical_material = 0x7f060061;
        public static int compat_control_corner_material = 0x7f060062;
        public static int compat_notification_large_icon_max_height = 0x7f060063;
        public static int compat_notification_large_icon_max_width = 0x7f060064;
        public static int fastscroll_default_thickness = 0x7f0600a4;
        public static int fastscroll_margin = 0x7f0600a5;
        public static int fastscroll_minimum_range = 0x7f0600a6;
        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f0600ae;
        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f0600af;
        public static int item_touch_helper_swipe_escape_velocity = 0x7f0600b0;
        public static int notification_action_icon_size = 0x7f060147;
        public static int notification_action_text_size = 0x7f060148;
        public static int notification_big_circle_margin = 0x7f060149;
        public static int notification_content_margin_start = 0x7f06014a;
        public static int notification_large_icon_height = 0x7f06014b;
        public static int notification_large_icon_width = 0x7f06014c;
        public static int notification_main_column_padding_top = 0x7f06014d;
        public static int notification_media_narrow_margin = 0x7f06014e;
        public static int notification_right_icon_size = 0x7f06014f;
        public static int notification_right_side_padding_top = 0x7f060150;
        public static int notification_small_icon_background_padding = 0x7f060151;
        public static int notification_small_icon_size_as_large = 0x7f060152;
        public static int notification_subtext_size = 0x7f060153;
        public static int notification_top_pad = 0x7f060154;
        public static int notification_top_pad_large_text = 0x7f060155;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 0x7f0700b8;
        public static int notification_bg = 0x7f0700b9;
        public static int notification_bg_low = 0x7f0700ba;
        public static int notification_bg_low_normal = 0x7f0700bb;
        public static int notification_bg_low_pressed = 0x7f0700bc;
        public static int notification_bg_normal = 0x7f0700bd;
        public static int notification_bg_normal_pressed = 0x7f0700be;
        public static int notification_icon_background = 0x7f0700bf;
        public static int notification_template_icon_bg = 0x7f0700c0;
        public static int notification_template_icon_low_bg = 0x7f0700c1;
        public static int notification_tile_bg = 0x7f0700c2;
        public static int notify_panel_notification_icon_bg = 0x7f0700c3;

        private drawable() {
        }
    }

    public static final class id {
        public static int accessibility_action_clickable_span = 0x7f08000a;
        public static int accessibility_custom_action_0 = 0x7f08000b;
        public static int accessibility_custom_action_1 = 0x7f08000c;
        public static int accessibility_custom_action_10 = 0x7f08000d;
        public static int accessibility_custom_action_11 = 0x7f08000e;
        public static int accessibility_custom_action_12 = 0x7f08000f;
        public static int accessibility_custom_action_13 = 0x7f080010;
        public static int accessibility_custom_action_14 = 0x7f080011;
        public static int accessibility_custom_action_15 = 0x7f080012;
        public static int accessibility_custom_action_16 = 0x7f080013;
        public static int accessibility_custom_action_17 = 0x7f080014;
        public static int accessibility_custom_action_18 = 0x7f080015;
        public static int accessibility_custom_action_19 = 0x7f080016;
        public static int accessibility_custom_action_2 = 0x7f080017;
        public static int accessibility_custom_action_20 = 0x7f080018;
        public static int accessibility_custom_action_21 = 0x7f080019;
        public static int accessibility_custom_action_22 = 0x7f08001a;
        public static int accessibility_custom_action_23 = 0x7f08001b;
        public static int accessibility_custom_action_24 = 0x7f08001c;
        public static int accessibility_custom_action_25 = 0x7f08001d;
        public static int accessibility_custom_action_26 = 0x7f08001e;
        public static int accessibility_custom_action_27 = 0x7f08001f;
        public static int accessibility_custom_action_28 = 0x7f080020;
        public static int accessibility_custom_action_29 = 0x7f080021;
        public static int accessibility_custom_action_3 = 0x7f080022;
        public static int accessibility_custom_action_30 = 0x7f080023;
        public static int accessibility_custom_action_31 = 0x7f080024;
        public static int accessibility_custom_action_4 = 0x7f080025;
        public static int accessibility_custom_action_5 = 0x7f080026;
        public static int accessibility_custom_action_6 = 0x7f080027;
        public static int accessibility_custom_action_7 = 0x7f080028;
        public static int accessibility_custom_action_8 = 0x7f080029;
        public static int accessibility_custom_action_9 = 0x7f08002a;
        public static int action_container = 0x7f080033;
        public static int action_divider = 0x7f080035;
        public static int action_image = 0x7f080036;
        public static int action_text = 0x7f08003c;
        public static int actions = 0x7f08003d;
        public static int async = 0x7f080046;
        public static int blocking = 0x7f08004a;
        public static int chronometer = 0x7f080086;
        public static int dialog_button = 0x7f0800a9;
        public static int forever = 0x7f0800bc;
        public static int icon = 0x7f0800c4;
        public static int icon_group = 0x7f0800c5;
        public static int info = 0x7f0800c8;
        public static int italic = 0x7f0800c9;
        public static int item_touch_helper_previous_elevation = 0x7f0800ca;
        public static int line1 = 0x7f0800d4;
        public static int line3 = 0x7f0800d5;
        public static int normal = 0x7f0800fd;
        public static int notification_background = 0x7f0800fe;
        public static int notification_main_column = 0x7f0800ff;
        public static int notification_main_column_container = 0x7f080100;
        public static int right_icon = 0x7f08010f;
        public static int right_side = 0x7f080110;
        public static int tag_accessibility_actions = 0x7f08013f;
        public static int tag_accessibility_clickable_spans = 0x7f080140;
        public static int tag_accessibility_heading = 0x7f080141;
        public static int tag_accessibility_pane_title = 0x7f080142;
        public static int tag_screen_reader_focusable = 0x7f080143;
        public static int tag_transition_group = 0x7f080144;
        public static int tag_unhandled_key_event_manager = 0x7f080145;
        public static int tag_unhandled_key_listeners = 0x7f080146;
        public static int text = 0x7f080149;
        public static int text2 = 0x7f08014a;
        public static int time = 0x7f080156;
        public static int title = 0x7f080157;

        private id() {
        }
    }

    public static final class integer {
        public static int status_bar_notification_info_maxnum = 0x7f090014;

        private integer() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 0x7f0b0032;
        public static int notification_action = 0x7f0b0066;
        public static int notification_action_tombstone = 0x7f0b0067;
        public static int notification_template_custom_big = 0x7f0b006e;
        public static int notification_template_icon_group = 0x7f0b006f;
        public static int notification_template_part_chronometer = 0x7f0b0073;
        public static int notification_template_part_time = 0x7f0b0074;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 0x7f0d00b7;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 0x7f0e0158;
        public static int TextAppearance_Compat_Notification_Info = 0x7f0e0159;
        public static int TextAppearance_Compat_Notification_Line2 = 0x7f0e015b;
        public static int TextAppearance_Compat_Notification_Time = 0x7f0e015e;
        public static int TextAppearance_Compat_Notification_Title = 0x7f0e0160;
        public static int Widget_Compat_NotificationActionContainer = 0x7f0e0240;
        public static int Widget_Compat_NotificationActionText = 0x7f0e0241;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 2;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int[] ColorStateListItem = {
                android.R.attr.color,
                android.R.attr.alpha,
                attr.alpha
        };
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int[] FontFamilyFont = {
                android.R.attr.font,
                android.R.attr.fontWeight,
                android.R.attr.fontStyle,
                android.R.attr.ttcIndex,
                android.R.attr.fontVariationSettings,
                attr.font,
                attr.fontStyle,
                attr.fontVariationSettings,
                attr.fontWeight,
                attr.ttcIndex
        };
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int[] FontFamily = {
                attr.fontProviderAuthority,
                attr.fontProviderCerts,
                attr.fontProviderFetchStrategy,
                attr.fontProviderFetchTimeout,
                attr.fontProviderPackage,
                attr.fontProviderQuery
        };
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int[] GradientColorItem = {
                android.R.attr.color,
                android.R.attr.offset
        };
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] GradientColor = {
                android.R.attr.startColor,
                android.R.attr.endColor,
                android.R.attr.type,
                android.R.attr.centerX,
                android.R.attr.centerY,
                android.R.attr.gradientRadius,
                android.R.attr.tileMode,
                android.R.attr.centerColor,
                android.R.attr.startX,
                android.R.attr.startY,
                android.R.attr.endX,
                android.R.attr.endY
        };
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
        public static int[] RecyclerView = {
                android.R.attr.orientation,
                android.R.attr.clipToPadding,
                android.R.attr.descendantFocusability,
                attr.fastScrollEnabled,
                attr.fastScrollHorizontalThumbDrawable,
                attr.fastScrollHorizontalTrackDrawable,
                attr.fastScrollVerticalThumbDrawable,
                attr.fastScrollVerticalTrackDrawable,
                attr.layoutManager,
                attr.reverseLayout,
                attr.spanCount,
                attr.stackFromEnd
        };
        public static int ViewPager2_android_orientation = 0;
        public static int[] ViewPager2 = {
                android.R.attr.orientation
        };

        private styleable() {
        }
    }
}
