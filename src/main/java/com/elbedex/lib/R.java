package com.elbedex.lib;

public final class R {
    public static final class array {
        public static final int pref_ui_fontsize_values=0x7f070000;
    }
    public static final class dimen {
        /**  Default screen margins, per the Android Design guidelines. 

         Example customization of dimensions originally defined in res/values/dimens.xml
         (such as screen margins) for screens with more than 820dp of available width. This
         would include 7" and 10" devices in landscape (~960dp and ~1280dp respectively).
    
         */
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int arrow=0x7f020000;
        public static final int back2=0x7f020001;
        public static final int border=0x7f020002;
        public static final int button=0x7f020003;
        public static final int button2=0x7f020004;
        public static final int button_back=0x7f020005;
        public static final int button_back2=0x7f020006;
        public static final int button_butterfly=0x7f020007;
        public static final int button_silver=0x7f020008;
        public static final int empty=0x7f020009;
        public static final int ic_action_discard=0x7f02000a;
        public static final int ic_action_new=0x7f02000b;
        public static final int ic_action_person=0x7f02000c;
        public static final int ic_action_refresh=0x7f02000d;
        public static final int ic_action_send_now=0x7f02000e;
        public static final int ic_action_share=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
        public static final int image_add=0x7f020011;
        public static final int lead=0x7f020012;
        public static final int loading_icon=0x7f020013;
        public static final int login=0x7f020014;
        public static final int logout=0x7f020015;
        public static final int menu=0x7f020016;
        public static final int plus=0x7f020017;
        public static final int silver_button=0x7f020018;
        public static final int small_bullet=0x7f020019;
        public static final int small_hot=0x7f02001a;
        public static final int small_jing=0x7f02001b;
        public static final int small_new=0x7f02001c;
    }
    public static final class id {
        public static final int action_discard=0x7f0a0028;
        public static final int action_forgot_password=0x7f0a0029;
        public static final int action_login=0x7f0a002d;
        public static final int action_logout=0x7f0a002f;
        public static final int action_new=0x7f0a002c;
        public static final int action_refresh=0x7f0a002b;
        public static final int action_settings=0x7f0a0027;
        public static final int action_share=0x7f0a002a;
        public static final int button1=0x7f0a0023;
        public static final int buttonSubmit=0x7f0a001d;
        public static final int checkBox1=0x7f0a0026;
        public static final int editSubject=0x7f0a0016;
        public static final int firstpage=0x7f0a000c;
        public static final int imageAdd=0x7f0a001c;
        public static final int imageLayout=0x7f0a001b;
        public static final int imageScroll=0x7f0a001a;
        public static final int lastpage=0x7f0a0011;
        public static final int layoutForum=0x7f0a0012;
        public static final int layoutMessage=0x7f0a0017;
        public static final int layoutSubject=0x7f0a0015;
        public static final int login=0x7f0a0009;
        public static final int login_form=0x7f0a0006;
        public static final int login_status=0x7f0a0004;
        public static final int login_status_message=0x7f0a0005;
        public static final int login_username=0x7f0a002e;
        public static final int myImage=0x7f0a0003;
        public static final int myWebView=0x7f0a000b;
        public static final int mylayout=0x7f0a0001;
        public static final int myscroll=0x7f0a0000;
        public static final int nextpage=0x7f0a0010;
        public static final int pageno=0x7f0a000f;
        public static final int password=0x7f0a0008;
        public static final int pmMessage=0x7f0a0019;
        public static final int pmSubject=0x7f0a0021;
        public static final int pmUsername=0x7f0a001f;
        public static final int prevpage=0x7f0a000d;
        public static final int sign_in_button=0x7f0a000a;
        public static final int spinnerForum=0x7f0a0014;
        public static final int spinnerPage=0x7f0a000e;
        public static final int tableRow1=0x7f0a0025;
        public static final int textForum=0x7f0a0013;
        public static final int textMessage=0x7f0a0018;
        public static final int textPageNo=0x7f0a001e;
        public static final int textSubject=0x7f0a0002;
        public static final int textView2=0x7f0a0020;
        public static final int textView3=0x7f0a0022;
        public static final int toggleButton1=0x7f0a0024;
        public static final int username=0x7f0a0007;
    }
    public static final class layout {
        public static final int activity_click=0x7f030000;
        public static final int activity_image=0x7f030001;
        public static final int activity_login=0x7f030002;
        public static final int activity_web=0x7f030004;
        public static final int page=0x7f030005;
        public static final int post=0x7f030006;
        public static final int post_image=0x7f030007;
        public static final int post_pm=0x7f030008;
        public static final int post_simple=0x7f030009;
        public static final int test=0x7f03000a;
    }
    public static final class menu {
        public static final int click=0x7f090000;
        public static final int image=0x7f090001;
        public static final int login=0x7f090002;
        public static final int user=0x7f090004;
        public static final int web=0x7f090005;
    }
    public static final class string {
        public static final int action_discard=0x7f060009;
        public static final int action_forgot_password=0x7f06001e;
        public static final int action_login=0x7f060007;
        public static final int action_logout=0x7f060008;
        public static final int action_new=0x7f060006;
        public static final int action_refresh=0x7f060005;
        public static final int action_settings=0x7f060001;
        public static final int action_share=0x7f06000a;
        public static final int action_sign_in_register=0x7f06001c;
        public static final int action_sign_in_short=0x7f06001d;
        public static final int app_name=0x7f060000;
        public static final int error_field_required=0x7f060024;
        public static final int error_incorrect_password=0x7f060023;
        public static final int error_incorrect_username=0x7f060020;
        public static final int error_invalid_email=0x7f060021;
        public static final int error_invalid_password=0x7f060022;
        public static final int field_empty=0x7f060011;
        public static final int field_tooshort=0x7f060012;
        public static final int form_forum=0x7f06000b;
        public static final int form_image=0x7f06000f;
        public static final int form_message=0x7f06000e;
        public static final int form_subject=0x7f06000d;
        public static final int form_submit=0x7f060010;
        public static final int form_username=0x7f06000c;
        public static final int input_again=0x7f060013;
        public static final int login_progress_signing_in=0x7f06001f;
        public static final int page_first=0x7f060014;
        public static final int page_last=0x7f060015;
        public static final int page_next=0x7f060017;
        public static final int page_no=0x7f060018;
        public static final int page_prev=0x7f060016;
        public static final int pref_header_general=0x7f060026;
        public static final int pref_header_notifications=0x7f06002c;
        public static final int pref_header_ui=0x7f060027;
        public static final int pref_ringtone_silent=0x7f060030;
        public static final int pref_title_new_message_notifications=0x7f06002d;
        public static final int pref_title_new_quote_notifications=0x7f06002e;
        public static final int pref_title_ringtone=0x7f06002f;
        public static final int pref_title_vibrate=0x7f060031;
        public static final int pref_ui_content_fontsize=0x7f06002a;
        public static final int pref_ui_label_fontsize=0x7f06002b;
        public static final int pref_ui_menu_fontsize=0x7f060029;
        public static final int pref_ui_title_fontsize=0x7f060028;
        public static final int prompt_password=0x7f06001b;
        public static final int prompt_username=0x7f06001a;
        public static final int title_activity_click=0x7f060002;
        public static final int title_activity_image=0x7f060004;
        public static final int title_activity_login=0x7f060019;
        public static final int title_activity_settings=0x7f060025;
        public static final int title_activity_web=0x7f060003;
    }
    public static final class style {
        /** 
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    

        Application theme for API 11+. This theme completely replaces
        AppBaseTheme from res/values/styles.xml on API 11+ devices.
    
    */
        public static final int AppBaseTheme=0x7f080000;
        /** 
            Application theme.
            All customizations that are NOT specific to a particular API-level can go here.
        
 */
        public static final int AppTheme=0x7f080001;
        public static final int LoginFormContainer=0x7f080002;
    }
    public static final class xml {
        public static final int pref_general=0x7f040000;
        public static final int pref_headers=0x7f040001;
        public static final int pref_notification=0x7f040002;
        public static final int pref_ui=0x7f040003;
    }
}
