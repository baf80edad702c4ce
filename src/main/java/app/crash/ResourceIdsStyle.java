/*
 * Holds integer ids for seven style resources. The trailing comments give dotted style names, and
 * the field names replace each dot with an underscore, as in AppTheme_Dialog.
 */
package app.crash;

public final class ResourceIdsStyle
{
	public static int AppTheme = 2132017456; //app:style/AppTheme
	public static int AppTheme_Dialog = 2132017519; //app:style/AppTheme.Dialog
	public static int Theme_AnimateSwitch = 2132017604; //app:style/Theme.AnimateSwitch
	public static int Theme_Example = 2132017605; //app:style/Theme.Example
	public static int button = 2132017946; //app:style/button
	public static int button_light_blue = 2132017947; //app:style/button.light.blue
	public static int button_main = 2132017948; //app:style/button.main
}
