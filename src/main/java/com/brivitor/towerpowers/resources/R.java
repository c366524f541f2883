package com.brivitor.towerpowers.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int icon_notification = 2131099780;

        private drawable() {}
    }

    public static final class raw {
        public static final int gtm_default_container = 2131427328;
        public static final int notification_sound = 2131427329;

        private raw() {}
    }

    public static final class string {
        public static final int achievement_platformtest_achievement1 = 2131492903;
        public static final int achievement_platformtest_achievement2 = 2131492904;
        public static final int admob_app_id = 2131492905;
        public static final int app_misconfigured = 2131492906;
        public static final int appsflyer_key = 2131492908;
        public static final int default_web_client_id = 2131492950;
        public static final int exit_game_question = 2131492951;
        public static final int facebook_app_id = 2131492952;
        public static final int firebase_database_url = 2131492954;
        public static final int flurry_api_key = 2131492955;
        public static final int ga_tracking_id = 2131492953;
        public static final int gcm_app_id = 2131492956;
        public static final int gcm_defaultSenderId = 2131492957;
        public static final int google_api_key = 2131492958;
        public static final int google_app_id = 2131492959;
        public static final int google_crash_reporting_api_key = 2131492960;
        public static final int google_storage_bucket = 2131492961;
        public static final int leaderboard_towerpower_leaderboard_scores = 2131492962;
        public static final int license_failed = 2131492963;
        public static final int no = 2131492964;
        public static final int project_id = 2131492965;
        public static final int sign_in_failed = 2131492974;
        public static final int unknown_error = 2131492976;
        public static final int yes = 2131492977;

        private string() {}
    }

    public static final class xml {
        public static final int file_providers_paths = 2131689472;

        private xml() {}
    }
}
