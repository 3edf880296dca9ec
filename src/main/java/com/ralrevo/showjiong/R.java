package com.ralrevo.showjiong;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int listbg=0x7f040000;
    }
    public static final class drawable {
        public static final int bkg_bottom=0x7f020000;
        public static final int bkg_loading=0x7f020001;
        public static final int btn_deliver=0x7f020002;
        public static final int btn_register=0x7f020003;
        public static final int deliver_down=0x7f020004;
        public static final int deliver_norm=0x7f020005;
        public static final int home_down=0x7f020006;
        public static final int home_norm=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int list_item_grad=0x7f020009;
        public static final int listview_bg=0x7f02000a;
        public static final int login_bottom=0x7f02000b;
        public static final int login_btn=0x7f02000c;
        public static final int login_head=0x7f02000d;
        public static final int main_head=0x7f02000e;
        public static final int mark_down=0x7f02000f;
        public static final int mark_norm=0x7f020010;
        public static final int more_about=0x7f020011;
        public static final int more_down=0x7f020012;
        public static final int more_help=0x7f020013;
        public static final int more_logout=0x7f020014;
        public static final int more_norm=0x7f020015;
        public static final int pagenumbkg_unselected=0x7f020016;
        public static final int pic_dragdown=0x7f020017;
        public static final int portrait=0x7f020018;
        public static final int remark_num=0x7f020019;
        public static final int remark_spliter1=0x7f02001a;
        public static final int remark_spliter2=0x7f02001b;
        public static final int top_down=0x7f02001c;
        public static final int top_norm=0x7f02001d;
    }
    public static final class id {
        public static final int edtContent=0x7f060013;
        public static final int edtEmail=0x7f060047;
        public static final int edtPassword=0x7f060038;
        public static final int edtRePassword=0x7f060046;
        public static final int edtTitle=0x7f06001e;
        public static final int edtUserName=0x7f060039;
        public static final int fl_framework=0x7f060045;
        public static final int frameLayout1=0x7f060026;
        public static final int frameLayout2=0x7f060028;
        public static final int frameLayout3=0x7f06002a;
        public static final int frameLayout4=0x7f06002c;
        public static final int frameLayout5=0x7f06002e;
        public static final int gifContent=0x7f06000b;
        public static final int imageView1=0x7f060019;
        public static final int imageView2=0x7f060037;
        public static final int imageView3=0x7f06003a;
        public static final int imageView4=0x7f06003c;
        public static final int ivAbout=0x7f060033;
        public static final int ivContent=0x7f06000a;
        public static final int ivDeliver=0x7f060015;
        public static final int ivHelp=0x7f060034;
        public static final int ivHome=0x7f060044;
        public static final int ivLogout=0x7f060032;
        public static final int ivMark=0x7f060042;
        public static final int ivMore=0x7f060043;
        public static final int ivTop=0x7f060041;
        public static final int ivUser=0x7f060003;
        public static final int linearLayout1=0x7f060001;
        public static final int linearLayout2=0x7f06001a;
        public static final int linearLayout3=0x7f060008;
        public static final int linearLayout4=0x7f06000c;
        public static final int linearLayout5=0x7f06000e;
        public static final int linearLayout6=0x7f060011;
        public static final int linearLayout7=0x7f060014;
        public static final int linearLayout8=0x7f060016;
        public static final int llContentParent=0x7f060006;
        public static final int ll_Bottom=0x7f060021;
        public static final int ll_ListViewItem=0x7f060002;
        public static final int ll_Top=0x7f060018;
        public static final int lstRemark=0x7f060017;
        public static final int lv_Content=0x7f060024;
        public static final int relativeLayout1=0x7f060035;
        public static final int relativeLayout2=0x7f060025;
        public static final int rl_deliver=0x7f06001d;
        public static final int rl_list=0x7f060023;
        public static final int rl_more=0x7f060031;
        public static final int scrollView1=0x7f060000;
        public static final int spMark=0x7f06001f;
        public static final int tableMarks=0x7f060030;
        public static final int textView1=0x7f06000d;
        public static final int textView2=0x7f06000f;
        public static final int textView3=0x7f060020;
        public static final int textView4=0x7f060012;
        public static final int textView5=0x7f06003e;
        public static final int textView7=0x7f060040;
        public static final int tvContent=0x7f060009;
        public static final int tvDirectIn=0x7f06003f;
        public static final int tvFloor=0x7f060048;
        public static final int tvLogin=0x7f06003d;
        public static final int tvPageIndex1=0x7f060027;
        public static final int tvPageIndex2=0x7f060029;
        public static final int tvPageIndex3=0x7f06002b;
        public static final int tvPageIndex4=0x7f06002d;
        public static final int tvPageIndex5=0x7f06002f;
        public static final int tvPubTime=0x7f060005;
        public static final int tvRefresh=0x7f06001b;
        public static final int tvRegister=0x7f06003b;
        public static final int tvRemarkNum=0x7f060036;
        public static final int tvRemarkTime=0x7f060049;
        public static final int tvRemarkUserName=0x7f060010;
        public static final int tvTitle=0x7f060007;
        public static final int tvUserName=0x7f060004;
        public static final int tv_Help=0x7f060022;
        public static final int txtHello=0x7f06001c;
    }
    public static final class layout {
        public static final int fw_archive_remark=0x7f030000;
        public static final int fw_archive_top=0x7f030001;
        public static final int fw_deliver=0x7f030002;
        public static final int fw_help_text=0x7f030003;
        public static final int fw_list=0x7f030004;
        public static final int fw_list_mark=0x7f030005;
        public static final int fw_mark=0x7f030006;
        public static final int fw_mark_tr=0x7f030007;
        public static final int fw_mark_tv1=0x7f030008;
        public static final int fw_mark_tv2=0x7f030009;
        public static final int fw_more=0x7f03000a;
        public static final int listview_item=0x7f03000b;
        public static final int loading=0x7f03000c;
        public static final int login=0x7f03000d;
        public static final int main=0x7f03000e;
        public static final int register=0x7f03000f;
        public static final int remark_item=0x7f030010;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
