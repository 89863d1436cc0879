package com.ralterix.library;

public final class R {
    public static final class dimen {
        /**  = 2131165185
         */
        public static final int download_progress_window_height = 2131165185;
        /**  = 2131165184
         */
        public static final int download_progress_window_width = 2131165184;
    }
    public static final class drawable {
        /**  = 2130837538
         */
        public static final int button_white_not_shap = 2130837538;
        /**  = 2130837562
         */
        public static final int ic_launcher = 2130837562;
        /**  = 2130837623
         */
        public static final int popup_bg = 2130837623;
    }
    public static final class id {
        /**  = 2131230800
         */
        public static final int download_cancel = 2131230800;
        /**  = 2131230797
         */
        public static final int download_progress_text = 2131230797;
        /**  = 2131230799
         */
        public static final int download_progressbar = 2131230799;
        /**  = 2131230798
         */
        public static final int download_size_text = 2131230798;
    }
    public static final class layout {
        /**  = 2130903052
         */
        public static final int download_progress_layout = 2130903052;
        /**  = 2130903081
         */
        public static final int testc = 2130903081;
        /**  = 2130903091
         */
        public static final int xxxx = 2130903091;
    }
    public static final class string {
        /**  = 2131034113
         */
        public static final int allow_upgrade_dialog = 2131034113;
        /**  = 2131034116
         */
        public static final int allow_upgrade_dialog_cancel = 2131034116;
        /**  = 2131034117
         */
        public static final int allow_upgrade_dialog_ok = 2131034117;
        /**  = 2131034114
         */
        public static final int allow_upgrade_dialog_prompt = 2131034114;
        /**  = 2131034118
         */
        public static final int allow_upgrade_dialog_sure = 2131034118;
        /**  = 2131034115
         */
        public static final int allow_upgrade_dialog_title = 2131034115;
        /**  = 2131034112
         */
        public static final int app_name = 2131034112;
        /**  = 2131034121
         */
        public static final int download_apk_finish = 2131034121;
        /**  = 2131034120
         */
        public static final int download_apk_network_error = 2131034120;
        /**  = 2131034122
         */
        public static final int file_access_power = 2131034122;
        /**  = 2131034119
         */
        public static final int install_apk_file_not_found = 2131034119;
    }
    public static final class style {
        /**  = 2131099648
         */
        public static final int AppBaseTheme = 2131099648;
        /**  = 2131099649
         */
        public static final int AppTheme = 2131099649;
        /**  = 2131099650
         */
        public static final int AlertDialog = 2131099650;
        /**  = 2131099651
         */
        public static final int textview_black = 2131099651;
    }
}
