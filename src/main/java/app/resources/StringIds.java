/*
 * Groups named int values as public static fields without final, so any class can overwrite them
 * and readers see the latest assignment rather than an inlined copy. Values rise with the suffix
 * number from string1 to string23, and the public constructor yields an instance with no fields of
 * its own.
 */
package app.resources;

public final class StringIds {
   public static int string1 = 2131951677;
   public static int string2 = 2131951695;
   public static int string3 = 2131951696;
   public static int string4 = 2131951697;
   public static int string5 = 2131951702;
   public static int string6 = 2131951789;
   public static int string7 = 2131951802;
   public static int string8 = 2131951930;
   public static int string9 = 2131951931;
   public static int string10 = 2131951932;
   public static int string11 = 2131951933;
   public static int string12 = 2131951946;
   public static int string13 = 2131951947;
   public static int string14 = 2131951952;
   public static int string15 = 2131951953;
   public static int string16 = 2131951961;
   public static int string17 = 2131951968;
   public static int string18 = 2131951969;
   public static int string19 = 2131951970;
   public static int string20 = 2131951971;
   public static int string21 = 2131951972;
   public static int string22 = 2131952012;
   public static int string23 = 2131952112;

   public StringIds() {
   }
}
