/*
 * Holds two groups of compile-time int constants, one nested class per group, each field named
 * after an asset and set to a fixed number that other code reads by name. Nothing here runs: both
 * classes hold only public static final ints, so the Java compiler copies each value into the
 * classes that read it, and a changed value reaches those readers only after they are rebuilt too.
 */
package com.google.android.gms.a;

public final class a_2 {
   /**
    * Names in this group cover sign-in button icons and texts in dark, light, focused, normal and
    * disabled forms. Values rise by one, with a gap between the last button entry and the two
    * googleg entries.
    */
   public static final class a_3 {
      public static final int common_full_open_on_phone = 2131165275;
      public static final int common_google_signin_btn_icon_dark = 2131165276;
      public static final int common_google_signin_btn_icon_dark_focused = 2131165277;
      public static final int common_google_signin_btn_icon_dark_normal = 2131165278;
      public static final int common_google_signin_btn_icon_dark_normal_background = 2131165279;
      public static final int common_google_signin_btn_icon_disabled = 2131165280;
      public static final int common_google_signin_btn_icon_light = 2131165281;
      public static final int common_google_signin_btn_icon_light_focused = 2131165282;
      public static final int common_google_signin_btn_icon_light_normal = 2131165283;
      public static final int common_google_signin_btn_icon_light_normal_background = 2131165284;
      public static final int common_google_signin_btn_text_dark = 2131165285;
      public static final int common_google_signin_btn_text_dark_focused = 2131165286;
      public static final int common_google_signin_btn_text_dark_normal = 2131165287;
      public static final int common_google_signin_btn_text_dark_normal_background = 2131165288;
      public static final int common_google_signin_btn_text_disabled = 2131165289;
      public static final int common_google_signin_btn_text_light = 2131165290;
      public static final int common_google_signin_btn_text_light_focused = 2131165291;
      public static final int common_google_signin_btn_text_light_normal = 2131165292;
      public static final int common_google_signin_btn_text_light_normal_background = 2131165293;
      public static final int googleg_disabled_color_18 = 2131165301;
      public static final int googleg_standard_color_18 = 2131165302;

   }
   /**
    * Names in this group cover enable, install and update texts, buttons and titles, plus sign-in
    * button texts. Values rise by one, except for one skipped number between the notification
    * ticker and the unsupported text.
    */
   public static final class b_2 {
      public static final int common_google_play_services_enable_button = 2131558441;
      public static final int common_google_play_services_enable_text = 2131558442;
      public static final int common_google_play_services_enable_title = 2131558443;
      public static final int common_google_play_services_install_button = 2131558444;
      public static final int common_google_play_services_install_text = 2131558445;
      public static final int common_google_play_services_install_title = 2131558446;
      public static final int common_google_play_services_notification_channel_name = 2131558447;
      public static final int common_google_play_services_notification_ticker = 2131558448;
      public static final int common_google_play_services_unsupported_text = 2131558450;
      public static final int common_google_play_services_update_button = 2131558451;
      public static final int common_google_play_services_update_text = 2131558452;
      public static final int common_google_play_services_update_title = 2131558453;
      public static final int common_google_play_services_updating_text = 2131558454;
      public static final int common_google_play_services_wear_update_text = 2131558455;
      public static final int common_open_on_phone = 2131558456;
      public static final int common_signin_button_text = 2131558457;
      public static final int common_signin_button_text_long = 2131558458;

   }
}
