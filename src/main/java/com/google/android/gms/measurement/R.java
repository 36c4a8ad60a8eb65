package com.google.android.gms.measurement;

public final class R
{
  public static final class attr
  {
    public static final int ambientEnabled = 2130772213;
    public static final int buttonSize = 2130772249;
    public static final int cameraBearing = 2130772198;
    public static final int cameraTargetLat = 2130772199;
    public static final int cameraTargetLng = 2130772200;
    public static final int cameraTilt = 2130772201;
    public static final int cameraZoom = 2130772202;
    public static final int circleCrop = 2130772196;
    public static final int colorScheme = 2130772250;
    public static final int imageAspectRatio = 2130772195;
    public static final int imageAspectRatioAdjust = 2130772194;
    public static final int liteMode = 2130772203;
    public static final int mapType = 2130772197;
    public static final int scopeUris = 2130772251;
    public static final int uiCompass = 2130772204;
    public static final int uiMapToolbar = 2130772212;
    public static final int uiRotateGestures = 2130772205;
    public static final int uiScrollGestures = 2130772206;
    public static final int uiTiltGestures = 2130772207;
    public static final int uiZoomControls = 2130772208;
    public static final int uiZoomGestures = 2130772209;
    public static final int useViewLifecycle = 2130772210;
    public static final int zOrderOnTop = 2130772211;
  }

  public static final class color
  {
    public static final int common_action_bar_splitter = 2131558444;
    public static final int common_google_signin_btn_text_dark = 2131558553;
    public static final int common_google_signin_btn_text_dark_default = 2131558445;
    public static final int common_google_signin_btn_text_dark_disabled = 2131558446;
    public static final int common_google_signin_btn_text_dark_focused = 2131558447;
    public static final int common_google_signin_btn_text_dark_pressed = 2131558448;
    public static final int common_google_signin_btn_text_light = 2131558554;
    public static final int common_google_signin_btn_text_light_default = 2131558449;
    public static final int common_google_signin_btn_text_light_disabled = 2131558450;
    public static final int common_google_signin_btn_text_light_focused = 2131558451;
    public static final int common_google_signin_btn_text_light_pressed = 2131558452;
    public static final int common_plus_signin_btn_text_dark = 2131558555;
    public static final int common_plus_signin_btn_text_dark_default = 2131558453;
    public static final int common_plus_signin_btn_text_dark_disabled = 2131558454;
    public static final int common_plus_signin_btn_text_dark_focused = 2131558455;
    public static final int common_plus_signin_btn_text_dark_pressed = 2131558456;
    public static final int common_plus_signin_btn_text_light = 2131558556;
    public static final int common_plus_signin_btn_text_light_default = 2131558457;
    public static final int common_plus_signin_btn_text_light_disabled = 2131558458;
    public static final int common_plus_signin_btn_text_light_focused = 2131558459;
    public static final int common_plus_signin_btn_text_light_pressed = 2131558460;
    public static final int place_autocomplete_prediction_primary_text = 2131558496;
    public static final int place_autocomplete_prediction_primary_text_highlight = 2131558497;
    public static final int place_autocomplete_prediction_secondary_text = 2131558498;
    public static final int place_autocomplete_search_hint = 2131558499;
    public static final int place_autocomplete_search_text = 2131558500;
    public static final int place_autocomplete_separator = 2131558501;
  }

  public static final class dimen
  {
    public static final int place_autocomplete_button_padding = 2131296425;
    public static final int place_autocomplete_powered_by_google_height = 2131296426;
    public static final int place_autocomplete_powered_by_google_start = 2131296427;
    public static final int place_autocomplete_prediction_height = 2131296428;
    public static final int place_autocomplete_prediction_horizontal_margin = 2131296429;
    public static final int place_autocomplete_prediction_primary_text = 2131296430;
    public static final int place_autocomplete_prediction_secondary_text = 2131296431;
    public static final int place_autocomplete_progress_horizontal_margin = 2131296432;
    public static final int place_autocomplete_progress_size = 2131296433;
    public static final int place_autocomplete_separator_start = 2131296434;
  }

  public static final class drawable
  {
    public static final int common_full_open_on_phone = 2130837623;
    public static final int common_google_signin_btn_icon_dark = 2130837624;
    public static final int common_google_signin_btn_icon_dark_disabled = 2130837625;
    public static final int common_google_signin_btn_icon_dark_focused = 2130837626;
    public static final int common_google_signin_btn_icon_dark_normal = 2130837627;
    public static final int common_google_signin_btn_icon_dark_pressed = 2130837628;
    public static final int common_google_signin_btn_icon_light = 2130837629;
    public static final int common_google_signin_btn_icon_light_disabled = 2130837630;
    public static final int common_google_signin_btn_icon_light_focused = 2130837631;
    public static final int common_google_signin_btn_icon_light_normal = 2130837632;
    public static final int common_google_signin_btn_icon_light_pressed = 2130837633;
    public static final int common_google_signin_btn_text_dark = 2130837634;
    public static final int common_google_signin_btn_text_dark_disabled = 2130837635;
    public static final int common_google_signin_btn_text_dark_focused = 2130837636;
    public static final int common_google_signin_btn_text_dark_normal = 2130837637;
    public static final int common_google_signin_btn_text_dark_pressed = 2130837638;
    public static final int common_google_signin_btn_text_light = 2130837639;
    public static final int common_google_signin_btn_text_light_disabled = 2130837640;
    public static final int common_google_signin_btn_text_light_focused = 2130837641;
    public static final int common_google_signin_btn_text_light_normal = 2130837642;
    public static final int common_google_signin_btn_text_light_pressed = 2130837643;
    public static final int common_ic_googleplayservices = 2130837644;
    public static final int common_plus_signin_btn_icon_dark = 2130837645;
    public static final int common_plus_signin_btn_icon_dark_disabled = 2130837646;
    public static final int common_plus_signin_btn_icon_dark_focused = 2130837647;
    public static final int common_plus_signin_btn_icon_dark_normal = 2130837648;
    public static final int common_plus_signin_btn_icon_dark_pressed = 2130837649;
    public static final int common_plus_signin_btn_icon_light = 2130837650;
    public static final int common_plus_signin_btn_icon_light_disabled = 2130837651;
    public static final int common_plus_signin_btn_icon_light_focused = 2130837652;
    public static final int common_plus_signin_btn_icon_light_normal = 2130837653;
    public static final int common_plus_signin_btn_icon_light_pressed = 2130837654;
    public static final int common_plus_signin_btn_text_dark = 2130837655;
    public static final int common_plus_signin_btn_text_dark_disabled = 2130837656;
    public static final int common_plus_signin_btn_text_dark_focused = 2130837657;
    public static final int common_plus_signin_btn_text_dark_normal = 2130837658;
    public static final int common_plus_signin_btn_text_dark_pressed = 2130837659;
    public static final int common_plus_signin_btn_text_light = 2130837660;
    public static final int common_plus_signin_btn_text_light_disabled = 2130837661;
    public static final int common_plus_signin_btn_text_light_focused = 2130837662;
    public static final int common_plus_signin_btn_text_light_normal = 2130837663;
    public static final int common_plus_signin_btn_text_light_pressed = 2130837664;
    public static final int places_ic_clear = 2130837707;
    public static final int places_ic_search = 2130837708;
    public static final int powered_by_google_dark = 2130837709;
    public static final int powered_by_google_light = 2130837710;
  }

  public static final class id
  {
    public static final int adjust_height = 2131624001;
    public static final int adjust_width = 2131624002;
    public static final int auto = 2131623980;
    public static final int dark = 2131624014;
    public static final int hybrid = 2131624003;
    public static final int icon_only = 2131624011;
    public static final int light = 2131624015;
    public static final int none = 2131623963;
    public static final int normal = 2131623959;
    public static final int place_autocomplete_clear_button = 2131624193;
    public static final int place_autocomplete_powered_by_google = 2131624195;
    public static final int place_autocomplete_prediction_primary_text = 2131624197;
    public static final int place_autocomplete_prediction_secondary_text = 2131624198;
    public static final int place_autocomplete_progress = 2131624196;
    public static final int place_autocomplete_search_button = 2131624191;
    public static final int place_autocomplete_search_input = 2131624192;
    public static final int place_autocomplete_separator = 2131624194;
    public static final int satellite = 2131624004;
    public static final int standard = 2131624012;
    public static final int terrain = 2131624005;
    public static final int wide = 2131624013;
    public static final int wrap_content = 2131623979;
  }

  public static final class integer
  {
    public static final int google_play_services_version = 2131492870;
  }

  public static final class layout
  {
    public static final int place_autocomplete_fragment = 2130903123;
    public static final int place_autocomplete_item_powered_by_google = 2130903124;
    public static final int place_autocomplete_item_prediction = 2130903125;
    public static final int place_autocomplete_progress = 2130903126;
  }

  public static final class raw
  {
    public static final int gtm_analytics = 2131165184;
  }

  public static final class string
  {
    public static final int auth_google_play_services_client_facebook_display_name = 2131230814;
    public static final int auth_google_play_services_client_google_display_name = 2131230815;
    public static final int common_google_play_services_api_unavailable_text = 2131230762;
    public static final int common_google_play_services_enable_button = 2131230763;
    public static final int common_google_play_services_enable_text = 2131230764;
    public static final int common_google_play_services_enable_title = 2131230765;
    public static final int common_google_play_services_install_button = 2131230766;
    public static final int common_google_play_services_install_text_phone = 2131230767;
    public static final int common_google_play_services_install_text_tablet = 2131230768;
    public static final int common_google_play_services_install_title = 2131230769;
    public static final int common_google_play_services_invalid_account_text = 2131230770;
    public static final int common_google_play_services_invalid_account_title = 2131230771;
    public static final int common_google_play_services_network_error_text = 2131230772;
    public static final int common_google_play_services_network_error_title = 2131230773;
    public static final int common_google_play_services_notification_ticker = 2131230774;
    public static final int common_google_play_services_restricted_profile_text = 2131230775;
    public static final int common_google_play_services_restricted_profile_title = 2131230776;
    public static final int common_google_play_services_sign_in_failed_text = 2131230777;
    public static final int common_google_play_services_sign_in_failed_title = 2131230778;
    public static final int common_google_play_services_unknown_issue = 2131230779;
    public static final int common_google_play_services_unsupported_text = 2131230780;
    public static final int common_google_play_services_unsupported_title = 2131230781;
    public static final int common_google_play_services_update_button = 2131230782;
    public static final int common_google_play_services_update_text = 2131230783;
    public static final int common_google_play_services_update_title = 2131230784;
    public static final int common_google_play_services_updating_text = 2131230785;
    public static final int common_google_play_services_updating_title = 2131230786;
    public static final int common_google_play_services_wear_update_text = 2131230787;
    public static final int common_open_on_phone = 2131230788;
    public static final int common_signin_button_text = 2131230789;
    public static final int common_signin_button_text_long = 2131230790;
    public static final int place_autocomplete_clear_button = 2131230792;
    public static final int place_autocomplete_search_hint = 2131230793;
  }

  public static final class style
  {
  }

  public static final class styleable
  {
    public static final int[] LoadingImageView = { 2130772194, 2130772195, 2130772196 };
    public static final int[] MapAttrs = { 2130772197, 2130772198, 2130772199, 2130772200, 2130772201, 2130772202, 2130772203, 2130772204, 2130772205, 2130772206, 2130772207, 2130772208, 2130772209, 2130772210, 2130772211, 2130772212, 2130772213 };
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int MapAttrs_ambientEnabled = 16;
    public static final int MapAttrs_cameraBearing = 1;
    public static final int MapAttrs_cameraTargetLat = 2;
    public static final int MapAttrs_cameraTargetLng = 3;
    public static final int MapAttrs_cameraTilt = 4;
    public static final int MapAttrs_cameraZoom = 5;
    public static final int MapAttrs_liteMode = 6;
    public static final int MapAttrs_mapType = 0;
    public static final int MapAttrs_uiCompass = 7;
    public static final int MapAttrs_uiMapToolbar = 15;
    public static final int MapAttrs_uiRotateGestures = 8;
    public static final int MapAttrs_uiScrollGestures = 9;
    public static final int MapAttrs_uiTiltGestures = 10;
    public static final int MapAttrs_uiZoomControls = 11;
    public static final int MapAttrs_uiZoomGestures = 12;
    public static final int MapAttrs_useViewLifecycle = 13;
    public static final int MapAttrs_zOrderOnTop = 14;
    public static final int[] SignInButton = { 2130772249, 2130772250, 2130772251 };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
  }
}
