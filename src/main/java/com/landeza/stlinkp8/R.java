package com.landeza.stlinkp8;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int circleCrop = 0x7f010005;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
    }

    public static final class color {
        public static final int back1 = 0x7f080000;
        public static final int back2 = 0x7f080001;
        public static final int backHeader = 0x7f080002;
        public static final int black_overlay = 0x7f080003;
        public static final int colorAccent = 0x7f080004;
        public static final int colorActionTitle = 0x7f080005;
        public static final int colorDialogBorder = 0x7f080006;
        public static final int colorPrimary = 0x7f080007;
        public static final int colorPrimaryDark = 0x7f080008;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
        public static final int select_cpu_horizontal_margin = 0x7f070002;
        public static final int select_cpu_vertical_margin = 0x7f070003;
    }

    public static final class drawable {
        public static final int adapteroff = 0x7f020000;
        public static final int adapteron = 0x7f020001;
        public static final int button_save = 0x7f020002;
        public static final int button_start = 0x7f020003;
        public static final int button_stop = 0x7f020004;
        public static final int dialog_back = 0x7f020005;
        public static final int dialog_title_back = 0x7f020006;
        public static final int file = 0x7f020007;
        public static final int folder = 0x7f020008;
        public static final int save = 0x7f020009;
        public static final int save_disabled = 0x7f02000a;
        public static final int start = 0x7f02000b;
        public static final int start_disabled = 0x7f02000c;
        public static final int stlinkoff = 0x7f02000d;
        public static final int stlinkon = 0x7f02000e;
        public static final int stop = 0x7f02000f;
        public static final int stop_disabled = 0x7f020010;
        public static final int sym_keyboard_allleft = 0x7f020011;
        public static final int sym_keyboard_allright = 0x7f020012;
        public static final int sym_keyboard_delete = 0x7f020013;
        public static final int sym_keyboard_done = 0x7f020014;
        public static final int sym_keyboard_left = 0x7f020015;
        public static final int sym_keyboard_return = 0x7f020016;
        public static final int sym_keyboard_right = 0x7f020017;
    }

    public static final class id {
        public static final int adView = 0x7f09004f;
        public static final int adjust_height = 0x7f090003;
        public static final int adjust_width = 0x7f090004;
        public static final int adsBlock = 0x7f090037;
        public static final int btApply = 0x7f090015;
        public static final int btCancel = 0x7f090012;
        public static final int btCheckAll = 0x7f090047;
        public static final int btCheckStLink = 0x7f090026;
        public static final int btClose = 0x7f09000b;
        public static final int btMakePurchase = 0x7f090013;
        public static final int btOk = 0x7f090024;
        public static final int btSelectCpu = 0x7f090029;
        public static final int btSelectFile = 0x7f090018;
        public static final int btSend = 0x7f09002f;
        public static final int btUncheckAll = 0x7f090048;
        public static final int btWriteFlashSettings = 0x7f090030;
        public static final int cbAfmBit = 0x7f09005c;
        public static final int cbConfig = 0x7f090051;
        public static final int cbEraseNeededPages = 0x7f090032;
        public static final int cbIsFullMemory = 0x7f09001b;
        public static final int edAddressFrom = 0x7f09001f;
        public static final int edAddressTo = 0x7f090020;
        public static final int edFilePath = 0x7f090019;
        public static final int edTrap = 0x7f09003a;
        public static final int edUBC = 0x7f090040;
        public static final int edValue = 0x7f090023;
        public static final int gbAddress = 0x7f09001c;
        public static final int gbAfr = 0x7f09003d;
        public static final int gbAfmBit0 = 0x7f090053;
        public static final int gbAfmBit1 = 0x7f090054;
        public static final int gbAfmBit2 = 0x7f090055;
        public static final int gbAfmBit3 = 0x7f090056;
        public static final int gbAfmBit4 = 0x7f090057;
        public static final int gbAfmBit5 = 0x7f090058;
        public static final int gbAfmBit6 = 0x7f090059;
        public static final int gbAfmBit7 = 0x7f09005a;
        public static final int gbBOR = 0x7f090041;
        public static final int gbButtons = 0x7f090038;
        public static final int gbData = 0x7f090039;
        public static final int gbMain = 0x7f090025;
        public static final int gbROP = 0x7f09003b;
        public static final int gbStage = 0x7f090033;
        public static final int gbStartAddress = 0x7f09002c;
        public static final int gbUBC = 0x7f09003e;
        public static final int gbWpButtons = 0x7f090046;
        public static final int gbWriteProtection = 0x7f090045;
        public static final int ivSelection = 0x7f09005d;
        public static final int ivStLinkState = 0x7f090027;
        public static final int keyboardview = 0x7f090021;
        public static final int linearLayout = 0x7f090017;
        public static final int linearLayout2 = 0x7f090014;
        public static final int lvDonate = 0x7f09000e;
        public static final int lvSettings = 0x7f09004e;
        public static final int lvUserConf = 0x7f090044;
        public static final int lvWriteProtection = 0x7f090049;
        public static final int menu_action_about = 0x7f09006e;
        public static final int menu_action_check_blank = 0x7f090063;
        public static final int menu_action_compare = 0x7f090061;
        public static final int menu_action_donation = 0x7f09006d;
        public static final int menu_action_download = 0x7f090062;
        public static final int menu_action_eeprom = 0x7f090064;
        public static final int menu_action_eeprom_check_blank = 0x7f090066;
        public static final int menu_action_eeprom_erase = 0x7f090065;
        public static final int menu_action_erase = 0x7f090060;
        public static final int menu_action_option_bytes = 0x7f09006a;
        public static final int menu_action_protection = 0x7f090067;
        public static final int menu_action_remove_readout_protect = 0x7f090068;
        public static final int menu_action_send_email = 0x7f09006c;
        public static final int menu_action_set_readout_protect = 0x7f090069;
        public static final int menu_action_testing = 0x7f09006b;
        public static final int none = 0x7f090005;
        public static final int openFileDialogEditGroupId = 0x7f090000;
        public static final int openFileDialogFileFormatGroupId = 0x7f090001;
        public static final int openFileDialogFileFormatSpinId = 0x7f090002;
        public static final int pbGeneral = 0x7f090034;
        public static final int pbStage = 0x7f090036;
        public static final int pnButtons = 0x7f090011;
        public static final int scrollView = 0x7f09000d;
        public static final int spBOR = 0x7f090043;
        public static final int spModel = 0x7f09004b;
        public static final int spROP = 0x7f09003c;
        public static final int spSeries = 0x7f09004a;
        public static final int textView = 0x7f090028;
        public static final int textView2 = 0x7f090016;
        public static final int textView3 = 0x7f09001a;
        public static final int textView4 = 0x7f090052;
        public static final int tvAddressFrom = 0x7f09001d;
        public static final int tvAddressTo = 0x7f09001e;
        public static final int tvAdsMessage = 0x7f090050;
        public static final int tvAfmBit = 0x7f09005b;
        public static final int tvBORHeader = 0x7f090042;
        public static final int tvBinLoadAddress = 0x7f09002d;
        public static final int tvCount = 0x7f09005e;
        public static final int tvEmail = 0x7f090008;
        public static final int tvFileFormat = 0x7f09002b;
        public static final int tvFilePath = 0x7f09002e;
        public static final int tvHeader = 0x7f09000c;
        public static final int tvLog = 0x7f090010;
        public static final int tvMessage = 0x7f09000f;
        public static final int tvModelInfo = 0x7f09004d;
        public static final int tvModelInfoHeader = 0x7f09004c;
        public static final int tvPrice = 0x7f09005f;
        public static final int tvSelectedCpu = 0x7f09002a;
        public static final int tvSite = 0x7f090009;
        public static final int tvState = 0x7f090035;
        public static final int tvTitle = 0x7f090006;
        public static final int tvUBC = 0x7f09003f;
        public static final int tvUploadCount = 0x7f09000a;
        public static final int tvValueName = 0x7f090022;
        public static final int tvVersion = 0x7f090007;
        public static final int tvWriteFlashSettings = 0x7f090031;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0000;
    }

    public static final class layout {
        public static final int activity_about = 0x7f040000;
        public static final int activity_donation = 0x7f040001;
        public static final int activity_download_settings = 0x7f040002;
        public static final int activity_input_hex_value = 0x7f040003;
        public static final int activity_main = 0x7f040004;
        public static final int activity_option_byte = 0x7f040005;
        public static final int activity_select_cpu = 0x7f040006;
        public static final int activity_write_flash_settings = 0x7f040007;
        public static final int ads_block = 0x7f040008;
        public static final int item_config = 0x7f040009;
        public static final int option_byte_config_item = 0x7f04000a;
        public static final int option_bytes_afr = 0x7f04000b;
        public static final int option_bytes_afr_bit = 0x7f04000c;
        public static final int purchase_item = 0x7f04000d;
    }

    public static final class menu {
        public static final int menu_main = 0x7f0c0000;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }

    public static final class string {
        public static final int accept = 0x7f060091;
        public static final int action_settings = 0x7f060001;
        public static final int ads_message = 0x7f060002;
        public static final int ads_mob_id = 0x7f060092;
        public static final int ads_unit_id_demo = 0x7f060093;
        public static final int ads_unit_id_work = 0x7f060094;
        public static final int alert_dialog_no = 0x7f060003;
        public static final int alert_dialog_ok = 0x7f060004;
        public static final int alert_dialog_warning_title = 0x7f060005;
        public static final int alert_dialog_yes = 0x7f060006;
        public static final int app_name = 0x7f060007;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f060095;
        public static final int auth_google_play_services_client_google_display_name = 0x7f060096;
        public static final int author = 0x7f060008;
        public static final int btcap_check = 0x7f060097;
        public static final int btcap_clearlog = 0x7f060009;
        public static final int btcap_openfile = 0x7f06000a;
        public static final int btcap_select_cpu = 0x7f06000b;
        public static final int btcap_selectfile = 0x7f06000c;
        public static final int btcap_send = 0x7f06000d;
        public static final int cap_BOR_level = 0x7f060098;
        public static final int cap_about_author = 0x7f06000e;
        public static final int cap_about_email = 0x7f060099;
        public static final int cap_about_site = 0x7f06000f;
        public static final int cap_about_statistics = 0x7f060010;
        public static final int cap_about_upload_count = 0x7f060011;
        public static final int cap_about_version = 0x7f060012;
        public static final int cap_address_from = 0x7f060013;
        public static final int cap_address_range = 0x7f060014;
        public static final int cap_address_to = 0x7f060015;
        public static final int cap_afr = 0x7f06009a;
        public static final int cap_button_apply = 0x7f060016;
        public static final int cap_button_cancel = 0x7f060017;
        public static final int cap_button_check_all = 0x7f060018;
        public static final int cap_button_close = 0x7f060019;
        public static final int cap_button_continue = 0x7f06001a;
        public static final int cap_button_download = 0x7f06001b;
        public static final int cap_button_exit = 0x7f06001c;
        public static final int cap_button_make = 0x7f06001d;
        public static final int cap_button_make_donate = 0x7f06001e;
        public static final int cap_button_make_once_more = 0x7f06001f;
        public static final int cap_button_set = 0x7f060020;
        public static final int cap_button_uncheck_all = 0x7f060021;
        public static final int cap_file_to_save = 0x7f060022;
        public static final int cap_firmware_file = 0x7f060023;
        public static final int cap_format = 0x7f060024;
        public static final int cap_full_memory = 0x7f060025;
        public static final int cap_header_model = 0x7f060026;
        public static final int cap_header_model_info = 0x7f060027;
        public static final int cap_header_select_donate = 0x7f060028;
        public static final int cap_header_series = 0x7f060029;
        public static final int cap_incorrect_parameter = 0x7f06002a;
        public static final int cap_load_address = 0x7f06002b;
        public static final int cap_read_out_protection = 0x7f06002c;
        public static final int cap_select_cpu = 0x7f06002d;
        public static final int cap_settings = 0x7f06002e;
        public static final int cap_stimulus_port = 0x7f06009b;
        public static final int cap_system_clock = 0x7f06009c;
        public static final int cap_user_boot_code_size = 0x7f06009d;
        public static final int cap_user_conf_opt_byte = 0x7f06009e;
        public static final int cap_user_data = 0x7f06009f;
        public static final int cap_write_flash_settings = 0x7f06002f;
        public static final int cap_write_protection = 0x7f060030;
        public static final int cbcap_erasepages = 0x7f060031;
        public static final int common_google_play_services_unknown_issue = 0x7f060000;
        public static final int create_calendar_message = 0x7f0600a0;
        public static final int create_calendar_title = 0x7f0600a1;
        public static final int decline = 0x7f0600a2;
        public static final int email = 0x7f0600a3;
        public static final int info_donation = 0x7f060032;
        public static final int menu_cap_about = 0x7f060033;
        public static final int menu_cap_check_blank = 0x7f060034;
        public static final int menu_cap_compare = 0x7f060035;
        public static final int menu_cap_donation = 0x7f060036;
        public static final int menu_cap_download_flash_to_file = 0x7f060037;
        public static final int menu_cap_eeprom = 0x7f060038;
        public static final int menu_cap_eeprom_check_blank = 0x7f060039;
        public static final int menu_cap_eeprom_erase = 0x7f06003a;
        public static final int menu_cap_erase = 0x7f06003b;
        public static final int menu_cap_option_bytes = 0x7f0600a4;
        public static final int menu_cap_protection = 0x7f06003c;
        public static final int menu_cap_remove_readout_protect = 0x7f06003d;
        public static final int menu_cap_send_email = 0x7f06003e;
        public static final int menu_cap_set_readout_protect = 0x7f06003f;
        public static final int menu_cap_testing = 0x7f060040;
        public static final int msg_address_lower_flash_base_1 = 0x7f060041;
        public static final int msg_address_lower_flash_base_2 = 0x7f060042;
        public static final int msg_donation_service_error = 0x7f060043;
        public static final int msg_gratitude_for_donation = 0x7f060044;
        public static final int msg_incorrect_hex_value = 0x7f060045;
        public static final int msg_option_byte_read_protected = 0x7f060046;
        public static final int msg_read_protection_restrict = 0x7f060047;
        public static final int site = 0x7f0600a5;
        public static final int store_picture_message = 0x7f0600a6;
        public static final int store_picture_title = 0x7f0600a7;
        public static final int str_error_eeprom_data_unlock_failed = 0x7f060048;
        public static final int str_error_file_corrupted = 0x7f060049;
        public static final int str_error_file_empty = 0x7f06004a;
        public static final int str_error_flash_unlock_failed = 0x7f06004b;
        public static final int str_error_no_debug_mode = 0x7f06004c;
        public static final int str_error_no_file = 0x7f06004d;
        public static final int str_error_opening_file_failed = 0x7f06004e;
        public static final int str_error_option_bytes_unlock_failed = 0x7f06004f;
        public static final int str_error_swim_init_session_failed = 0x7f060050;
        public static final int str_error_write_protection = 0x7f060051;
        public static final int str_instruction_set_address_from = 0x7f060052;
        public static final int str_instruction_set_address_range = 0x7f060053;
        public static final int str_instruction_set_address_to = 0x7f060054;
        public static final int str_instruction_set_filepath = 0x7f060055;
        public static final int str_msg_stlink_not_connected = 0x7f060056;
        public static final int str_operation_complete = 0x7f060057;
        public static final int str_option_byte_init = 0x7f060058;
        public static final int str_option_byte_set = 0x7f060059;
        public static final int str_question_bin_address_confirm = 0x7f06005a;
        public static final int str_question_clarify_firmware_format_1 = 0x7f06005b;
        public static final int str_question_clarify_firmware_format_2 = 0x7f06005c;
        public static final int str_question_eeprom_erasing_confirm = 0x7f06005d;
        public static final int str_question_erasing_confirm = 0x7f06005e;
        public static final int str_question_remove_readout_protection_confirm = 0x7f06005f;
        public static final int str_question_set_readout_protection_confirm = 0x7f060060;
        public static final int str_result_break_operation = 0x7f060061;
        public static final int str_result_cannot_connect = 0x7f060062;
        public static final int str_result_cannot_create_file = 0x7f060063;
        public static final int str_result_check_blank_failed = 0x7f060064;
        public static final int str_result_check_blank_good = 0x7f060065;
        public static final int str_result_check_eeprom_blank_good = 0x7f060066;
        public static final int str_result_compare_failed = 0x7f060067;
        public static final int str_result_compare_good = 0x7f060068;
        public static final int str_result_data_in_hex_file_not_found = 0x7f060069;
        public static final int str_result_download_good = 0x7f06006a;
        public static final int str_result_failed = 0x7f06006b;
        public static final int str_result_feature_not_supported_for_series = 0x7f06006c;
        public static final int str_result_lokomotive_number = 0x7f06006d;
        public static final int str_result_success = 0x7f06006e;
        public static final int str_stage_connecting_to_cpu = 0x7f06006f;
        public static final int str_stage_downloading = 0x7f060070;
        public static final int str_stage_eeprom_erasing = 0x7f060071;
        public static final int str_stage_erasing = 0x7f060072;
        public static final int str_stage_option_bytes_erasing = 0x7f060073;
        public static final int str_stage_option_bytes_reading = 0x7f060074;
        public static final int str_stage_option_bytes_writing = 0x7f060075;
        public static final int str_stage_read_compare = 0x7f060076;
        public static final int str_stage_remove_readout_protection = 0x7f060077;
        public static final int str_stage_remove_readout_protection_check = 0x7f060078;
        public static final int str_stage_remove_write_protection = 0x7f060079;
        public static final int str_stage_set_readout_protection = 0x7f06007a;
        public static final int str_stage_set_readout_protection_check = 0x7f06007b;
        public static final int str_stage_writing = 0x7f06007c;
        public static final int str_warning = 0x7f06007d;
        public static final int str_warning_need_select_cpu = 0x7f06007e;
        public static final int str_write_settings_eonp = 0x7f06007f;
        public static final int str_write_settings_goap = 0x7f060080;
        public static final int str_write_settings_srop = 0x7f060081;
        public static final int str_write_settings_urop = 0x7f060082;
        public static final int str_write_settings_uwrp = 0x7f060083;
        public static final int task_cap_remove_readout_protect = 0x7f060084;
        public static final int task_cap_remove_write_protect = 0x7f060085;
        public static final int task_cap_set_readout_protect = 0x7f060086;
        public static final int title_activity_about = 0x7f060087;
        public static final int title_activity_download_settings = 0x7f060088;
        public static final int title_activity_input_value = 0x7f060089;
        public static final int title_activity_option_byte = 0x7f0600a8;
        public static final int title_error = 0x7f06008a;
        public static final int txt_msg_no_file_selected = 0x7f06008b;
        public static final int txt_msg_no_file_to_compare = 0x7f06008c;
        public static final int txt_no_cpu_selected = 0x7f06008d;
        public static final int txt_no_file_selected = 0x7f06008e;
        public static final int txt_stlink_not_connected = 0x7f06008f;
        public static final int txt_stlink_state = 0x7f060090;
    }

    public static final class style {
        public static final int About = 0x7f0b0000;
        public static final int AboutStat_Col1 = 0x7f0b0006;
        public static final int AboutStat_Col2 = 0x7f0b0007;
        public static final int AppTheme = 0x7f0b0008;
        public static final int About_Col = 0x7f0b0001;
        public static final int About_Col1 = 0x7f0b0002;
        public static final int About_Col2 = 0x7f0b0003;
        public static final int About_Row = 0x7f0b0004;
        public static final int About_Subheader = 0x7f0b0005;
        public static final int DownloadSettingsAddressCaption = 0x7f0b0009;
        public static final int DownloadSettingsAddressEdit = 0x7f0b000a;
        public static final int DownloadSettingsButton = 0x7f0b000b;
        public static final int DownloadSettingsSubHeader = 0x7f0b000c;
        public static final int InputValueDialog = 0x7f0b000d;
        public static final int Keyboard = 0x7f0b000e;
        public static final int MainSubHeader = 0x7f0b000f;
        public static final int OptionBytesAfmBit = 0x7f0b0010;
        public static final int OptionBytesCheckButton = 0x7f0b0011;
        public static final int OptionBytesEdit = 0x7f0b0012;
        public static final int OptionBytesUserDataEdit = 0x7f0b0013;
        public static final int PurchaseItem = 0x7f0b0014;
        public static final int PurchaseItemCount = 0x7f0b0016;
        public static final int PurchaseItemDescription = 0x7f0b0017;
        public static final int PurchaseItemHeader = 0x7f0b0018;
        public static final int PurchaseItemPrice = 0x7f0b0019;
        public static final int PurchaseItem_Col = 0x7f0b0015;
        public static final int SelectCpuButton = 0x7f0b001a;
        public static final int SelectCpuRow = 0x7f0b001b;
        public static final int SelectCpuRow_Col1 = 0x7f0b001c;
        public static final int SelectCpuRow_Col2 = 0x7f0b001d;
        public static final int SettingsBottomButton = 0x7f0b001e;
        public static final int Theme_IAPTheme = 0x7f0b001f;
        public static final int Theme_Transparent = 0x7f0b0020;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[0x3];
        public static final int AdsAttrs_adSize = 0x0;
        public static final int AdsAttrs_adSizes = 0x1;
        public static final int AdsAttrs_adUnitId = 0x2;
        public static final int[] LoadingImageView = new int[0x3];
        public static final int LoadingImageView_circleCrop = 0x2;
        public static final int LoadingImageView_imageAspectRatio = 0x1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x0;

        static {
            styleable.AdsAttrs[0x0] = 0x7f010000;
            styleable.AdsAttrs[0x1] = 0x7f010001;
            styleable.AdsAttrs[0x2] = 0x7f010002;
            styleable.LoadingImageView[0x0] = 0x7f010003;
            styleable.LoadingImageView[0x1] = 0x7f010004;
            styleable.LoadingImageView[0x2] = 0x7f010005;
        }
    }

    public static final class xml {
        public static final int device_filter = 0x7f050000;
        public static final int hexkbd = 0x7f050001;
    }
}
