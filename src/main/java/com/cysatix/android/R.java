package com.cysatix.android;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }

    public static final class string {
        private string() {}
        public static int account = 2131296256;
        public static int agree_terms = 2131296257;
        public static int ai_chat = 2131296258;
        public static int app_name = 2131296260;
        public static int appearance = 2131296261;
        public static int ask = 2131296262;
        public static int ask_your_twin = 2131296263;
        public static int back = 2131296264;
        public static int cancel = 2131296272;
        public static int chat = 2131296273;
        public static int collapse = 2131296276;
        public static int color_mode = 2131296277;
        public static int continue_btn = 2131296278;
        public static int conversation_mode = 2131296279;
        public static int create_account = 2131296280;
        public static int create_account_btn = 2131296281;
        public static int dashboard = 2131296282;
        public static int dates = 2131296283;
        public static int delete = 2131296286;
        public static int delete_account = 2131296287;
        public static int edit = 2131296289;
        public static int edit_journal = 2131296290;
        public static int email = 2131296291;
        public static int encrypted = 2131296292;
        public static int find_past_journals = 2131296293;
        public static int history = 2131296294;
        public static int import_btn = 2131296295;
        public static int journal_entry = 2131296298;
        public static int journal_title = 2131296299;
        public static int journals = 2131296300;
        public static int latest_journals = 2131296301;
        public static int log_in = 2131296302;
        public static int mental_health_snapshot = 2131296359;
        public static int name = 2131296360;
        public static int new_btn = 2131296362;
        public static int new_journal = 2131296363;
        public static int next = 2131296364;
        public static int password = 2131296368;
        public static int personality_twin = 2131296369;
        public static int plan = 2131296370;
        public static int privacy_policy = 2131296371;
        public static int read_full_entry = 2131296374;
        public static int recent_insights = 2131296375;
        public static int resend_verification = 2131296376;
        public static int save = 2131296377;
        public static int search_journals = 2131296378;
        public static int secure_access = 2131296379;
        public static int send = 2131296381;
        public static int sign_out = 2131296382;
        public static int sign_up = 2131296383;
        public static int skip_for_now = 2131296384;
        public static int sort_journals = 2131296385;
        public static int start_using_rohy = 2131296386;
        public static int subscription = 2131296388;
        public static int terms_of_use = 2131296392;
        public static int twin = 2131296395;
        public static int web_account_hint = 2131296396;
        public static int welcome_back = 2131296397;
        public static int welcome_subtitle = 2131296398;
        public static int words = 2131296399;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131492864;
    }
}
