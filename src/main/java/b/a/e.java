/*
 * Maps names to fixed int values: the class holds only public static final int fields and no
 * methods, and other code reads them by field name. Fields declared with an initializer are
 * compile-time constants, so a caller's compiled code carries the literal value and sees a change
 * only after it is recompiled. Fields assigned in the static block are not constants, so reading
 * one loads it at run time and first triggers this class's initialization. No two fields here
 * share a value, so each number identifies exactly one name.
 */
package b.a;

/**
 * Being final, the class cannot be subclassed; with no declared constructor the compiler supplies
 * a public no-argument one, but every member is static, so an instance would hold nothing.
 */
public final class e {

    /**
     * The inline-initialized fields run in ascending value order from 2131165217. Gaps such as
     * 2131165218 to 2131165220 are taken by fields assigned in the static block below, so a new
     * value must be checked against both lists to keep every value distinct.
     */
    public static final int abc_action_bar_item_background_material = 2131165217;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165221;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165222;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165227;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165228;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165229;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165230;
    public static final int abc_control_background_material = 2131165234;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165238;
    public static final int abc_ic_clear_material = 2131165239;
    public static final int abc_ic_go_search_api_material = 2131165241;
    public static final int abc_ic_menu_overflow_material = 2131165244;
    public static final int abc_ic_search_api_material = 2131165248;
    public static final int abc_ic_voice_search_api_material = 2131165249;
    public static final int abc_item_background_holo_dark = 2131165250;
    public static final int abc_item_background_holo_light = 2131165251;
    public static final int abc_list_divider_material = 2131165252;
    public static final int abc_list_focused_holo = 2131165254;
    public static final int abc_list_longpressed_holo = 2131165255;
    public static final int abc_list_pressed_holo_dark = 2131165256;
    public static final int abc_list_pressed_holo_light = 2131165257;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165258;
    public static final int abc_list_selector_background_transition_holo_light = 2131165259;
    public static final int abc_list_selector_disabled_holo_dark = 2131165260;
    public static final int abc_list_selector_disabled_holo_light = 2131165261;
    public static final int abc_list_selector_holo_dark = 2131165262;
    public static final int abc_list_selector_holo_light = 2131165263;
    /**
     * From 2131165269 to 2131165273 the inline fields are consecutive; the run stops because
     * 2131165274 to 2131165283 belong to static-block fields such as abc_seekbar_thumb_material.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165269;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165270;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165271;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165272;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165273;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165284;
    public static final int abc_vector_test = 2131165294;
    /**
     * Values jump here from 2131165294 to 2131165396, past the end of the contiguous run; no field
     * in this class takes any of the 101 values in between.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165396;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165397;
    public static final int btn_checkbox_unchecked_mtrl = 2131165398;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165399;
    public static final int btn_radio_off_mtrl = 2131165400;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165401;
    public static final int btn_radio_on_mtrl = 2131165402;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165403;
    /**
     * This group has no gaps from 2131166031 to 2131166042: twelve consecutive values for twelve
     * fields.
     */
    public static final int notification_action_background = 2131166031;
    public static final int notification_bg = 2131166032;
    public static final int notification_bg_low = 2131166033;
    public static final int notification_bg_low_normal = 2131166034;
    public static final int notification_bg_low_pressed = 2131166035;
    public static final int notification_bg_normal = 2131166036;
    public static final int notification_bg_normal_pressed = 2131166037;
    public static final int notification_icon_background = 2131166038;
    public static final int notification_template_icon_bg = 2131166039;
    public static final int notification_template_icon_low_bg = 2131166040;
    public static final int notification_tile_bg = 2131166041;
    public static final int notify_panel_notification_icon_bg = 2131166042;
    /**
     * These last two values, 2131166441 and 2131166442, are the largest in the class, 399 above
     * the end of the notification group at 2131166042.
     */
    public static final int tooltip_frame_dark = 2131166441;
    public static final int tooltip_frame_light = 2131166442;
    /**
     * These fields have no initializer, so as blank finals each must be assigned exactly once in
     * the static block; leaving out an assignment there or assigning a field twice is a compile
     * error.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_star_black_48dp;
    public static final int abc_star_half_black_48dp;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl;
    public static final int abc_text_select_handle_middle_mtrl;
    public static final int abc_text_select_handle_right_mtrl;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;


    static {
        // Together with the inline values, this block fills every integer from 2131165216 to
        // 2131165294 with no gap: 79 values (2131165294 - 2131165216 + 1), split as 45 here and 34
        // inline. The assignments follow ascending value, but their order has no effect, since
        // each line writes a different field and none reads another.
        abc_ab_share_pack_mtrl_alpha = 2131165216;
        abc_btn_borderless_material = 2131165218;
        abc_btn_check_material = 2131165219;
        abc_btn_check_material_anim = 2131165220;
        abc_btn_colored_material = 2131165223;
        abc_btn_default_mtrl_shape = 2131165224;
        abc_btn_radio_material = 2131165225;
        abc_btn_radio_material_anim = 2131165226;
        abc_cab_background_internal_bg = 2131165231;
        abc_cab_background_top_material = 2131165232;
        abc_cab_background_top_mtrl_alpha = 2131165233;
        abc_dialog_material_background = 2131165235;
        abc_edit_text_material = 2131165236;
        abc_ic_ab_back_material = 2131165237;
        abc_ic_commit_search_api_mtrl_alpha = 2131165240;
        abc_ic_menu_copy_mtrl_am_alpha = 2131165242;
        abc_ic_menu_cut_mtrl_alpha = 2131165243;
        abc_ic_menu_paste_mtrl_am_alpha = 2131165245;
        abc_ic_menu_selectall_mtrl_alpha = 2131165246;
        abc_ic_menu_share_mtrl_alpha = 2131165247;
        abc_list_divider_mtrl_alpha = 2131165253;
        abc_menu_hardkey_panel_mtrl_mult = 2131165264;
        abc_popup_background_mtrl_mult = 2131165265;
        abc_ratingbar_indicator_material = 2131165266;
        abc_ratingbar_material = 2131165267;
        abc_ratingbar_small_material = 2131165268;
        abc_seekbar_thumb_material = 2131165274;
        abc_seekbar_tick_mark_material = 2131165275;
        abc_seekbar_track_material = 2131165276;
        abc_spinner_mtrl_am_alpha = 2131165277;
        abc_spinner_textfield_background_material = 2131165278;
        abc_star_black_48dp = 2131165279;
        abc_star_half_black_48dp = 2131165280;
        abc_switch_thumb_material = 2131165281;
        abc_switch_track_mtrl_alpha = 2131165282;
        abc_tab_indicator_material = 2131165283;
        abc_text_cursor_material = 2131165285;
        abc_text_select_handle_left_mtrl = 2131165286;
        abc_text_select_handle_middle_mtrl = 2131165287;
        abc_text_select_handle_right_mtrl = 2131165288;
        abc_textfield_activated_mtrl_alpha = 2131165289;
        abc_textfield_default_mtrl_alpha = 2131165290;
        abc_textfield_search_activated_mtrl_alpha = 2131165291;
        abc_textfield_search_default_mtrl_alpha = 2131165292;
        abc_textfield_search_material = 2131165293;
    }
}
