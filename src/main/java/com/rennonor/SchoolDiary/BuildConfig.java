package com.rennonor.SchoolDiary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rennonor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Zoment";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "5.6.4";
  // Fields from the variant
  public static final boolean IS_POWERED_BY = true;
  public static final int InternalVersionCode = 1;
  public static final boolean HIDE_ACADEMIC_TYPES_TAB_RECEIPIENTS = false;
  // Fields from build type: release
  public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.rennonor";
  public static final String BASE_URL = "https://int.schoolportal.example/api/";
  public static final String BASE_URL_WEB = "https://int.schoolportal.example/web/";
  public static final String ABOUTUS_LINK = "https://www.schoolportal.example/";
  public static final String FAQ_LINK = "https://int.schoolportal.example/web/Info/faq";
  public static final String HELP_LINK = "https://www.youtube.com/watch?v=usX95lf1L5A";
  public static final String FEES_HELP_LINK = "https://in.diaryhelp.example/Info/Help";
  public static final String STORE_HELP_LINK = "https://in.diaryhelp.example/Info/StoreHelp";
  public static final String TERMS_LINK = "https://int.schoolportal.example/web/Info/Terms";
}
