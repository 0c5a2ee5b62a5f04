package com.vellania.facehub;

/**
 * Wrapper class for all resource identifiers used in the application.
 * It groups constants by resource type.
 */
public final class R {

    private R() { }

    //region Nested classes for each resource type
    public static final class drawable {
        private drawable() { }

        public static int eye_128 = 2131165352;
        public static int eye_512 = 2131165353;
        public static int glossy_bike = 2131165355;
        public static int ic_settings_black_18dp = 2131165377;
        public static int side_nav_bar = 2131165462;

        public static int button_rounded = 2131165317;
        public static int about_icon = 2131165304;
        public static int search32 = 2131165461;
        public static int new_icon = 2131165444;
        public static int ic_spinner = 2131165380;
        public static int listview_border = 2131165384;

        public static int edittext_border = 2131165351;
        public static int textview_border = 2131165465;
        public static int spinner_border = 2131165463;
        public static int date_picker_border = 2131165344;
        public static int calendar_32 = 2131165318;
        public static int ic_user_tie_solid = 2131165381;
        public static int backward_solid = 2131165308;
        public static int ic_menu_camera = 2131165369;
        public static int arrow_alt_circle_right_solid = 2131165305;
        public static int ic_signal_cellular_alt_black_18dp = 2131165379;
        public static int ic_directions_run_black_18dp = 2131165362;
        public static int ic_credit_card_24px = 2131165361;

        public static int ic_launcher_background = 2131165364;
        public static int ic_launcher_foreground = 2131165365;
        public static int rotate_right = 2131165459;
        public static int route_solid = 2131165460;
        public static int forward_solid = 2131165354;
        public static int ic_sign_out_alt_solid   = 2131165378;

        public static int delete = 2131165345;
        public static int ic_vpn_key_black_18dp = 2131165382;
        public static int rotate_left = 2131165458;
        public static int ic_warning = 2131165383;
        public static int check_blank = 2131165319;
        public static int rectangle = 2131165457;
        public static int check_error = 2131165320;
        public static int check_mark = 2131165321;
        public static int ic_refresh_black_18dp = 2131165375;
        public static int custom_item_red = 2131165343;
        public static int custom_item_green = 2131165342;
        public static int custom_item_gray = 2131165341;

        public static int ic_menu_manage = 2131165370;
    }

    public static final class string {
        private string() { }

        public static int no_nfc = 2131820726;
        public static int error_server_not_response = 2131820610;
        public static int action_settings = 2131820571;
        public static int task_type_patrol = 2131820742;
        public static int task_type_vehicle_stats = 2131820743;
        public static int nfc_disabled = 2131820725;

        public static int nav_manage_schedule_vehicle = 2131820722;
        public static int navigation_drawer_open = 2131820724;
        public static int camera_status_normal = 2131820583;
        public static int task_type_bike_stats = 2131820740;
        public static int task_type_car_stats = 2131820741;
        public static int error = 2131820607;
        public static int camera_status_flicker = 2131820582;
        public static int nav_count_camera = 2131820718;
        public static int title_activity_main = 2131820744;
        public static int nav_header_subtitle = 2131820720;
        public static int camera_status_destroyed = 2131820581;
        public static int nav_header_desc = 2131820719;
        public static int task_type_asset_stats = 2131820739;
        public static int nav_header_title = 2131820721;
        public static int hello_blank_fragment = 2131820614;
        public static int app_name = 2131820573;
        public static int camera_status_other = 2131820584;

        public static int title_activity_screen06 = 2131820746;
        public static int navigation_drawer_close = 2131820723;
        public static int title_activity_screen04 = 2131820745;
    }

    public static final class dimen {
        private dimen() { }

        public static int fab_margin = 2131099796;
        public static int activity_horizontal_margin = 2131099731;
        public static int activity_vertical_margin = 2131099732;
        public static int nav_header_vertical_spacing = 2131100427;
        public static int nav_header_height = 2131100426;

        public static int EditText_text_size = 2131099648;
        public static int TextView_text_size = 2131099649;
    }

    public static final class color {
        private color() { }

        public static int TextView_black = 2131034113;
        public static int colorPrimaryDark = 2131034163;
        public static int TextView_text_color = 2131034114;
        public static int colorAccent = 2131034161;
        public static int colorPrimary = 2131034162;

        public static int EditText_text_color = 2131034112;
        public static int black = 2131034148;
        public static int white = 2131034898;
    }

    public static final class style {

        public static int Theme_FaceHub = 2131886636;
        public static int AppTheme = 2131886091;
        public static int AppTheme_NoActionBar = 2131886093;
        public static int Base_Theme_FaceHub = 2131886173;
        public static int AppTheme_AppBarOverlay = 2131886092;
        public static int AppTheme_PopupOverlay = 2131886094;

        private style() { }
    }

    public static final class layout {
        private layout() { }

        public static int image_item = 2131427376;
        public static int list_item_with_icon = 2131427379;
        public static int nav_header_screen = 2131427432;
        public static int subscreen08_add_route = 2131427466;
        public static int screen04_left_menu = 2131427448;
        public static int asset_type_item = 2131427357;
        public static int screen15_activity_unsent = 2131427460;
        public static int list_item_card = 2131427378;
        public static int person_item = 2131427440;
        public static int screen08_routes = 2131427453;
        public static int list_item_bike = 2131427377;
        public static int screen12_connect_printer = 2131427457;
        public static int listview_big_font_size = 2131427380;
        public static int custom_listview = 2131427360;

        public static int screen14_check_network = 2131427459;
        public static int popup_image_option = 2131427442;
        public static int popup_listview = 2131427443;
        public static int screen02_add_card = 2131427445;
        public static int barcode_capture = 2131427358;
        public static int screen_splash = 2131427462;
        public static int screen11_patrols = 2131427456;
        public static int screen01_login = 2131427444;
        public static int screen05_checkin = 2131427450;
        public static int screen09_select_route = 2131427454;
        public static int screen04_content = 2131427447;
        public static int screen04_top_bar = 2131427449;
        public static int screen16_logout_actitivy = 2131427461;
        public static int appear_item = 2131427356;

        public static int screen13_settings = 2131427458;
        public static int patrol_item = 2131427439;
        public static int popup_07_person_info = 2131427441;
        public static int screen06_appears = 2131427451;
        public static int screen07_persons = 2131427452;
        public static int screen10_go_patrol = 2131427455;
        public static int screen03_change_password = 2131427446;
        public static int tag_text = 2131427469;
        public static int tag_viewer = 2131427470;
        public static int tag_divider = 2131427468;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class menu {
        private menu() { }

        public static int left_menu = 2131558400;
    }

    public static final class raw {
        private raw() { }

        public static int sound26 = 2131755008;
    }

    public static final class id {

        private id() { }

        public static int nav2_AddCard = 2131231094;
        public static int lstRoute = 2131231025;
        public static int lblTitle = 2131231007;
        public static int lbl_connection = 2131231010;
        public static int lblRouteName = 2131231005;
        public static int lvSession = 2131231030;
        public static int toolbar = 2131231278;
        public static int imgLast = 2131230974;
        public static int lstNetwork = 2131231024;
        public static int txtSearch = 2131231300;
        public static int textView6 = 2131231262;
        public static int textView4 = 2131231261;
        public static int nav7_person = 2131231097;
        public static int text = 2131231252;
        public static int imgIcon = 2131230973;
        public static int listCheckPoint = 2131231020;
        public static int constraintLayout = 2131230869;

        public static int subscreen_07 = 2131231232;

        public static int tag_viewer_text = 2131231250;
        public static int texture = 2131231272;
        public static int lblUnsent =  2131231008;
        public static int scrollViewPopupOption =  2131231180;
        public static int cbBuilding = 2131230847;
        public static int nav_logout = 2131231099;
        public static int imageView2 = 2131230972;
        public static int nav3_changePassword = 2131231095;
        public static int drawer_layout = 2131230912;
        public static int nav8_routes = 2131231098;
        public static int lvUnsent = 2131231031;
        public static int lblCheckpoints = 2131230991;
        public static int listview_background_shape = 2131231023;
        public static int lblDuration = 2131230994;
        public static int txtFromDate = 2131231293;
        public static int list = 2131231019;
        public static int lblEmail = 2131230995;

        public static int btnInfo = 2131230829;
        public static int lblLevel = 2131230999;
        public static int swiperefresh = 2131231234;
        public static int groupOrder = 2131230951;
        public static int txtTitle =  2131231303;
        public static int lblBuildingName = 2131230989;

        public static int grp_tasks = 2131230957;
        public static int nav_view = 2131231101;
        public static int btnUpdateRoute =  2131230838;
        public static int textView1 = 2131231260;
        public static int lblFullName = 2131230996;
        public static int txtUserName = 2131231305;
        public static int groupTicket = 2131230952;
        public static int btnLogin = 2131230830;
        public static int view = 2131231312;

        public static int lblAssetType = 2131230988;
        public static int rdOldest = 2131231161;
        public static int nav6_appears = 2131231096;
        public static int lblPrinter = 2131231004;

        public static int lblAddress = 2131230987;
        public static int lblGroup = 2131230997;
        public static int btn_rotate_left = 2131230840;

        public static int preview = 2131231155;

        public static int textView = 2131231259;

        public static int lblVersion = 2131231009;
        public static int btnPrintTest = 2131230834;

        public static int lblCount = 2131230992;
        public static int lvInPopup =  2131231029;

        public static int rdNewest = 2131231160;
        public static int grp2 = 2131230956;
        public static int txtPassword = 2131231299;
        public static int btnSettings =  2131230837;
        public static int btnCheckIn =  2131230823;
        public static int txtNum =  2131231298;

        public static int btnCheckOut =  2131230824;
        public static int lblMessage =  2131231000;
        public static int lblInfo =  2131230998;

        public static int nav14_checkNetwork =  2131231093;
        public static int btnClear =  2131230825;
        public static int btn_rotate_right =  2131230841;
        public static int lvCard =  2131231026;

        public static int switch_showPatrol =  2131231236;
        public static int lblCardID =  2131230990;
        public static int line8 =  2131231017;
        public static int btnNext =  2131230831;
        public static int lblStatus =  2131231006;

        public static int btnPrev =   2131230833;
        public static int btnFinish =  2131230828;
        public static int line1 =  2131231015;
        public static int btn_delete =  2131230839;
        public static int lblDate =  2131230993;

        public static int switch_showCheckin =  2131231235;
        public static int lblPercent =  2131231001;
        public static int nav_settings =  2131231100;
        public static int lblPersonID =  2131231002;

        public static int txtName =  2131231295;
        public static int btnSearch =  2131230836;
        public static int btnAdd =  2131230820;
        public static int btnSave =  2131230835;
        public static int txtCardID =   2131231291;
        public static int txtItem =   2131231294;
        public static int txtTime =   2131231302;

        public static int imageView =   2131230971;
        public static int topLayout =   2131231280;
        public static int lvCheckPoint =   2131231027;

        public static int btnPatrol =   2131230832;
        public static int txtCardNumber =   2131231292;
        public static int nav11_patrols =   2131231092;
        public static int btnDeput =   2131230827;

        public static int btnChange =   2131230822;
        public static int txtToDate = 2131231304;

        public static int lvDevice = 2131231028;
        public static int btnDeleteRoute = 2131230826;

        public static int txtNewPassword2 = 2131231297;
        public static int lblPhoneID = 2131231003;

        public static int btnAddRoute = 2131230821;
        public static int txtNewPassword = 2131231296;
        public static int txtServerAddress = 2131231301;

    }
}
