package com.belrinix.dpspayment;

public final class R {

    public static final class color {
        public static final int AliceBlue = 2131427328;
        public static final int AntiqueWhite = 2131427329;
        public static final int Aqua = 2131427330;
        public static final int Aquamarine = 2131427331;
        public static final int Azure = 2131427332;
        public static final int Beige = 2131427333;
        public static final int Bisque = 2131427334;
        public static final int Black = 2131427335;
        public static final int BlanchedAlmond = 2131427336;
        public static final int Blue = 2131427337;
        public static final int BlueViolet = 2131427338;
        public static final int Brown = 2131427339;
        public static final int BurlyWood = 2131427340;
        public static final int CadetBlue = 2131427341;
        public static final int Chartreuse = 2131427342;
        public static final int Chocolate = 2131427343;
        public static final int Coral = 2131427344;
        public static final int CornflowerBlue = 2131427345;
        public static final int Cornsilk = 2131427346;
        public static final int Crimson = 2131427347;
        public static final int Cyan = 2131427348;
        public static final int DarkBlue = 2131427349;
        public static final int DarkCyan = 2131427350;
        public static final int DarkGoldenrod = 2131427351;
        public static final int DarkGray = 2131427352;
        public static final int DarkGreen = 2131427353;
        public static final int DarkKhaki = 2131427354;
        public static final int DarkMagenta = 2131427355;
        public static final int DarkOliveGreen = 2131427356;
        public static final int DarkOrange = 2131427357;
        public static final int DarkOrchid = 2131427358;
        public static final int DarkRed = 2131427359;
        public static final int DarkSalmon = 2131427360;
        public static final int DarkSeaGreen = 2131427361;
        public static final int DarkSlateBlue = 2131427362;
        public static final int DarkSlateGray = 2131427363;
        public static final int DarkTurquoise = 2131427364;
        public static final int DarkViolet = 2131427365;
        public static final int DeepPink = 2131427366;
        public static final int DeepSkyBlue = 2131427367;
        public static final int DimGray = 2131427368;
        public static final int DodgerBlue = 2131427369;
        public static final int FireBrick = 2131427370;
        public static final int FloralWhite = 2131427371;
        public static final int ForestGreen = 2131427372;
        public static final int Fuchsia = 2131427373;
        public static final int Gainsboro = 2131427374;
        public static final int GhostWhite = 2131427375;
        public static final int Gold = 2131427376;
        public static final int Goldenrod = 2131427377;
        public static final int Gray = 2131427378;
        public static final int Green = 2131427379;
        public static final int GreenYellow = 2131427380;
        public static final int Honeydew = 2131427381;
        public static final int HotPink = 2131427382;
        public static final int IndianRed = 2131427383;
        public static final int Indigo = 2131427384;
        public static final int Ivory = 2131427385;
        public static final int Khaki = 2131427386;
        public static final int Lavender = 2131427387;
        public static final int LavenderBlush = 2131427388;
        public static final int LawnGreen = 2131427389;
        public static final int LemonChiffon = 2131427390;
        public static final int LightBlue = 2131427391;
        public static final int LightCoral = 2131427392;
        public static final int LightCyan = 2131427393;
        public static final int LightGoldenrodYellow = 2131427394;
        public static final int LightGreen = 2131427395;
        public static final int LightGrey = 2131427396;
        public static final int LightPink = 2131427397;
        public static final int LightSalmon = 2131427398;
        public static final int LightSeaGreen = 2131427399;
        public static final int LightSkyBlue = 2131427400;
        public static final int LightSlateGray = 2131427401;
        public static final int LightSteelBlue = 2131427402;
        public static final int LightYellow = 2131427403;
        public static final int Lime = 2131427404;
        public static final int LimeGreen = 2131427405;
        public static final int Linen = 2131427406;
        public static final int Magenta = 2131427407;
        public static final int Maroon = 2131427408;
        public static final int MediumAquamarine = 2131427409;
        public static final int MediumBlue = 2131427410;
        public static final int MediumOrchid = 2131427411;
        public static final int MediumPurple = 2131427412;
        public static final int MediumSeaGreen = 2131427413;
        public static final int MediumSlateBlue = 2131427414;
        public static final int MediumSpringGreen = 2131427415;
        public static final int MediumTurquoise = 2131427416;
        public static final int MediumVioletRed = 2131427417;
        public static final int MidnightBlue = 2131427418;
        public static final int MintCream = 2131427419;
        public static final int MistyRose = 2131427420;
        public static final int Moccasin = 2131427421;
        public static final int NavajoWhite = 2131427422;
        public static final int Navy = 2131427423;
        public static final int OldLace = 2131427424;
        public static final int Olive = 2131427425;
        public static final int OliveDrab = 2131427426;
        public static final int Orange = 2131427427;
        public static final int OrangeRed = 2131427428;
        public static final int Orchid = 2131427429;
        public static final int PaleGoldenrod = 2131427430;
        public static final int PaleGreen = 2131427431;
        public static final int PaleTurquoise = 2131427432;
        public static final int PaleVioletRed = 2131427433;
        public static final int PapayaWhip = 2131427434;
        public static final int PeachPuff = 2131427435;
        public static final int Peru = 2131427436;
        public static final int Pink = 2131427437;
        public static final int Plum = 2131427438;
        public static final int PowderBlue = 2131427439;
        public static final int Purple = 2131427440;
        public static final int Red = 2131427441;
        public static final int RosyBrown = 2131427442;
        public static final int RoyalBlue = 2131427443;
        public static final int SaddleBrown = 2131427444;
        public static final int Salmon = 2131427445;
        public static final int SandyBrown = 2131427446;
        public static final int SeaGreen = 2131427447;
        public static final int Seashell = 2131427448;
        public static final int Sienna = 2131427449;
        public static final int Silver = 2131427450;
        public static final int SkyBlue = 2131427451;
        public static final int SlateBlue = 2131427452;
        public static final int SlateGray = 2131427453;
        public static final int Snow = 2131427454;
        public static final int SpringGreen = 2131427455;
        public static final int SteelBlue = 2131427456;
        public static final int Tan = 2131427457;
        public static final int Teal = 2131427458;
        public static final int Thistle = 2131427459;
        public static final int Tomato = 2131427460;
        public static final int Turquoise = 2131427461;
        public static final int Violet = 2131427462;
        public static final int Wheat = 2131427463;
        public static final int White = 2131427464;
        public static final int WhiteSmoke = 2131427465;
        public static final int Yellow = 2131427466;
        public static final int YellowGreen = 2131427467;
        public static final int aqua = 2131427476;
        public static final int black = 2131427483;
        public static final int blue = 2131427484;
        public static final int default_color = 2131427537;
        public static final int dps_grey = 2131427546;
        public static final int dps_header = 2131427547;
        public static final int dps_line_color = 2131427548;
        public static final int dps_red1 = 2131427549;
        public static final int dps_red2 = 2131427550;
        public static final int fuchsia = 2131427551;
        public static final int gray = 2131427552;
        public static final int green = 2131427553;
        public static final int lime = 2131427560;
        public static final int maroon = 2131427566;
        public static final int navy = 2131427573;
        public static final int olive = 2131427575;
        public static final int pressed_color = 2131427577;
        public static final int purple = 2131427588;
        public static final int red = 2131427591;
        public static final int silver = 2131427603;
        public static final int teal = 2131427615;
        public static final int white = 2131427621;
        public static final int yellow = 2131427622;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165206;
        public static final int activity_vertical_margin = 2131165256;
    }

    public static final class drawable {
        public static final int card_checkbox_selector = 2130837680;
        public static final int cvv_help = 2130837765;
        public static final int cvv_info_shape = 2130837766;
        public static final int delete_shape = 2130837767;
        public static final int dot_shape = 2130837769;
        public static final int dps_logo = 2130837770;
        public static final int selected_list_item_bg = 2130837912;
    }

    public static final class id {
        public static final int dps_transaction_info_tvAmount = 2131493534;
        public static final int dps_transaction_info_tvMerchantDescription = 2131493533;
        public static final int textView1 = 2131493160;
        public static final int dps_payment_Exit = 2131493554;
        public static final int action_settings = 2131493555;
        public static final int dps_card_select_TvDelete = 2131493170;
        public static final int imageView1 = 2131493153;
        public static final int dps_payment_Remember = 2131493422;
        public static final int dps_card_select_ListView = 2131493162;
        public static final int dps_card_select_BtnNewCard = 2131493163;
        public static final int dps_card_select_BtnMakePayment = 2131493164;
        public static final int dps_card_select_Holder = 2131493165;
        public static final int dps_card_select_CbSelected = 2131493166;
        public static final int dps_card_select_TvCardName = 2131493167;
        public static final int dps_card_select_TvCardNumber = 2131493168;
        public static final int dps_card_select_DeleteArea = 2131493169;
        public static final int dps_payment_SpinnerCardTypeItem = 2131493152;
        public static final int dps_payment_SpinnerCardType = 2131493155;
        public static final int dps_payment_CvvHelpArea = 2131493159;
        public static final int dps_payment_TxtCardNumber = 2131493156;
        public static final int dps_payment_TxtExpires = 2131493157;
        public static final int dps_payment_TxtCVV = 2131493158;
        public static final int dps_payment_BtnPayNow = 2131493161;
        public static final int dps_payment_cvv_help_BtnOk = 2131493154;
    }

    public static final class layout {
        public static final int remember_card = 2130903191;
        public static final int transaction_info = 2130903223;
        public static final int dps_payment_cardtype = 2130903110;
        public static final int dps_payment_cvv_help_dialog = 2130903111;
        public static final int dps_payment_layout = 2130903112;
        public static final int dps_select_card_layout = 2130903113;
        public static final int dps_select_card_row = 2130903114;
    }

    public static final class menu {
        public static final int main = 2131558401;
        public static final int dps_payment_menu = 2131558400;
    }

    public static final class string {
        public static final int action_settings = 2131099723;
        public static final int app_name = 2131099732;
        public static final int dps_payment_cardtype_prompt = 2131099811;
        public static final int dps_payment_layout_cancelpayment_btn = 2131099812;
        public static final int dps_payment_layout_cardnum_lbl = 2131099813;
        public static final int dps_payment_layout_expirydate_lbl = 2131099814;
        public static final int dps_payment_layout_submit_btn = 2131099815;
        public static final int hello_world = 2131099831;
    }

    public static final class style {
        public static final int Line = 2131230910;
        public static final int DPSTheme = 2131230736;
        public static final int MyActionBar = 2131230737;
    }
}
