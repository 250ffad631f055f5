/*
 * Assigns 42 names fixed int identifiers as public static final fields, with no methods. The
 * values ascend with declaration order in several unbroken runs separated by skipped numbers, from
 * 2131755009 to 2131755647. Two of the fields are set in the static block instead of at
 * declaration.
 */
package app.res.strings;

public final class StringRes {
    /**
     * The first 27 fields form one unbroken run, so abc_toolbar_collapse_description is 2131755009
     * + 26 = 2131755035.
     */
    public static final int abc_action_bar_home_description = 2131755009;
    public static final int abc_action_bar_up_description = 2131755010;
    public static final int abc_action_menu_overflow_description = 2131755011;
    public static final int abc_action_mode_done = 2131755012;
    public static final int abc_activity_chooser_view_see_all = 2131755013;
    public static final int abc_activitychooserview_choose_application = 2131755014;
    public static final int abc_capital_off = 2131755015;
    public static final int abc_capital_on = 2131755016;
    public static final int abc_menu_alt_shortcut_label = 2131755017;
    public static final int abc_menu_ctrl_shortcut_label = 2131755018;
    public static final int abc_menu_delete_shortcut_label = 2131755019;
    public static final int abc_menu_enter_shortcut_label = 2131755020;
    public static final int abc_menu_function_shortcut_label = 2131755021;
    public static final int abc_menu_meta_shortcut_label = 2131755022;
    public static final int abc_menu_shift_shortcut_label = 2131755023;
    public static final int abc_menu_space_shortcut_label = 2131755024;
    public static final int abc_menu_sym_shortcut_label = 2131755025;
    public static final int abc_prepend_shortcut_label = 2131755026;
    public static final int abc_search_hint = 2131755027;
    public static final int abc_searchview_description_clear = 2131755028;
    public static final int abc_searchview_description_query = 2131755029;
    public static final int abc_searchview_description_search = 2131755030;
    public static final int abc_searchview_description_submit = 2131755031;
    public static final int abc_searchview_description_voice = 2131755032;
    public static final int abc_shareactionprovider_share_with = 2131755033;
    public static final int abc_shareactionprovider_share_with_application = 2131755034;
    public static final int abc_toolbar_collapse_description = 2131755035;
    /**
     * Numbering resumes at 2131755249 after 2131755035, and the next ten fields run to 2131755258
     * on fingerprint_error_timeout.
     */
    public static final int fingerprint_acquired_imager_dirty = 2131755249;
    public static final int fingerprint_acquired_insufficient = 2131755250;
    public static final int fingerprint_acquired_partial = 2131755251;
    public static final int fingerprint_acquired_too_fast = 2131755252;
    public static final int fingerprint_acquired_too_slow = 2131755253;
    public static final int fingerprint_error_canceled = 2131755254;
    public static final int fingerprint_error_hw_not_available = 2131755255;
    public static final int fingerprint_error_lockout = 2131755256;
    public static final int fingerprint_error_no_space = 2131755257;
    public static final int fingerprint_error_timeout = 2131755258;
    public static final int fingerprint_error_unable_to_process;
    public static final int fingerprint_not_recognized;
    /**
     * The value 2131755261 is skipped between fingerprint_not_recognized at 2131755260 and this
     * field.
     */
    public static final int fingerprints = 2131755262;
    public static final int search_menu_title = 2131755580;
    public static final int status_bar_notification_info_overflow = 2131755647;

    static {
        // Both fields set here are not compile-time constants, so callers read them at run time,
        // which first initializes StringRes, and they cannot be switch case labels. The values
        // 2131755259 and 2131755260 continue the run that ends at 2131755258.
        fingerprint_error_unable_to_process = 2131755259;
        fingerprint_not_recognized = 2131755260;
    }
}
