package weather;

/**
 * A fixed weather location, as Settings2 stores it ("lat:lng").
 */
public class LatLng2 {
    public final double latitude;
    public final double longitude;

    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
