/*
 * Holds integer ids for the two dimension resources named in the trailing comments.
 */
package app.crash;

public final class ResourceIdsDimen
{
	public static int oval_length = 2131886080; //app:dimen/oval_length
	public static int oval_width = 2131886081; //app:dimen/oval_width
}
