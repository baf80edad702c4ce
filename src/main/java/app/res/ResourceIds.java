/*
 * Holds one resource id in a public static field that is not final, so any class can reassign it.
 */
package app.res;

public final class ResourceIds {
    public static int resourceId = 2131362665;
}
