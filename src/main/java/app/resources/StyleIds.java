/*
 * Holds named int values in reassignable public static fields, since none is final, so readers see
 * the current value; values mostly rise with the suffix number.
 */
package app.resources;

public final class StyleIds {
   public static int style1 = 2132017610;
   public static int style2 = 2132017959;
   public static int style3 = 2132018024;
   public static int style4 = 2132018026;
   public static int style5 = 2132018028;
   public static int style6 = 2132018033;
   public static int style7 = 2132018034;
   public static int style8 = 2132018163;
   public static int style9 = 2132018165;
   public static int style10 = 2132018168;
   public static int style11 = 2132018209;
   public static int style12 = 2132018217;
   public static int style13 = 2132018229;
   public static int style14 = 2132018235;
   /**
    * style15 is smaller than style14, one place where value order and suffix order disagree.
    */
   public static int style15 = 2132018231;
   public static int style16 = 2132018241;
   public static int style17 = 2132018242;
   public static int style18 = 2132018245;
   public static int style19 = 2132018249;
   public static int style20 = 2132018250;
   public static int style21 = 2132018309;
   public static int style22 = 2132018317;

   public StyleIds() {
   }
}
