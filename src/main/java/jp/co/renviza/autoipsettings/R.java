package jp.co.renviza.autoipsettings;

/**
 * 自動生成ファイル
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_menu_help=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int panel_background=0x7f020002;
    }
    public static final class id {
        public static final int help_version=0x7f060000;
        public static final int my_icon=0x7f060001;
        public static final int my_title=0x7f060002;
        public static final int mode_service_heckbox=0x7f060003;
        public static final int signal_icon=0x7f060008;
        public static final int ssid_name=0x7f060006;
        public static final int ssid_text=0x7f060005;
        public static final int wifiConfigList=0x7f060004;
        public static final int wifi_desc=0x7f060007;
    }
    public static final class layout {
        public static final int menu_help=0x7f030000;
        public static final int menu_help_white_title=0x7f030001;
        public static final int menu_settings=0x7f030002;
        public static final int wificonf_list=0x7f030003;
        public static final int wificonf_list_item=0x7f030004;
        public static final int wificonf_prefs=0x7f030005;
    }
    public static final class string {
        public static final int ENTR_IP_ADDRESS=0x7f04001a;
        public static final int ENTR_IP_DNS1=0x7f04001d;
        public static final int ENTR_IP_DNS2=0x7f04001e;
        public static final int ENTR_IP_GATEWAY=0x7f04001b;
        public static final int ENTR_IP_NETMASK=0x7f04001c;
        public static final int ENTR_IP_TYPE=0x7f040019;
        public static final int SSID=0x7f040018;
        public static final int TITLE_IP=0x7f040017;
        public static final int TITLE_PREFS=0x7f040016;
        public static final int WifiEnablingADialogButtonPos=0x7f04000a;
        public static final int WifiEnablingADialogMsg=0x7f040008;
        public static final int WifiEnablingADialogMsgAirPlane=0x7f040009;
        public static final int WifiEnablingADialogTitle=0x7f040007;
        public static final int WifiEnablingPDialogMessage=0x7f040006;
        public static final int WifiEnablingPDialogTitle=0x7f040005;
        public static final int app_name=0x7f040000;
        public static final int menu_exit=0x7f040023;
        public static final int menu_help=0x7f040022;
        public static final int menu_help_version=0x7f040024;
        public static final int menu_settings=0x7f040021;
        public static final int menu_settings_mode_service=0x7f040027;
        public static final int menu_settings_mode_service_off=0x7f040029;
        public static final int menu_settings_mode_service_on=0x7f040028;
        public static final int menu_settings_mode_title=0x7f040026;
        public static final int menu_settings_title=0x7f040025;
        public static final int wifi_config_list=0x7f04000b;
        public static final int wifi_enabling_button_no=0x7f040004;
        public static final int wifi_enabling_button_yes=0x7f040003;
        public static final int wifi_enabling_msg=0x7f040002;
        public static final int wifi_enabling_title=0x7f040001;
        public static final int wifi_profile_delchk_dialog_button_no=0x7f040015;
        public static final int wifi_profile_delchk_dialog_button_yes=0x7f040014;
        public static final int wifi_profile_delchk_dialog_title=0x7f040013;
        public static final int wifi_profile_dynamicip=0x7f04000d;
        public static final int wifi_profile_edit_button_cancel=0x7f040012;
        public static final int wifi_profile_edit_button_delete=0x7f040011;
        public static final int wifi_profile_edit_button_edit=0x7f040010;
        public static final int wifi_profile_input_error_ipaddr_button_yes=0x7f040020;
        public static final int wifi_profile_input_error_ipaddr_title=0x7f04001f;
        public static final int wifi_profile_reg_button_cancel=0x7f04000f;
        public static final int wifi_profile_reg_button_reg=0x7f04000e;
        public static final int wifi_profile_staticip=0x7f04000c;
    }
    public static final class style {
        public static final int CupcakeDialog=0x7f050003;
        public static final int Theme=0x7f050001;
        public static final int ThemeNoTitle=0x7f050000;
        public static final int Theme_Transparent=0x7f050002;
    }
}
