package com.weltania.android.providers;

public final class R {
    private R() {
    }

    public static final class id {
        public static int applog_tag_ignore;
        public static int applog_tag_view_id;
        public static int applog_tag_view_name;
        public static int text_tip;

        static {
            applog_tag_view_id = 2131230788;
            applog_tag_view_name = 2131230789;
            applog_tag_ignore = 2131230787;
            text_tip = 2131231057;
        }

        private id() {
        }
    }

    public static final class layout {
        public static int applog_activity_simulate;

        static {
            applog_activity_simulate = 2131427356;
        }

        private layout() {
        }
    }

    public static final class string {
        public static int app_name;

        static {
            app_name = 2131558427;
        }

        private string() {
        }
    }
}
