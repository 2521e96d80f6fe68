/*
 * Plain holder for location fields; unset latitude and longitude stay 0.0.
 */
package com.teldevia.android;

public class GeoEntity {

    public String ip;
    public String country_code;
    public String region_code;
    public String calling_code;
    public double latitude;
    public double longitude;
}
