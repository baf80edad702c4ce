/*
 * Publishes named int values as public static fields that are not final, so any code may reassign
 * them and each read fetches the current value. The class adds nothing else besides an empty
 * public constructor.
 */
package app.resources;

public final class ViewIds {
   /**
    * id1 to id19 rise in value with their suffix.
    */
   public static int id1 = 2131362328;
   public static int id2 = 2131362330;
   public static int id3 = 2131362331;
   public static int id4 = 2131362335;
   public static int id5 = 2131362337;
   public static int id6 = 2131362341;
   public static int id7 = 2131362427;
   public static int id8 = 2131362469;
   public static int id9 = 2131362483;
   public static int id10 = 2131362484;
   public static int id11 = 2131362546;
   public static int id12 = 2131362547;
   public static int id13 = 2131362552;
   public static int id14 = 2131362553;
   public static int id15 = 2131362554;
   public static int id16 = 2131362555;
   public static int id17 = 2131362556;
   public static int id18 = 2131362557;
   public static int id19 = 2131362657;
   /**
    * Suffix order and value order diverge here: id20 to id45 restart below id1 and rise again,
    * ending just under it.
    */
   public static int id20 = 2131361896;
   public static int id21 = 2131361907;
   public static int id22 = 2131361919;
   public static int id23 = 2131361933;
   public static int id24 = 2131361962;
   public static int id25 = 2131361963;
   public static int id26 = 2131362076;
   public static int id27 = 2131362104;
   public static int id28 = 2131362249;
   public static int id29 = 2131362250;
   public static int id30 = 2131362251;
   public static int id31 = 2131362254;
   public static int id32 = 2131362256;
   public static int id33 = 2131362257;
   public static int id34 = 2131362259;
   public static int id35 = 2131362266;
   public static int id36 = 2131362292;
   public static int id37 = 2131362294;
   public static int id38 = 2131362295;
   public static int id39 = 2131362296;
   public static int id40 = 2131362297;
   public static int id41 = 2131362321;
   public static int id42 = 2131362322;
   public static int id43 = 2131362323;
   public static int id44 = 2131362324;
   public static int id45 = 2131362325;

   public ViewIds() {
   }
}
