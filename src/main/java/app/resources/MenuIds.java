/*
 * Holds named int values in public static fields that any code may reassign, since none is final.
 * Values rise with the suffix number, in short consecutive runs separated by gaps, such as menu1
 * to menu3.
 */
package app.resources;

public final class MenuIds {
   public static int menu1 = 2131558444;
   public static int menu2 = 2131558445;
   public static int menu3 = 2131558446;
   public static int menu4 = 2131558535;
   public static int menu5 = 2131558536;
   public static int menu6 = 2131558537;
   public static int menu7 = 2131558539;
   public static int menu8 = 2131558540;
   public static int menu9 = 2131558541;
   public static int menu10 = 2131558574;
   public static int menu11 = 2131558575;
   public static int menu12 = 2131558576;
   public static int menu13 = 2131558578;
   public static int menu14 = 2131558580;
   public static int menu15 = 2131558583;
   public static int menu16 = 2131558584;
   public static int menu17 = 2131558589;
   public static int menu18 = 2131558590;

   public MenuIds() {
   }
}
