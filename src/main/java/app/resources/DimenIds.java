/*
 * Publishes named int values as public static fields that are not final, so they can be reassigned
 * at runtime and are read at each use rather than inlined by the compiler. The empty public
 * constructor gives instances with no state of their own.
 */
package app.resources;

public final class DimenIds {
   public static int dimen1 = 2131165854;
   public static int dimen2 = 2131165855;
   public static int dimen3 = 2131165856;
   public static int dimen4 = 2131165857;
   public static int dimen5 = 2131165861;
   public static int dimen6 = 2131165862;
   public static int dimen7 = 2131165935;
   public static int dimen8 = 2131165967;
   public static int dimen9 = 2131165968;
   public static int dimen10 = 2131165970;
   public static int dimen11 = 2131165974;
   public static int dimen12 = 2131165975;
   public static int dimen13 = 2131165976;
   public static int dimen14 = 2131165988;
   public static int dimen15 = 2131165989;
   public static int dimen16 = 2131165990;
   public static int dimen17 = 2131165991;
   public static int dimen18 = 2131165992;
   public static int dimen19 = 2131166014;
   public static int dimen20 = 2131166016;
   public static int dimen21 = 2131166034;
   public static int dimen22 = 2131166045;
   public static int dimen23 = 2131166079;
   public static int dimen24 = 2131166091;
   public static int dimen25 = 2131166103;
   public static int dimen26 = 2131166104;
   /**
    * Value order breaks here: dimen27, dimen29 and dimen31 fall far below their neighbours, which
    * continue the earlier ascending run, so suffix order is no guide to value order.
    */
   public static int dimen27 = 2131165352;
   public static int dimen28 = 2131166105;
   public static int dimen29 = 2131165356;
   public static int dimen30 = 2131166106;
   public static int dimen31 = 2131165357;
   /**
    * From dimen32 on the values rise again and end at dimen54, just below dimen1.
    */
   public static int dimen32 = 2131165362;
   public static int dimen33 = 2131165377;
   public static int dimen34 = 2131165378;
   public static int dimen35 = 2131165384;
   public static int dimen36 = 2131165502;
   public static int dimen37 = 2131165537;
   public static int dimen38 = 2131165539;
   public static int dimen39 = 2131165541;
   public static int dimen40 = 2131165542;
   public static int dimen41 = 2131165629;
   public static int dimen42 = 2131165757;
   public static int dimen43 = 2131165758;
   public static int dimen44 = 2131165764;
   public static int dimen45 = 2131165832;
   public static int dimen46 = 2131165833;
   public static int dimen47 = 2131165834;
   public static int dimen48 = 2131165840;
   public static int dimen49 = 2131165848;
   public static int dimen50 = 2131165849;
   public static int dimen51 = 2131165850;
   public static int dimen52 = 2131165851;
   public static int dimen53 = 2131165852;
   public static int dimen54 = 2131165853;

   public DimenIds() {
   }
}
