package com.velnolix.sgzsj.android;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int app_banner = 2131165276;
        public static int firebase_logo = 2131165334;

        public static int unity_static_splash = 2131165399;
    }

    public static final class id {
        private id() {}

        public static int unitySurfaceView = 2131231216;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int app_icon = 2131492864;

        public static int app_icon_round = 2131492865;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689499;

        public static int default_web_client_id = 2131689550;

        public static int facebook_application_id = 2131689555;

        public static int facebook_client_token = 2131689556;

        public static int facebook_login_protocol_scheme = 2131689557;

        public static int firebase_database_url = 2131689562;

        public static int game_view_content_description = 2131689657;

        public static int gcm_defaultSenderId = 2131689658;

        public static int google_api_key = 2131689659;

        public static int google_app_id = 2131689660;

        public static int google_crash_reporting_api_key = 2131689661;

        public static int google_storage_bucket = 2131689662;

        public static int project_id = 2131689730;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131755016;

        public static int BaseUnityTheme = 2131755237;

        public static int FirebaseloginStyle = 2131755295;
    }

    public static final class xml {
        private xml() {}

        public static int remote_config_defaults = 2131886083;
    }

    public static final class color {
        private color() {}

        public static int firebaseLoginColor = 2131034234;

        public static int gray_light = 2131034248;

        public static int material_blue_500 = 2131034251;

        public static int material_blue_700 = 2131034252;

        public static int material_blue_a200 = 2131034253;

        public static int material_lime_a700 = 2131034267;
    }
}
