/*
 * Holds the integer ids of three color resources. Each is a plain static field that is read
 * wherever it is used.
 */
package app.crash;

public final class ResourceIdsColor
{
	public static int logo_button_default = 2131689472; //app:color/logo_button_default
	public static int logo_button_fill_default = 2131689473; //app:color/logo_button_fill_default
	public static int logo_button_stroke_default = 2131689474; //app:color/logo_button_stroke_default
}
