/*
 * Holds named int values in non-final public static fields, listed in ascending value order; any
 * code can reassign them at runtime.
 */
package app.resources;

public final class ColorIds {
   public static int color1 = 2131099762;
   public static int color2 = 2131099766;
   public static int color3 = 2131099767;
   public static int color4 = 2131099768;
   public static int color5 = 2131099769;
   public static int color6 = 2131100380;
   public static int color7 = 2131100426;
   public static int color8 = 2131100453;
   public static int color9 = 2131100454;
   public static int color10 = 2131100457;

   public ColorIds() {
   }
}
