package com.fm.gq.permissioncheck;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int colorAccent = 2130968635;
        public static final int colorPrimary = 2130968636;
        public static final int colorPrimaryDark = 2130968637;
        public static final int spec_color = 2130968684;
    }

    public static final class drawable {
        private drawable() {}

        public static final int btn_bg = 2131099739;
        public static final int gradient = 2131099796;
        public static final int icon_back_w = 2131099797;
        public static final int icon_phone = 2131099799;
        public static final int icon_pos = 2131099800;
        public static final int icon_storage = 2131099801;
        public static final int top_bg = 2131099817;
    }

    public static final class id {
        private id() {}

        public static final int back = 2131165227;
        public static final int bottom = 2131165230;
        public static final int close = 2131165240;
        public static final int end = 2131165344;
        public static final int icon = 2131165356;
        public static final int left = 2131165366;
        public static final int pass = 2131165392;
        public static final int protocol = 2131165395;
        public static final int right = 2131165399;
        public static final int root = 2131165402;
        public static final int start = 2131165428;
        public static final int title = 2131165441;
        public static final int top = 2131165445;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_aar_pc = 2131296284;
        public static final int activity_aar_pc_h = 2131296285;
        public static final int activity_aar_pd = 2131296286;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131492922;
    }
}
