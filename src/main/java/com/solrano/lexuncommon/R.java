package com.solrano.lexuncommon;

public final class R {
	public static final class drawable {
		public static final int a_next=0x7f020000;
		public static final int a_next_02=0x7f020001;
		public static final int a_next_list=0x7f020002;
		public static final int a_on_01=0x7f020003;
		public static final int a_on_02=0x7f020004;
		public static final int a_on_list=0x7f020005;
		public static final int background=0x7f02003a;
		public static final int bg_button_down=0x7f02003c;
		public static final int bg_button_h=0x7f02003d;
		public static final int bg_button_h1=0x7f02003e;
		public static final int bg_button_h2=0x7f02003f;
		public static final int bg_button_h3=0x7f020040;
		public static final int bg_button_j=0x7f020041;
		public static final int bg_button_j1=0x7f020042;
		public static final int bg_button_j2=0x7f020043;
		public static final int bg_button_k=0x7f020044;
		public static final int bg_button_k1=0x7f020045;
		public static final int bg_button_k2=0x7f020046;
		public static final int bg_button_l=0x7f020047;
		public static final int bg_button_l1=0x7f020048;
		public static final int bg_button_l2=0x7f020049;
		public static final int bg_img_ad=0x7f02004a;
		public static final int bg_item_default=0x7f02004b;
		public static final int bg_item_selecte=0x7f02004c;
		public static final int bg_list_button=0x7f02004e;
		public static final int bg_titlebar=0x7f020052;
		public static final int btn_close=0x7f020076;
		public static final int btn_close1=0x7f020077;
		public static final int btn_close2=0x7f020078;
		public static final int dialog_bottom=0x7f0200e0;
		public static final int dialog_icon=0x7f0200e1;
		public static final int dialog_top=0x7f0200e2;
		public static final int doc=0x7f0200e3;
		public static final int down_group_close=0x7f0200eb;
		public static final int down_group_expand=0x7f0200ec;
		public static final int down_group_finish=0x7f0200ed;
		public static final int down_group_ing=0x7f0200ee;
		public static final int down_progess=0x7f0200ef;
		public static final int down_state_error=0x7f0200f0;
		public static final int down_state_finish=0x7f0200f1;
		public static final int down_state_ing=0x7f0200f2;
		public static final int down_state_stop=0x7f0200f3;
		public static final int ic_launcher=0x7f0201ae;
		public static final int list_group_bg=0x7f020200;
		public static final int list_group_bg1=0x7f020201;
		public static final int list_group_bg2=0x7f020202;
		public static final int pic_default=0x7f0202ae;
		public static final int rating_a_select=0x7f0202df;
		public static final int rating_a_unselect=0x7f0202e0;
		public static final int title_back=0x7f0202fa;
	}
	public static final class id {
		public static final int progress=0x7f0a01ec;
		public static final int text1=0x7f0a01eb;
		public static final int text_title=0x7f0a01ea;
	}
	public static final class layout {
		public static final int down_notify=0x7f030018;
	}
	public static final class string {
		public static final int app_name=0x7f070000;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f080000;
		public static final int AppTheme=0x7f080001;
	}
}
