/*
 * Publishes named int values as public static fields without final, so any class may reassign them
 * and every reader gets the current value instead of a compile-time inlined copy. Nothing else is
 * stored, and the empty public constructor creates instances that carry no state.
 */
package app.resources;

public final class AttrIds {
   /**
    * The first run, attr1 to attr23, is in ascending value order.
    */
   public static int attr1 = 2130969446;
   public static int attr2 = 2130969449;
   public static int attr3 = 2130969451;
   public static int attr4 = 2130969452;
   public static int attr5 = 2130969453;
   public static int attr6 = 2130969457;
   public static int attr7 = 2130969458;
   public static int attr8 = 2130969459;
   public static int attr9 = 2130969461;
   public static int attr10 = 2130969543;
   public static int attr11 = 2130969607;
   public static int attr12 = 2130969706;
   public static int attr13 = 2130969733;
   public static int attr14 = 2130969734;
   public static int attr15 = 2130969735;
   public static int attr16 = 2130969736;
   public static int attr17 = 2130969737;
   public static int attr18 = 2130969738;
   public static int attr19 = 2130969739;
   public static int attr20 = 2130969823;
   public static int attr21 = 2130969847;
   public static int attr22 = 2130969850;
   public static int attr23 = 2130969897;
   /**
    * Field numbering does not follow value order: from here the values restart below attr23 and
    * climb again up to attr49, so a higher suffix does not mean a larger value.
    */
   public static int attr24 = 2130968642;
   public static int attr25 = 2130968706;
   public static int attr26 = 2130968766;
   public static int attr27 = 2130968781;
   public static int attr28 = 2130968796;
   public static int attr29 = 2130968841;
   public static int attr30 = 2130968842;
   public static int attr31 = 2130968844;
   public static int attr32 = 2130968861;
   public static int attr33 = 2130968863;
   public static int attr34 = 2130968870;
   public static int attr35 = 2130968877;
   public static int attr36 = 2130968884;
   public static int attr37 = 2130969020;
   public static int attr38 = 2130969022;
   public static int attr39 = 2130969023;
   public static int attr40 = 2130969024;
   public static int attr41 = 2130969096;
   public static int attr42 = 2130969184;
   public static int attr43 = 2130969185;
   public static int attr44 = 2130969345;
   public static int attr45 = 2130969346;
   public static int attr46 = 2130969359;
   public static int attr47 = 2130969367;
   public static int attr48 = 2130969379;
   public static int attr49 = 2130969443;

   public AttrIds() {
   }
}
