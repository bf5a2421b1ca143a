package com.melvinex.android;

/**
 * Resources
 */
public final class R {

  /**
   * Colors
   */
  public static final class color {

    /**
     * Background color for the dark theme
     */
    public static int backgroundColorDark = 2131034141;

    private color() {
    }
  }

  /**
   * Drawables
   */
  public static final class drawable {

    /**
     * Check icon (for checkbox)
     */
    public static int node_modules_reactnativebouncycheckbox_build_dist_localassets_check = 2131165350;

    /**
     * The back icon
     */
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131165351;

    /**
     * And its mask
     */
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131165352;

    /**
     * Material design for edit text
     */
    public static int rn_edit_text_material = 2131165367;

    private drawable() {
    }
  }

  /**
   * Integers
   */
  public static final class integer {

    /**
     * Development port for react
     */
    public static int react_native_dev_server_port = 2131296308;

    private integer() {
    }
  }

  /**
   * Mipmaps
   */
  public static final class mipmap {

    /**
     * Icons for launcher
     */
    public static int ic_launcher = 2131492864;
    public static int ic_launcher_background = 2131492865;
    public static int ic_launcher_foreground = 2131492866;
    public static int ic_launcher_monochrome = 2131492867;

    /**
     * Round icons for launcher
     */
    public static int ic_launcher_round = 2131492868;
    public static int ic_launcher_round_foreground = 2131492869;
    public static int ic_launcher_round_monochrome = 2131492870;

    private mipmap() {
    }
  }

  /**
   * Strings
   */
  public static final class string {

    /**
     * App name
     */
    public static int app_name = 2131689501;

    /**
     * Crashlytics
     */
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131689543;

    /**
     * Values xml
     */
    public static int gcm_defaultSenderId = 2131689567;
    public static int google_api_key = 2131689568;
    public static int google_app_id = 2131689569;
    public static int google_crash_reporting_api_key = 2131689570;
    public static int google_storage_bucket = 2131689571;
    public static int project_id = 2131689660;

    private string() {
    }
  }

  /**
   * Styles
   */
  public static final class style {

    /**
     * Specific app theme
     */
    public static int AppTheme = 2131755018;

    private style() {
    }
  }

  /**
   * Xml files
   */
  public static final class xml {

    /**
     * Paths
     */
    public static int file_paths = 2131886081;

    private xml() {
    }
  }

  private R() {
  }
}
