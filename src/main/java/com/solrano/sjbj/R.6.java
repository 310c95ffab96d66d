package com.solrano.sjbj;

public final class R {
    public static final class style {

        public static final int AppBaseTheme = 0x7f080000;

        public static final int AppTheme = 0x7f080001;

        public static final int ace_detail_comment_date_text_style = 0x7f080004;

        public static final int ace_detail_item_date_text_style = 0x7f080005;

        public static final int ace_head_ridbtn_style = 0x7f080002;

        public static final int ace_horizontal_line_style = 0x7f080003;

        /**
         * 添加关注
         */
        public static final int poat_add_att_style = 0x7f080006;

        public static final int poat_add_att_rideobtn_style = 0x7f080069;

        public static final int allscreendialog = 0x7f080013;

        public static final int allscreendialog3333 = 0x7f080014;

        public static final int ace_post_update_progress_style = 0x7f08000e;

        public static final int ace_post_edit_content_style = 0x7f080009;

        public static final int ace_sjgs_update_progress_style = 0x7f08007f;

        public static final int ace_post_edit_title_style = 0x7f080008;

        /**
         * 论坛列表内容文字样式
         */
        public static final int ace_item_title_text_style = 0x7f08001d;

        /**
         * 论坛列表人名
         */
        public static final int ace_item_title_text_style_nick = 0x7f08005b;

        public static final int ace_item_content_number_style = 0x7f08001e;

        public static final int ace_item_content_number_style_name = 0x7f08005c;

        public static final int ace_post_detail_text_style = 0x7f080063;

        public static final int ace_post_detail_comment_text_style = 0x7f080064;

        public static final int ace_edit_post_content_tip = 0x7f080065;

        public static final int ace_edit_post_content_text_style = 0x7f080066;

        /**
         * jumped文字
         */
        public static final int ace_post_jumped_btn_syle = 0x7f080067;

        /**
         * vote
         */
        public static final int ace_post_vote_text_syle = 0x7f080068;

        /**
         * 发表论坛
         */
        public static final int ace_edit_style = 0x7f08005d;

        /**
         * 规划悬赏text适配样式
         */
        public static final int ace_mark_bounty_text_style = 0x7f080061;

        /**
         * 发表评论布局
         */
        public static final int ace_edit_post_comment_style = 0x7f08000b;

        public static final int community_stwitch_text_style = 0x7f080052;

        public static final int chat_head_imgbtn_style = 0x7f080019;

        public static final int chat_vertical_line_style = 0x7f08001a;

        public static final int chat_head_shadow_style = 0x7f08001b;

        public static final int dialog = 0x7f080012;

        public static final int view_style = 0x7f08000f;

        public static final int phone_post_big_edit_style = 0x7f080072;

        public static final int friend_customer_dialog_title_text_style = 0x7f08000a;

        public static final int friend_customer_dialog_btn_style = 0x7f08000c;

        public static final int friend_customer_dialog_main_text_style = 0x7f08000d;

        public static final int view_line_style = 0x7f080056;

        public static final int long_bt_style = 0x7f080018;

        public static final int normal_list_veiw_style = 0x7f080017;

        public static final int message_title_text_style_yy = 0x7f080016;

        public static final int text_white_yy = 0x7f08001f;

        public static final int text_white = 0x7f080022;

        public static final int text = 0x7f080020;

        public static final int head_text = 0x7f080021;

        public static final int normal_lly_style = 0x7f080033;

        public static final int edit_text_ico_right_delete_front = 0x7f080035;

        public static final int edit_text_style = 0x7f080034;

        public static final int normal_text_style = 0x7f080039;

        public static final int check_box_style = 0x7f080038;

        public static final int phone_ace_item_only_home_usename_style = 0x7f08007a;

        public static final int phone_ace_item_only_home_time_style = 0x7f08007c;

        public static final int phone_ace_mine_btn_style = 0x7f08006f;

        public static final int phone_ace_item_only_home_usename_style_home = 0x7f08007b;

        /**
         * 登录注册
         */
        public static final int solrano_login_title_text_style = 0x7f08003a;

        public static final int login_special_color_text_style = 0x7f08003c;

        public static final int solrano_login_login_btn_style = 0x7f08003e;

        public static final int solrano_login_date_layout_style = 0x7f08003f;

        public static final int solrano_login_date_title_style = 0x7f080040;

        public static final int message_title_text_style = 0x7f080031;

        public static final int normal_item_lly_style = 0x7f08001c;

        public static final int solrano_message_head_layout_style = 0x7f080011;

        public static final int message_pic_size = 0x7f080048;

        public static final int ptr_sub_header_text_style = 0x7f08002e;

        public static final int mssage_unread_num_text_style = 0x7f080049;

        public static final int mssage_user_name_text_style = 0x7f08004a;

        public static final int solrano_webview_head_layout_style = 0x7f080030;

        public static final int mssage_user_id_text_style = 0x7f08004b;

        public static final int popuStyle = 0x7f08004c;

        public static final int posting_et_style = 0x7f080055;

        public static final int community_text_message_number_style = 0x7f080053;

        public static final int ptr_header_text_style = 0x7f08002d;

        public static final int view_set_up_line_style = 0x7f08006e;

        public static final int tips_vertical_line_style = 0x7f08002c;

        public static final int nowlan_dialog_style = 0x7f080028;

        public static final int nowlan_dialog_style_2 = 0x7f080029;

        public static final int anim_from_right = 0x7f08002a;

        public static final int title_sencond_head_style = 0x7f080023;

        public static final int phone_ace_more_text_style = 0x7f080075;

        public static final int phone_ace_score_text_style = 0x7f080073;

        public static final int ace_detail_number_text_style = 0x7f080062;

        public static final int phone_ace_more_menu_text_style = 0x7f080077;

        public static final int ace_item_pic_style = 0x7f080060;

        public static final int post_normal_text_style = 0x7f080007;

        public static final int resources_reward_text_style = 0x7f08007e;

        public static final int phone_set_up_item_style = 0x7f08006a;

        public static final int phone_set_up_tips_item_text_style = 0x7f08006b;

        public static final int phone_ace_reply_floor_layout = 0x7f08007d;

        public static final int my_line_vectile = 0x7f080080;

        public static final int MessageTitle = 0x7f080046;

        public static final int ProgressBar_green = 0x7f080025;

        public static final int ProgressBar_orange = 0x7f080024;

        public static final int Theme_CustomDialog = 0x7f080032;

        public static final int bottom_btn_layout_style = 0x7f08005e;

        public static final int bottom_btn_textview_style = 0x7f08005f;

        public static final int chat_message_head_img_style = 0x7f08005a;

        public static final int flea_item_content_number_style = 0x7f080079;

        public static final int gift_ibtn_show_web_style = 0x7f08002f;

        public static final int solrano_ace_head_layout_style = 0x7f080059;

        public static final int solrano_tips_text_style = 0x7f08002b;

        public static final int login_ico_delete_user_remember = 0x7f080036;

        public static final int login_registerover_btn_style = 0x7f08003b;

        public static final int login_use_agreement_text_style = 0x7f08003d;

        public static final int login_use_other_way_btn_style = 0x7f080041;

        public static final int login_user_name = 0x7f080037;

        public static final int market_goods_type_style = 0x7f080057;

        public static final int meitu_my_black_dialog_layout_style = 0x7f080042;

        public static final int message_detail_date_style = 0x7f08004d;

        public static final int message_detaile_pic_style = 0x7f08004e;

        public static final int message_item_send_name_style = 0x7f08004f;

        public static final int message_jumped_btn_style = 0x7f080051;

        public static final int message_photo_style = 0x7f080050;

        public static final int message_public_head_button_style = 0x7f080045;

        public static final int message_public_head_text_style = 0x7f080044;

        public static final int mine_btn_layout_style = 0x7f080058;

        public static final int mssage_list_item_style = 0x7f080047;

        public static final int phone_ace_item_more_style = 0x7f080026;

        public static final int phone_ace_item_more_text_style = 0x7f080027;

        public static final int phone_ace_more_layou_style = 0x7f080074;

        public static final int phone_ace_more_menu_line_style = 0x7f080078;

        public static final int phone_ace_more_menu_style = 0x7f080076;

        public static final int phone_ace_set_up_chk_style = 0x7f08006d;

        public static final int phone_ace_set_up_tips_layout_style = 0x7f08006c;

        public static final int popwin_anim_style = 0x7f080010;

        public static final int post_chose_type_layout_style = 0x7f080071;

        public static final int post_chose_type_style = 0x7f080070;

        public static final int posting_et_style_son = 0x7f080054;

        public static final int tips_bt_two_style = 0x7f080015;

        public static final int updating_version_dialog_style = 0x7f080043;
    }

    public static final class styleable {

        public static final int[] PullToRefresh ={0x7f010000, 0x7f010001, 0x7f010002,
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013 };

        public static final int PullToRefresh_ptrAdapterViewBackground = 17;

        public static final int PullToRefresh_ptrAnimationStyle = 13;

        public static final int PullToRefresh_ptrDrawable = 6;

        public static final int PullToRefresh_ptrDrawableBottom = 19;

        public static final int PullToRefresh_ptrDrawableEnd = 9;

        public static final int PullToRefresh_ptrDrawableStart = 8;

        public static final int PullToRefresh_ptrDrawableTop = 18;

        public static final int PullToRefresh_ptrHeaderBackground = 1;

        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

        public static final int PullToRefresh_ptrHeaderTextAppearance = 11;

        public static final int PullToRefresh_ptrHeaderTextColor = 2;

        public static final int PullToRefresh_ptrListViewExtrasEnabled = 15;

        public static final int PullToRefresh_ptrMode = 4;

        public static final int PullToRefresh_ptrOverScroll = 10;

        public static final int PullToRefresh_ptrPullToRefreshDrawable = 7;

        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 16;

        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 14;

        public static final int PullToRefresh_ptrShowIndicator = 5;

        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 12;

    }

}
