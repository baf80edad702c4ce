/*
 * Keeps named int values in non-final public static fields, so they can change at runtime; values
 * increase with the suffix from mipmap1 to mipmap12.
 */
package app.resources;

public final class MipmapIds {
   public static int mipmap1 = 2131230767;
   public static int mipmap2 = 2131230768;
   public static int mipmap3 = 2131230884;
   public static int mipmap4 = 2131231043;
   public static int mipmap5 = 2131231045;
   public static int mipmap6 = 2131231080;
   public static int mipmap7 = 2131231081;
   public static int mipmap8 = 2131231082;
   public static int mipmap9 = 2131231091;
   public static int mipmap10 = 2131231092;
   public static int mipmap11 = 2131231094;
   public static int mipmap12 = 2131231116;

   public MipmapIds() {
   }
}
