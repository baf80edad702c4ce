/*
 * Maps string resource names to integer ids, one public static int per string, in ascending
 * numeric order from 2131951619 to 2131952204. The text itself is not held here: a field holds
 * only the key, and the resource name it stands for is repeated in its trailing comment. As with
 * the other id tables in this package, the fields are not final. The compiler therefore does not
 * inline their values into callers, and every read picks up the value current at run time.
 */
package app.crash;

/**
 * Declared final with no constructor written, so Java supplies a public no-argument one; instances
 * carry no state, since every field is static.
 */
public final class ResourceIdsString
{
	/**
	 * The first and lowest id in the table. The next field, bug_report_pending, is 2131951647, 28
	 * higher, so neighbouring fields are not numerically adjacent in general.
	 */
	public static int action_settings = 2131951619; //app:string/action_settings
	public static int bug_report_pending = 2131951647; //app:string/bug_report_pending
	/**
	 * The off and on variants are adjacent at 2131951653 and 2131951654, and
	 * clear_favorites_request follows at 2131951655.
	 */
	public static int button_off_extended = 2131951653; //app:string/button_off_extended
	public static int button_on_extended = 2131951654; //app:string/button_on_extended
	public static int clear_favorites_request = 2131951655; //app:string/clear_favorites_request
	public static int close_button = 2131951658; //app:string/close_button
	public static int close_cmd = 2131951659; //app:string/close_cmd
	/**
	 * create_report is 2131951664 and create_report_button is 2131951666, two apart.
	 * create_report_button and create_report_description are consecutive at 2131951666 and
	 * 2131951667.
	 */
	public static int create_report = 2131951664; //app:string/create_report
	public static int create_report_button = 2131951666; //app:string/create_report_button
	public static int create_report_description = 2131951667; //app:string/create_report_description
	public static int dios_motivational_msg_1 = 2131951671; //app:string/dios_motivational_msg_ 1
	public static int error_message_des = 2131951680; //app:string/error_message_des
	public static int error_message_header = 2131951682; //app:string/error_message_header
	/**
	 * The exit strings use two naming styles. exitBtnText, exitTitle and exitWarningMsg run
	 * 2131951692 to 2131951694, and the exit_confirmation_request pair follows at 2131951699 and
	 * 2131951700.
	 */
	public static int exitBtnText = 2131951692; //app:string/exitBtnText
	public static int exitTitle = 2131951693; //app:string/exitTitle
	public static int exitWarningMsg = 2131951694; //app:string/exitWarningMsg
	public static int exit_confirmation_request = 2131951699; //app:string/exit_confirmation_request
	public static int exit_confirmation_request_short = 2131951700; //app:string/exit_confirmation_request_short
	/**
	 * hint_compose_error_message and its 1 and 2 variants hold three consecutive ids, 2131951722
	 * through 2131951724. The seven hint_optin_handler fields continue straight on from 2131951725
	 * to 2131951731.
	 */
	public static int hint_compose_error_message = 2131951722; //app:string/hint_compose_error_message
	public static int hint_compose_error_message1 = 2131951723; //app:string/hint_compose_error_message1
	public static int hint_compose_error_message2 = 2131951724; //app:string/hint_compose_error_message2
	public static int hint_optin_handler = 2131951725; //app:string/hint_optin_handler
	public static int hint_optin_handler2 = 2131951726; //app:string/hint_optin_handler2
	public static int hint_optin_handler3 = 2131951727; //app:string/hint_optin_handler3
	public static int hint_optin_handler_v = 2131951728; //app:string/hint_optin_handler_v
	public static int hint_optin_handler_v1 = 2131951729; //app:string/hint_optin_handler_v1
	public static int hint_optin_handler_v2 = 2131951730; //app:string/hint_optin_handler_v2
	public static int hint_optin_handler_v3 = 2131951731; //app:string/hint_optin_handler_v3
	/**
	 * hint_username, at 2131951738, comes before hint_user_comment, at 2131951740, even though
	 * hint_user_comment sorts first character by character. Field order here is therefore not
	 * plain ASCII order.
	 */
	public static int hint_username = 2131951738; //app:string/hint_username
	public static int hint_user_comment = 2131951740; //app:string/hint_user_comment
	/**
	 * The number after html_text_ does not predict the id. html_text_1 to html_text_2 rise by one
	 * (2131951744, 2131951745), but html_text_2 to html_text_3 jump by two, to 2131951747.
	 */
	public static int html_text_1 = 2131951744; //app:string/html_text_1
	public static int html_text_2 = 2131951745; //app:string/html_text_2
	public static int html_text_3 = 2131951747; //app:string/html_text_3
	public static int html_text_4 = 2131951748; //app:string/html_text_4
	public static int html_text_5 = 2131951750; //app:string/html_text_5
	public static int html_text_6 = 2131951751; //app:string/html_text_6
	public static int html_text_7 = 2131951752; //app:string/html_text_7
	public static int html_text_8 = 2131951754; //app:string/html_text_8
	public static int html_text_9 = 2131951755; //app:string/html_text_9
	public static int html_text_10 = 2131951756; //app:string/html_text_10
	/**
	 * The suffix goes from 10 to 12 here while the id rises by two, 2131951756 to 2131951758. Yet
	 * html_text_12 to html_text_13 rises by three, to 2131951761.
	 */
	public static int html_text_12 = 2131951758; //app:string/html_text_12
	public static int html_text_13 = 2131951761; //app:string/html_text_13
	public static int html_text_14 = 2131951762; //app:string/html_text_14
	public static int html_text_15 = 2131951763; //app:string/html_text_15
	public static int html_text_16 = 2131951764; //app:string/html_text_16
	public static int html_text_17 = 2131951765; //app:string/html_text_17
	public static int html_text_18 = 2131951766; //app:string/html_text_18
	public static int html_text_19 = 2131951767; //app:string/html_text_19
	/**
	 * From html_text_19 at 2131951767 to html_text_24 at 2131951772, the id gap of five happens to
	 * match the suffix gap. The same holds for 26 to 28, which is 2131951774 to 2131951776.
	 */
	public static int html_text_24 = 2131951772; //app:string/html_text_24
	public static int html_text_25 = 2131951773; //app:string/html_text_25
	public static int html_text_26 = 2131951774; //app:string/html_text_26
	public static int html_text_28 = 2131951776; //app:string/html_text_28
	public static int iapAddons_tooltip = 2131951779; //app:string/iapAddons_tooltip
	/**
	 * iapUpgradeCheck through iapUpgradeCheck6 are consecutive, 2131951783 to 2131951788.
	 * iapUpgradeCheck8 is 2131951790, leaving one number between.
	 */
	public static int iapUpgradeCheck = 2131951783; //app:string/iapUpgradeCheck
	public static int iapUpgradeCheck2 = 2131951784; //app:string/iapUpgradeCheck2
	public static int iapUpgradeCheck3 = 2131951785; //app:string/iapUpgradeCheck3
	public static int iapUpgradeCheck4 = 2131951786; //app:string/iapUpgradeCheck4
	public static int iapUpgradeCheck5 = 2131951787; //app:string/iapUpgradeCheck5
	public static int iapUpgradeCheck6 = 2131951788; //app:string/iapUpgradeCheck6
	public static int iapUpgradeCheck8 = 2131951790; //app:string/iapUpgradeCheck8
	/**
	 * index_inapp_upgrade_promoter_header is 2131951793. index_inapp_upgrade_txt through txt7 fill
	 * the seven consecutive ids 2131951794 to 2131951800.
	 */
	public static int index_inapp_upgrade_promoter_header = 2131951793; //app:string/index_inapp_upgrade_promoter_header
	public static int index_inapp_upgrade_txt = 2131951794; //app:string/index_inapp_upgrade_txt
	public static int index_inapp_upgrade_txt2 = 2131951795; //app:string/index_inapp_upgrade_txt2
	public static int index_inapp_upgrade_txt3 = 2131951796; //app:string/index_inapp_upgrade_txt3
	public static int index_inapp_upgrade_txt4 = 2131951797; //app:string/index_inapp_upgrade_txt4
	public static int index_inapp_upgrade_txt5 = 2131951798; //app:string/index_inapp_upgrade_txt5
	public static int index_inapp_upgrade_txt6 = 2131951799; //app:string/index_inapp_upgrade_txt6
	public static int index_inapp_upgrade_txt7 = 2131951800; //app:string/index_inapp_upgrade_txt7
	/**
	 * initial_full_widget_msg, kb_shortcut and likeoption_question are each five apart:
	 * 2131951805, 2131951810 and 2131951815.
	 */
	public static int initial_full_widget_msg = 2131951805; //app:string/initial_full_widget_msg
	public static int kb_shortcut = 2131951810; //app:string/kb_shortcut
	public static int likeoption_question = 2131951815; //app:string/likeoption_question
	public static int likeoption_question2 = 2131951816; //app:string/likeoption_question2
	public static int likeoption_question3 = 2131951817; //app:string/likeoption_question3
	/**
	 * likeoption_question_v is 2131951819, two above likeoption_question3 at 2131951817.
	 */
	public static int likeoption_question_v = 2131951819; //app:string/likeoption_question_v
	public static int my_version_c = 2131951824; //app:string/my_version_c
	public static int my_version_c2 = 2131951825; //app:string/my_version_c2
	/**
	 * next_msg through next_msg5 and next_msg_sq through next_msg_sq5 form one unbroken run of ten
	 * ids, 2131951829 to 2131951838. next_msg5 at 2131951833 is followed directly by next_msg_sq
	 * at 2131951834.
	 */
	public static int next_msg = 2131951829; //app:string/next_msg
	public static int next_msg2 = 2131951830; //app:string/next_msg2
	public static int next_msg3 = 2131951831; //app:string/next_msg3
	public static int next_msg4 = 2131951832; //app:string/next_msg4
	public static int next_msg5 = 2131951833; //app:string/next_msg5
	public static int next_msg_sq = 2131951834; //app:string/next_msg_sq
	public static int next_msg_sq2 = 2131951835; //app:string/next_msg_sq2
	public static int next_msg_sq3 = 2131951836; //app:string/next_msg_sq3
	public static int next_msg_sq4 = 2131951837; //app:string/next_msg_sq4
	public static int next_msg_sq5 = 2131951838; //app:string/next_msg_sq5
	/**
	 * The next_suggestion_msg_sq fields begin at suffix 2 and take four consecutive ids,
	 * 2131951842 to 2131951845.
	 */
	public static int next_suggestion_msg_sq2 = 2131951842; //app:string/next_suggestion_msg_sq2
	public static int next_suggestion_msg_sq3 = 2131951843; //app:string/next_suggestion_msg_sq3
	public static int next_suggestion_msg_sq4 = 2131951844; //app:string/next_suggestion_msg_sq4
	public static int next_suggestion_msg_sq5 = 2131951845; //app:string/next_suggestion_msg_sq5
	/**
	 * optin_head is 2131951854 and optin_info is 2131951857, with optin_info2 following at
	 * 2131951858.
	 */
	public static int optin_head = 2131951854; //app:string/optin_head
	public static int optin_info = 2131951857; //app:string/optin_info
	public static int optin_info2 = 2131951858; //app:string/optin_info2
	/**
	 * optin_info7_v, v2 and v3 take 2131951863 to 2131951865. The six optin_mpicker_category_data
	 * fields follow directly from 2131951866.
	 */
	public static int optin_info7_v = 2131951863; //app:string/optin_info7_v
	public static int optin_info7_v2 = 2131951864; //app:string/optin_info7_v2
	public static int optin_info7_v3 = 2131951865; //app:string/optin_info7_v3
	public static int optin_mpicker_category_data_mb = 2131951866; //app:string/optin_mpicker_category_data_mb
	public static int optin_mpicker_category_data_web = 2131951867; //app:string/optin_mpicker_category_data_web
	public static int optin_mpicker_category_data_web2 = 2131951868; //app:string/optin_mpicker_category_data_web2
	public static int optin_mpicker_category_data_web3 = 2131951869; //app:string/optin_mpicker_category_data_web3
	public static int optin_mpicker_category_data_web4 = 2131951870; //app:string/optin_mpicker_category_data_web4
	/**
	 * The suffix step from 4 to 6 spans 2131951870 to 2131951872, and optin_mpicker_name_gps is
	 * two further on, at 2131951874.
	 */
	public static int optin_mpicker_category_data_web6 = 2131951872; //app:string/optin_mpicker_category_data_web6
	public static int optin_mpicker_name_gps = 2131951874; //app:string/optin_mpicker_name_gps
	/**
	 * preview_downgrade_msg6 is adjacent to preview_downgrade_msg, at 2131951914 and 2131951915,
	 * despite the 6 in its name.
	 */
	public static int preview_downgrade_msg = 2131951914; //app:string/preview_downgrade_msg
	public static int preview_downgrade_msg6 = 2131951915; //app:string/preview_downgrade_msg6
	/**
	 * The sweeper_id_msg fields are ordered the way their names compare character by character,
	 * not by the number in them. sweeper_id_msg6 (2131951983) and the other forms with no
	 * underscore before the digit come first, since a digit sorts before an underscore.
	 */
	public static int sweeper_id_msg6 = 2131951983; //app:string/sweeper_id_msg6
	public static int sweeper_id_msg6_v = 2131951985; //app:string/sweeper_id_msg6_v
	public static int sweeper_id_msg8_v = 2131951987; //app:string/sweeper_id_msg8_v
	public static int sweeper_id_msg9 = 2131951988; //app:string/sweeper_id_msg9
	public static int sweeper_id_msg9_v = 2131951989; //app:string/sweeper_id_msg9_v
	public static int sweeper_id_msg9_v2 = 2131951990; //app:string/sweeper_id_msg9_v2
	/**
	 * sweeper_id_msg9_v2 at 2131951990 is followed directly by sweeper_id_msg_10 at 2131951991, so
	 * the underscored forms start right after the last underscore-free one.
	 */
	public static int sweeper_id_msg_10 = 2131951991; //app:string/sweeper_id_msg_10
	public static int sweeper_id_msg_10_v = 2131951992; //app:string/sweeper_id_msg_10_v
	public static int sweeper_id_msg_12 = 2131951994; //app:string/sweeper_id_msg_12
	public static int sweeper_id_msg_15_v2 = 2131951998; //app:string/sweeper_id_msg_15_v2
	public static int sweeper_id_msg_15_v3 = 2131951999; //app:string/sweeper_id_msg_15_v3
	/**
	 * The ids cross a decimal boundary here: sweeper_id_msg_15_v3 is 2131951999 and
	 * sweeper_id_msg_16 is 2131952000, still one apart.
	 */
	public static int sweeper_id_msg_16 = 2131952000; //app:string/sweeper_id_msg_16
	public static int sweeper_id_msg_17 = 2131952001; //app:string/sweeper_id_msg_17
	/**
	 * sweeper_id_msg_2_v at 2131952002 directly follows sweeper_id_msg_17 at 2131952001, because 1
	 * sorts before 2. sweeper_id_msg_5 through sweeper_id_msg_8 then take four consecutive ids,
	 * 2131952005 to 2131952008.
	 */
	public static int sweeper_id_msg_2_v = 2131952002; //app:string/sweeper_id_msg_2_v
	public static int sweeper_id_msg_4_v = 2131952004; //app:string/sweeper_id_msg_4_v
	public static int sweeper_id_msg_5 = 2131952005; //app:string/sweeper_id_msg_5
	public static int sweeper_id_msg_6 = 2131952006; //app:string/sweeper_id_msg_6
	public static int sweeper_id_msg_7 = 2131952007; //app:string/sweeper_id_msg_7
	public static int sweeper_id_msg_8 = 2131952008; //app:string/sweeper_id_msg_8
	/**
	 * sweeper_widget_idle_state is 2131952011, three above sweeper_id_msg_8 at 2131952008.
	 */
	public static int sweeper_widget_idle_state = 2131952011; //app:string/sweeper_widget_idle_state
	public static int title_activity_index = 2131952018; //app:string/title_activity_index
	public static int unknown_error_message = 2131952021; //app:string/unknown_error_message
	public static int web_error_message_txt = 2131952032; //app:string/web_error_message_txt
	/**
	 * web_error_message_txt2 at 2131952033 and web_error_message_txt4 at 2131952035 are two apart,
	 * matching their suffix difference.
	 */
	public static int web_error_message_txt2 = 2131952033; //app:string/web_error_message_txt2
	public static int web_error_message_txt4 = 2131952035; //app:string/web_error_message_txt4
	public static int web_error_message_txt5 = 2131952036; //app:string/web_error_message_txt5
	public static int web_error_message_txt6 = 2131952037; //app:string/web_error_message_txt6
	/**
	 * web_error_message_txt6_2 is its own id, 2131952038, one above web_error_message_txt6 at
	 * 2131952037, and not the same resource.
	 */
	public static int web_error_message_txt6_2 = 2131952038; //app:string/web_error_message_txt6_2
	public static int web_error_message_txt7 = 2131952040; //app:string/web_error_message_txt7
	public static int web_error_message_txt8 = 2131952041; //app:string/web_error_message_txt8
	/**
	 * The generic fields run 2131952043 and 2131952044 for generic and generic2, then jump to
	 * 2131952048 for generic6.
	 */
	public static int web_error_message_txt_generic = 2131952043; //app:string/web_error_message_txt_generic
	public static int web_error_message_txt_generic2 = 2131952044; //app:string/web_error_message_txt_generic2
	public static int web_error_message_txt_generic6 = 2131952048; //app:string/web_error_message_txt_generic6
	public static int web_error_message_txt_generic7 = 2131952049; //app:string/web_error_message_txt_generic7
	public static int web_error_message_txt_generic8 = 2131952050; //app:string/web_error_message_txt_generic8
	/**
	 * web_error_message_txt_generic_des through des5 are consecutive, 2131952051 to 2131952055.
	 * des9 is 2131952058, three further on, though its suffix is four higher.
	 */
	public static int web_error_message_txt_generic_des = 2131952051; //app:string/web_error_message_txt_generic_des
	public static int web_error_message_txt_generic_des2 = 2131952052; //app:string/web_error_message_txt_generic_des2
	public static int web_error_message_txt_generic_des3 = 2131952053; //app:string/web_error_message_txt_generic_des3
	public static int web_error_message_txt_generic_des4 = 2131952054; //app:string/web_error_message_txt_generic_des4
	public static int web_error_message_txt_generic_des5 = 2131952055; //app:string/web_error_message_txt_generic_des5
	public static int web_error_message_txt_generic_des9 = 2131952058; //app:string/web_error_message_txt_generic_des9
	/**
	 * des_10 and des_11, written with an underscore, sit at 2131952059 and 2131952060, right after
	 * des9 at 2131952058.
	 */
	public static int web_error_message_txt_generic_des_10 = 2131952059; //app:string/web_error_message_txt_generic_des_10
	public static int web_error_message_txt_generic_des_11 = 2131952060; //app:string/web_error_message_txt_generic_des_11
	public static int web_error_message_txt_sec = 2131952065; //app:string/web_error_message_txt_sec
	public static int web_error_message_txt_sec2 = 2131952066; //app:string/web_error_message_txt_sec2
	/**
	 * webview_text_sec to webview_text_sec2 rise by two, 2131952067 to 2131952069, while sec2 to
	 * sec4 rise by one, to 2131952070. The id gaps here do not track the suffixes.
	 */
	public static int webview_text_sec = 2131952067; //app:string/webview_text_sec
	public static int webview_text_sec2 = 2131952069; //app:string/webview_text_sec2
	public static int webview_text_sec4 = 2131952070; //app:string/webview_text_sec4
	public static int webview_text_sec5 = 2131952071; //app:string/webview_text_sec5
	public static int webview_text_sec8 = 2131952074; //app:string/webview_text_sec8
	public static int widget_close_con = 2131952077; //app:string/widget_close_con
	public static int widget_failure_cause = 2131952079; //app:string/widget_failure_cause
	/**
	 * widget_info_0 is 2131952081 and widget_info_6 is 2131952088, seven apart for a suffix step
	 * of six.
	 */
	public static int widget_info_0 = 2131952081; //app:string/widget_info_0
	public static int widget_info_6 = 2131952088; //app:string/widget_info_6
	public static int widget_info_7 = 2131952089; //app:string/widget_info_7
	public static int widget_info_9 = 2131952091; //app:string/widget_info_9
	/**
	 * widget_info_running and widget_info_stopped are consecutive at 2131952092 and 2131952093.
	 * They differ from widget_info_wait_running and widget_info_wait_stopped further down, at
	 * 2131952145 and 2131952146.
	 */
	public static int widget_info_running = 2131952092; //app:string/widget_info_running
	public static int widget_info_stopped = 2131952093; //app:string/widget_info_stopped
	/**
	 * The widget_info_value_ fields and the widget_value_ fields near the end of the table are
	 * separate families. For example, widget_info_value_hp_r is 2131952094 while widget_value_hp_r
	 * is 2131952185.
	 */
	public static int widget_info_value_hp_r = 2131952094; //app:string/widget_info_value_hp_r
	public static int widget_info_value_multi_r = 2131952095; //app:string/widget_info_value_multi_r
	public static int widget_info_value_tdamage_r = 2131952100; //app:string/widget_info_value_tdamage_r
	public static int widget_info_value_tdps_r = 2131952101; //app:string/widget_info_value_tdps_r
	/**
	 * widget_info_value_time_r through r5 are consecutive, 2131952105 to 2131952109, and the
	 * underscored r_10 is 2131952114.
	 */
	public static int widget_info_value_time_r = 2131952105; //app:string/widget_info_value_time_r
	public static int widget_info_value_time_r2 = 2131952106; //app:string/widget_info_value_time_r2
	public static int widget_info_value_time_r3 = 2131952107; //app:string/widget_info_value_time_r3
	public static int widget_info_value_time_r4 = 2131952108; //app:string/widget_info_value_time_r4
	public static int widget_info_value_time_r5 = 2131952109; //app:string/widget_info_value_time_r5
	public static int widget_info_value_time_r_10 = 2131952114; //app:string/widget_info_value_time_r_10
	/**
	 * r_15 and its v2 to v5 variants take 2131952119 to 2131952123. r_9 comes after them at
	 * 2131952127, since the character 1 sorts before 9.
	 */
	public static int widget_info_value_time_r_15 = 2131952119; //app:string/widget_info_value_time_r_15
	public static int widget_info_value_time_r_15_v2 = 2131952120; //app:string/widget_info_value_time_r_15_v2
	public static int widget_info_value_time_r_15_v3 = 2131952121; //app:string/widget_info_value_time_r_15_v3
	public static int widget_info_value_time_r_15_v4 = 2131952122; //app:string/widget_info_value_time_r_15_v4
	public static int widget_info_value_time_r_15_v5 = 2131952123; //app:string/widget_info_value_time_r_15_v5
	public static int widget_info_value_time_r_9 = 2131952127; //app:string/widget_info_value_time_r_9
	/**
	 * The r_v run, from r_v at 2131952128 through r_v_10 at 2131952138, is eleven consecutive ids.
	 */
	public static int widget_info_value_time_r_v = 2131952128; //app:string/widget_info_value_time_r_v
	public static int widget_info_value_time_r_v1 = 2131952129; //app:string/widget_info_value_time_r_v1
	public static int widget_info_value_time_r_v2 = 2131952130; //app:string/widget_info_value_time_r_v2
	public static int widget_info_value_time_r_v3 = 2131952131; //app:string/widget_info_value_time_r_v3
	public static int widget_info_value_time_r_v4 = 2131952132; //app:string/widget_info_value_time_r_v4
	public static int widget_info_value_time_r_v5 = 2131952133; //app:string/widget_info_value_time_r_v5
	public static int widget_info_value_time_r_v6 = 2131952134; //app:string/widget_info_value_time_r_v6
	public static int widget_info_value_time_r_v7 = 2131952135; //app:string/widget_info_value_time_r_v7
	public static int widget_info_value_time_r_v8 = 2131952136; //app:string/widget_info_value_time_r_v8
	public static int widget_info_value_time_r_v9 = 2131952137; //app:string/widget_info_value_time_r_v9
	public static int widget_info_value_time_r_v_10 = 2131952138; //app:string/widget_info_value_time_r_v_10
	public static int widget_info_wait = 2131952144; //app:string/widget_info_wait
	public static int widget_info_wait_running = 2131952145; //app:string/widget_info_wait_running
	public static int widget_info_wait_stopped = 2131952146; //app:string/widget_info_wait_stopped
	/**
	 * widget_last_dps is 2131952148, and the five widget_last_pos_v fields follow straight on from
	 * 2131952149 to 2131952153.
	 */
	public static int widget_last_dps = 2131952148; //app:string/widget_last_dps
	public static int widget_last_pos_v = 2131952149; //app:string/widget_last_pos_v
	public static int widget_last_pos_v2 = 2131952150; //app:string/widget_last_pos_v2
	public static int widget_last_pos_v3 = 2131952151; //app:string/widget_last_pos_v3
	public static int widget_last_pos_v4 = 2131952152; //app:string/widget_last_pos_v4
	public static int widget_last_pos_v5 = 2131952153; //app:string/widget_last_pos_v5
	/**
	 * widget_optin and its v through v5 variants fill six consecutive ids, 2131952155 to
	 * 2131952160. widget_pause and its three variants continue at 2131952161 to 2131952164.
	 */
	public static int widget_optin = 2131952155; //app:string/widget_optin
	public static int widget_optin_v = 2131952156; //app:string/widget_optin_v
	public static int widget_optin_v2 = 2131952157; //app:string/widget_optin_v2
	public static int widget_optin_v3 = 2131952158; //app:string/widget_optin_v3
	public static int widget_optin_v4 = 2131952159; //app:string/widget_optin_v4
	public static int widget_optin_v5 = 2131952160; //app:string/widget_optin_v5
	public static int widget_pause = 2131952161; //app:string/widget_pause
	public static int widget_pause_v = 2131952162; //app:string/widget_pause_v
	public static int widget_pause_v2 = 2131952163; //app:string/widget_pause_v2
	public static int widget_pause_v3 = 2131952164; //app:string/widget_pause_v3
	/**
	 * The eleven widget_playpause_ and widget_playpuase_ fields run unbroken from 2131952165 to
	 * 2131952175, with the two playpuase ones last.
	 */
	public static int widget_playpause_fullcon = 2131952165; //app:string/widget_playpause_fullcon
	public static int widget_playpause_halfcon = 2131952166; //app:string/widget_playpause_halfcon
	public static int widget_playpause_holder = 2131952167; //app:string/widget_playpause_holder
	public static int widget_playpause_sc = 2131952168; //app:string/widget_playpause_sc
	public static int widget_playpause_view_halfcon = 2131952169; //app:string/widget_playpause_view_halfcon
	public static int widget_playpause_view_sc = 2131952170; //app:string/widget_playpause_view_sc
	public static int widget_playpause_vview = 2131952171; //app:string/widget_playpause_vview
	public static int widget_playpause_vview_sc = 2131952172; //app:string/widget_playpause_vview_sc
	public static int widget_playpause_vview_sc_fc = 2131952173; //app:string/widget_playpause_vview_sc_fc
	public static int widget_playpuase_view2sc = 2131952174; //app:string/widget_playpuase_view2sc
	public static int widget_playpuase_view2sc_fc = 2131952175; //app:string/widget_playpuase_view2sc_fc
	/**
	 * widget_power, widget_power_holder and widget_power_reset are consecutive at 2131952176 to
	 * 2131952178, and widget_power_sc is 2131952180.
	 */
	public static int widget_power = 2131952176; //app:string/widget_power
	public static int widget_power_holder = 2131952177; //app:string/widget_power_holder
	public static int widget_power_reset = 2131952178; //app:string/widget_power_reset
	public static int widget_power_sc = 2131952180; //app:string/widget_power_sc
	public static int widget_power_view_sc = 2131952181; //app:string/widget_power_view_sc
	public static int widget_power_vview_sc = 2131952182; //app:string/widget_power_vview_sc
	/**
	 * ResourceIdsMain holds 2131558489 under this same name. This 2131952184 is a separate string
	 * resource, not that view id.
	 */
	public static int widget_value_hp = 2131952184; //app:string/widget_value_hp
	public static int widget_value_hp_r = 2131952185; //app:string/widget_value_hp_r
	public static int widget_value_multi_r = 2131952187; //app:string/widget_value_multi_r
	public static int widget_value_tdamage_v = 2131952188; //app:string/widget_value_tdamage_v
	public static int widget_value_tdps_r = 2131952190; //app:string/widget_value_tdps_r
	/**
	 * widget_value_time_r is 2131952192, and the underscored r_5 to r_9 take 2131952197 to
	 * 2131952201, so r_5 is five above r.
	 */
	public static int widget_value_time_r = 2131952192; //app:string/widget_value_time_r
	public static int widget_value_time_r_5 = 2131952197; //app:string/widget_value_time_r_5
	public static int widget_value_time_r_6 = 2131952198; //app:string/widget_value_time_r_6
	public static int widget_value_time_r_7 = 2131952199; //app:string/widget_value_time_r_7
	public static int widget_value_time_r_8 = 2131952200; //app:string/widget_value_time_r_8
	public static int widget_value_time_r_9 = 2131952201; //app:string/widget_value_time_r_9
	/**
	 * The last entries, widget_value_time_r_v through r_v3, take 2131952202 to 2131952204, the
	 * highest ids in the table.
	 */
	public static int widget_value_time_r_v = 2131952202; //app:string/widget_value_time_r_v
	public static int widget_value_time_r_v2 = 2131952203; //app:string/widget_value_time_r_v2
	public static int widget_value_time_r_v3 = 2131952204; //app:string/widget_value_time_r_v3
}
