package com.obsalio.mobile;

/**
 * The type Geo point.
 */
public final class GeoPoint {

    /**
     * Both coordinates stay 0.0 when the no-argument constructor is used.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * Instantiates a new Geo point.
     */
    public GeoPoint() {
    }

    /**
     * Instantiates a new Geo point.
     *
     * @param latitude  the latitude
     * @param longitude the longitude
     * @throws ObsalioException the obsalio exception
     */
    public GeoPoint(double latitude, double longitude) throws ObsalioException {
        super();
        // Accepted latitude runs from -90.0 to 90.0, both ends included; anything outside throws
        // before either field is set.
        if (latitude > 90.0 || latitude < -90.0)
            throw new ObsalioException(ErrorCode.EC_INVALID_LATITUDE, "Latitude must be within the range of (-90.0, 90.0)");
        else {
            this.latitude = latitude;
        }
        // Accepted longitude runs from -180.0 to 180.0, both ends included.
        if (longitude > 180.0 || longitude < -180.0)
            throw new ObsalioException(ErrorCode.EC_INVALID_LONGITUDE, "Longitude must be within the range (-180.0, 180.0)");
        else {
            this.longitude = longitude;
        }
    }

    /**
     * Gets latitude parameter.
     *
     * @return the double
     */
    public final double getLatitude() {
        return latitude;
    }

    /**
     * Gets longitude parameter.
     *
     * @return the double
     */
    public final double getLongitude() {
        return longitude;
    }

}
