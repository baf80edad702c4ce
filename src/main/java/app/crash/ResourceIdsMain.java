/*
 * Maps view id names to integer ids, one public static int per view, with the resource name
 * repeated in each trailing comment. The class holds no logic and no instance state; its only
 * content is these fields. The fields are not final, so the Java compiler does not inline their
 * values into callers. Every read fetches the value current at run time, and an assignment
 * anywhere in the program changes what every later read sees.
 */
package app.crash;

/**
 * Declared final with no constructor written, so it can't be subclassed and Java supplies a public
 * no-argument constructor.
 */
public final class ResourceIdsMain
{
	/**
	 * Ids rise by one per field from here, 2131558449, through widget_time at 2131558485; later in
	 * the table the run breaks in places.
	 */
	public static int avatar = 2131558449; //app:id/avatar
	public static int bar = 2131558450; //app:id/bar
	public static int bug_report_buttons_vg = 2131558451; //app:id/bug_report_buttons_vg
	public static int bug_report_cancelled_tv = 2131558452; //app:id/bug_report_cancelled_tv
	public static int bug_report_progress = 2131558453; //app:id/bug_report_progress
	public static int close_view = 2131558454; //app:id/close_view
	public static int error_avatar = 2131558455; //app:id/error_avatar
	public static int error_avatar_holder = 2131558456; //app:id/error_avatar_holder
	public static int error_user_img = 2131558457; //app:id/error_user_img
	public static int error_user_img_holder = 2131558458; //app:id/error_user_img_holder
	public static int error_user_text = 2131558459; //app:id/error_user_text
	public static int error_user_text_holder = 2131558460; //app:id/error_user_text_holder
	public static int header = 2131558461; //app:id/header
	public static int logo_image = 2131558462; //app:id/logo_image
	public static int report_message_btn = 2131558463; //app:id/report_message_btn
	public static int report_progress_desc = 2131558464; //app:id/report_progress_desc
	public static int report_progress_message = 2131558465; //app:id/report_progress_message
	/**
	 * Like every field in this table whose name ends in 2, request_focus_con2 is exactly one above
	 * its unsuffixed partner: 2131558466 and 2131558467. The two values differ, so the fields are
	 * not interchangeable.
	 */
	public static int request_focus_con = 2131558466; //app:id/request_focus_con
	public static int request_focus_con2 = 2131558467; //app:id/request_focus_con2
	public static int request_focus_view = 2131558468; //app:id/request_focus_view
	public static int user_comment = 2131558469; //app:id/user_comment
	public static int user_comment_txt = 2131558470; //app:id/user_comment_txt
	public static int user_comment_wrapper = 2131558471; //app:id/user_comment_wrapper
	public static int user_name = 2131558472; //app:id/user_name
	public static int username_txt = 2131558473; //app:id/username_txt
	public static int web_error_log_btn = 2131558474; //app:id/web_error_log_btn
	public static int web_error_report_btn = 2131558475; //app:id/web_error_report_btn
	public static int web_log_txt = 2131558476; //app:id/web_log_txt
	public static int web_reported_txt = 2131558477; //app:id/web_reported_txt
	public static int webview = 2131558478; //app:id/webview
	public static int widget_frame = 2131558479; //app:id/widget_frame
	public static int widget_help = 2131558480; //app:id/widget_help
	public static int widget_logo = 2131558481; //app:id/widget_logo
	public static int widget_phase = 2131558482; //app:id/widget_phase
	public static int widget_refresh = 2131558483; //app:id/widget_refresh
	public static int widget_status = 2131558484; //app:id/widget_status
	public static int widget_time = 2131558485; //app:id/widget_time
	/**
	 * The value jumps from 2131558485 to 2131558487 here, so an id can't be computed from its
	 * neighbour by adding one; read each field by name.
	 */
	public static int widget_togglePlayPause = 2131558487; //app:id/widget_togglePlayPause
	/**
	 * The widget_value_ fields run without a break from 2131558488 to 2131558495.
	 */
	public static int widget_value_dps = 2131558488; //app:id/widget_value_dps
	/**
	 * ResourceIdsString has a field with this same name holding 2131952184. That is a different
	 * resource from this view id, so qualify the class name when both classes are in reach.
	 */
	public static int widget_value_hp = 2131558489; //app:id/widget_value_hp
	public static int widget_value_last_dps = 2131558490; //app:id/widget_value_last_dps
	public static int widget_value_multi = 2131558491; //app:id/widget_value_multi
	public static int widget_value_raid_status = 2131558492; //app:id/widget_value_raid_status
	public static int widget_value_tdamage = 2131558493; //app:id/widget_value_tdamage
	public static int widget_value_tdps = 2131558494; //app:id/widget_value_tdps
	public static int widget_value_time = 2131558495; //app:id/widget_value_time
	/**
	 * Another break: widget_value_time at 2131558495 is followed by widget_warning_icon at
	 * 2131558497.
	 */
	public static int widget_warning_icon = 2131558497; //app:id/widget_warning_icon
	public static int widget_warning_text = 2131558498; //app:id/widget_warning_text
	/**
	 * The wifiswift_ fields run 2131558499 to 2131558513 and then 2131558516 to 2131558521. Each
	 * one ending in 2 sits one above its partner, for example wifiswift_btn_favorite at 2131558500
	 * and wifiswift_btn_favorite2 at 2131558501.
	 */
	public static int wifiswift_btn = 2131558499; //app:id/wifiswift_btn
	public static int wifiswift_btn_favorite = 2131558500; //app:id/wifiswift_btn_favorite
	public static int wifiswift_btn_favorite2 = 2131558501; //app:id/wifiswift_btn_favorite2
	public static int wifiswift_btn_on_off = 2131558502; //app:id/wifiswift_btn_on_off
	public static int wifiswift_btn_on_off2 = 2131558503; //app:id/wifiswift_btn_on_off2
	public static int wifiswift_btn_panel_back = 2131558504; //app:id/wifiswift_btn_panel_back
	public static int wifiswift_btn_t_history_erase = 2131558505; //app:id/wifiswift_btn_t_history_erase
	public static int wifiswift_btn_t_history_erase2 = 2131558506; //app:id/wifiswift_btn_t_history_erase2
	public static int wifiswift_btn_t_history_erase_msg = 2131558507; //app:id/wifiswift_btn_t_history_erase_msg
	public static int wifiswift_btn_t_history_erase_msg2 = 2131558508; //app:id/wifiswift_btn_t_history_erase_msg2
	public static int wifiswift_clamp_btn_empty = 2131558509; //app:id/wifiswift_clamp_btn_empty
	public static int wifiswift_no_fav_hint = 2131558510; //app:id/wifiswift_no_fav_hint
	public static int wifiswift_no_fav_hint2 = 2131558511; //app:id/wifiswift_no_fav_hint2
	public static int wifiswift_panel = 2131558512; //app:id/wifiswift_panel
	public static int wifiswift_panel_con = 2131558513; //app:id/wifiswift_panel_con
	/**
	 * Two values, 2131558514 and 2131558515, are skipped between wifiswift_panel_con at 2131558513
	 * and this field.
	 */
	public static int wifiswift_txt_info = 2131558516; //app:id/wifiswift_txt_info
	public static int wifiswift_txt_info2 = 2131558517; //app:id/wifiswift_txt_info2
	public static int wifiswift_txt_info_v = 2131558518; //app:id/wifiswift_txt_info_v
	public static int wifiswift_txt_info_v2 = 2131558519; //app:id/wifiswift_txt_info_v2
	public static int wifiswift_txt_ipadr = 2131558520; //app:id/wifiswift_txt_ipadr
	public static int wifiswift_txt_ipadr2 = 2131558521; //app:id/wifiswift_txt_ipadr2
}
