package com.example.matgarmasr;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int btnRetry = 2131034160;
        public static int offlineLayout = 2131034192;
        public static int progressBar = 2131034195;
        public static int swipeRefreshLayout = 2131034202;
        public static int webView = 2131034238;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131165184;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class drawable {
        private drawable() {}

        public static int logo_brand = 2130968586;
        public static int ic_launcher_background = 2130968584;
        public static int ic_launcher_foreground = 2130968585;
    }

    public static final class string {
        private string() {}

        public static int action_reload = 2131296256;
        public static int action_share = 2131296257;
        public static int btn_retry = 2131296262;
        public static int choose_file_title = 2131296270;
        public static int exit_confirm = 2131296276;
        public static int nav_account = 2131296346;
        public static int nav_browse = 2131296347;
        public static int nav_favorites = 2131296348;
        public static int nav_home = 2131296349;
        public static int nav_post_ad = 2131296350;
        public static int offline_desc = 2131296353;
        public static int offline_title = 2131296354;
        public static int share_subject = 2131296358;
        public static int app_name = 2131296261;
    }

    public static final class style {
        private style() {}

        public static int Theme_MatgarMasr = 2131361801;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;
        public static int file_paths = 2131492866;
    }
}
