package com.fenberen.xjiting;

/**
 * Resource identifier class, holding the nested style constants.
 */
public final class R {

    public static final class style {

        public static final int AnimBottom = 0x7f080001;
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080002;

        /**
         * Holder 自动分配空间样式
         */
        public static final int AutoSpaceHolder = 0x7f080003;
        public static final int FullTransStyle = 0x7f080004;
        public static final int LongScaleplate_Line = 0x7f080005;
        public static final int MyCheckBox = 0x7f080006;
        public static final int NumberCircleProgressBar_Default = 0x7f080007;
        public static final int PopupAnimation = 0x7f080008;
        public static final int RadioButtonStyles = 0x7f080009;
        public static final int Scaleplate_Down_Line = 0x7f08000a;
        public static final int Scaleplate_Up_Line = 0x7f08000b;

        /**
         * 标签样式
         */
        public static final int TagGroup = 0x7f08000c;
        public static final int TagGroup_Large = 0x7f08000d;
        public static final int TagGroup_Small = 0x7f08000e;

        /**
         * 启动无titlebar,全屏
         */
        public static final int Theme_NoTitleBar_FullScreen = 0x7f08000f;
        public static final int Theme_TitleBar = 0x7f080010;
        public static final int WaveBottonControls = 0x7f080011;

        /**
         * Gif图片样式
         */
        public static final int Widget_GifView = 0x7f080012;
        public static final int alphaBgDialogTheme = 0x7f080013;
        public static final int btn_little_14_style = 0x7f080014;
        public static final int btn_longer_18_style = 0x7f080015;
        public static final int checkbox = 0x7f080016;
        public static final int cutSaveDialogTheme = 0x7f080017;
        public static final int dialog = 0x7f080018;
        public static final int dialogWindowAnim = 0x7f080019;
        public static final int diyDialog = 0x7f08001a;
        public static final int diy_radioButton = 0x7f08001b;
        public static final int dlg_text = 0x7f08001c;
        public static final int edit_text_14_style = 0x7f08001d;
        public static final int edit_text_16_style = 0x7f08001e;
        public static final int edit_text_18_style = 0x7f08001f;
        public static final int green_btn_14_style = 0x7f080020;
        public static final int green_btn_16_style = 0x7f080021;
        public static final int listView = 0x7f080022;
        public static final int list_item_text_bottom = 0x7f080023;
        public static final int list_item_text_top = 0x7f080024;
        public static final int loading_dialog = 0x7f080025;
        public static final int menudialog = 0x7f080026;
        public static final int mine_user_account_style = 0x7f080027;
        public static final int multi_screen_player_volume_seekbar = 0x7f080028;
        public static final int music_description_style = 0x7f080029;
        public static final int music_name_style = 0x7f08002a;
        public static final int mv_play_seekbar = 0x7f08002b;
        public static final int player_seekbar = 0x7f08002c;
        public static final int player_time_textview = 0x7f08002d;
        public static final int player_volume_seekbar = 0x7f08002e;
        public static final int popuDialog = 0x7f08002f;
        public static final int ptr_arrow = 0x7f080030;
        public static final int ptr_header = 0x7f080031;
        public static final int ptr_headerContainer = 0x7f080032;
        public static final int ptr_last_updated = 0x7f080033;
        public static final int ptr_spinner = 0x7f080034;
        public static final int ptr_text = 0x7f080035;
        public static final int ptr_textwrapper = 0x7f080036;
        public static final int ql_loadingProgressBarAnimStyle = 0x7f080037;
        public static final int qllistview_white = 0x7f080038;
        public static final int radioButton = 0x7f080039;
        public static final int remove_white_bg = 0x7f08003a;
        public static final int text_app_12sp_style = 0x7f08003b;
        public static final int text_app_13sp_style = 0x7f08003c;
        public static final int text_app_14sp_style = 0x7f08003d;
        public static final int text_app_16sp_style = 0x7f08003e;
        public static final int text_deep_14_style = 0x7f08003f;
        public static final int text_deep_16_style = 0x7f080040;
        public static final int text_deep_18_style = 0x7f080041;
        public static final int text_deep_20_style = 0x7f080042;
        public static final int text_diy_12sp_style = 0x7f080043;
        public static final int text_diy_14dp_b9ccd3_style = 0x7f080044;
        public static final int text_diy_14sp_style = 0x7f080045;
        public static final int text_diy_15sp_style = 0x7f080046;
        public static final int text_diy_16dp_b9ccd3_style = 0x7f080047;
        public static final int text_diy_16sp_626262_style = 0x7f080048;
        public static final int text_diy_16sp_black_style = 0x7f080049;
        public static final int text_diy_16sp_style = 0x7f08004a;
        public static final int text_diy_17dp_FFFFFF_style = 0x7f08004b;
        public static final int text_diy_17sp_style = 0x7f08004c;
        public static final int text_diy_18dp_gray_style = 0x7f08004d;
        public static final int text_diy_18sp_black_style = 0x7f08004e;
        public static final int text_diy_18sp_style = 0x7f08004f;
        public static final int text_diy_20dp_FFFFFF_style = 0x7f080050;
        public static final int text_diy_20sp_black_style = 0x7f080051;
        public static final int text_diy_20sp_style = 0x7f080052;
        public static final int text_diy_subtitle_style = 0x7f080053;
        public static final int text_diy_tag_style = 0x7f080054;
        public static final int text_diy_title_style = 0x7f080055;
        public static final int text_gray_12_style = 0x7f080056;
        public static final int text_gray_14_style = 0x7f080057;
        public static final int text_gray_16_style = 0x7f080058;
        public static final int text_gray_18_style = 0x7f080059;
        public static final int text_light_12_style = 0x7f08005a;
        public static final int text_lottery_15sp_style = 0x7f08005b;
        public static final int text_lottery_18sp_style = 0x7f08005c;
        public static final int theme_white_bg = 0x7f08005d;
    }
}
