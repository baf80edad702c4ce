/*
 * Exposes R.id.vid through viewId, a static int that is not final.
 */
package app.ids;

public final class ResourceIds {
    public static int viewId = R.id.vid;

}
