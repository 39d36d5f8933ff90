package com.ixtafen.skin_christmas;

public final class R {
    public static final class fraction {
        public static final int bg_my_work_width_percent=2131755008;
        public static final int bg_work_width_percent=2131755009;
        /**  宽度比率 */
        public static final int lock_width_percent=2131755010;
    }
    public static final class drawable {
        public static final int aboutus_logo=2130837587;
        public static final int back_ing=2130837596;
        public static final int back_no=2130837597;
        public static final int back_setshare_ing=2130837600;
        public static final int back_setshare_no=2130837601;
        public static final int background=2130837602;
        public static final int background_contact_us=2130837855;
        public static final int background_main=2130837856;
        public static final int background_secondary=2130837603;
        public static final int background_toolbar=2130837604;
        public static final int bg_drawer=2130837610;
        public static final int bg_loading=2130837611;
        public static final int bg_setting_item=2130837627;
        public static final int bg_setting_item_normal=2130837628;
        public static final int bg_setting_item_pressed=2130837629;
        public static final int brush_dialog_grid=2130837632;
        public static final int btn_action=2130837633;
        public static final int btn_back2=2130837635;
        public static final int btn_back_light=2130837636;
        public static final int btn_backword=2130837637;
        public static final int btn_close=2130837640;
        public static final int btn_color_back=2130837642;
        public static final int btn_done=2130837644;
        public static final int btn_down=2130837645;
        public static final int btn_forward=2130837648;
        public static final int btn_home=2130837652;
        public static final int btn_more=2130837857;
        public static final int btn_option=2130837656;
        public static final int btn_play=2130837658;
        public static final int btn_rate=2130837659;
        public static final int btn_remove_ads=2130837660;
        public static final int btn_reset=2130837661;
        public static final int btn_up=2130837667;
        public static final int button_ing=2130837669;
        public static final int button_no=2130837670;
        public static final int cb_tutorial=2130837672;
        public static final int close_ing=2130837676;
        public static final int close_no=2130837677;
        public static final int colorback_ing=2130837678;
        public static final int colorback_no=2130837679;
        public static final int deleteads_ing=2130837702;
        public static final int deleteads_no=2130837703;
        public static final int done_ing=2130837710;
        public static final int done_no=2130837711;
        public static final int evaluate_ing=2130837715;
        public static final int evaluate_no=2130837716;
        public static final int foreground_item_work=2130837858;
        public static final int google_icon_ing=2130837759;
        public static final int google_icon_no=2130837760;
        public static final int home_circle=2130837763;
        public static final int home_ing=2130837764;
        public static final int home_no=2130837765;
        public static final int ic_navi=2130837766;
        public static final int last_ing=2130837772;
        public static final int last_no=2130837773;
        public static final int list_facebook_icon=2130837774;
        public static final int list_ing=2130837775;
        public static final int list_instagram_icon=2130837776;
        public static final int list_no=2130837777;
        public static final int lock_close=2130837778;
        public static final int loding=2130837781;
        public static final int lower_ing=2130837783;
        public static final int lower_no=2130837784;
        public static final int moreapp_ing=2130837785;
        public static final int moreapp_no=2130837786;
        public static final int next_ing=2130837788;
        public static final int next_no=2130837789;
        public static final int operatingplate=2130837801;
        public static final int pen_crayon=2130837812;
        public static final int pen_fluo=2130837813;
        public static final int pen_ing=2130837814;
        public static final int pen_no=2130837815;
        public static final int pen_pencil=2130837816;
        public static final int pen_watercolorpen=2130837817;
        public static final int pen_waterpen=2130837818;
        public static final int prompt_check_no=2130837821;
        public static final int prompt_check_yes=2130837822;
        public static final int reset_ing=2130837824;
        public static final int reset_no=2130837825;
        public static final int rotate=2130837826;
        public static final int set_no=2130837828;
        public static final int setgo_ing=2130837829;
        public static final int setgo_no=2130837830;
        public static final int setreset_ing=2130837831;
        public static final int setreset_no=2130837832;
        public static final int shading_l=2130837833;
        public static final int share_no=2130837836;
        public static final int siidepull_logo=2130837837;
        public static final int skin_no=2130837842;
        public static final int up_ing=2130837850;
        public static final int up_no=2130837851;
        public static final int vip=2130837852;
    }
    public static final class dimen {
        public static final int item_my_work_padding=2131361828;
        public static final int item_work_padding=2131361829;
    }
    public static final class color {
        public static final int bottomButton=2131623949;
        public static final int indicator_fill=2131624007;
        public static final int indicator_normal=2131624008;
        public static final int item_main=2131624009;
        public static final int loading=2131624010;
        public static final int lockBottomButton=2131624011;
        public static final int lock_mask=2131624012;
        public static final int lock_mask_fullscreen=2131624013;
        public static final int moreButton=2131624027;
        public static final int nav_header_mask=2131624029;
        public static final int primary=2131624032;
        public static final int primaryDark=2131624033;
        public static final int rate_dialog_text_color=2131624042;
        public static final int setting_text=2131624049;
        public static final int terms_dark=2131624054;
        public static final int terms_light=2131624055;
        public static final int text_color_menu=2131624056;
    }
}
