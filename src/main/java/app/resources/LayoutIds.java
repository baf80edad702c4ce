/*
 * Three reassignable public static int fields, in increasing value order.
 */
package app.resources;

public final class LayoutIds {
   public static int layout1 = 2131427330;
   public static int layout2 = 2131427366;
   public static int layout3 = 2131427380;

   public LayoutIds() {
   }
}
