/*
 * Holds a position as integers: latitude and longitude in millionths of a degree, and accuracy in
 * thousandths of a unit. Equality covers all three fields. Instances are either built directly or
 * parsed from the space-separated integer string that LocationHelperCore produces, and the float
 * getters scale the stored integers back.
 */
package com.mideren.bsnap.model;

import java.util.StringTokenizer;

public final class LocationCore {

  private int _longitudeE6;
  private int _latitudeE6;
  private int _accuracyE3;

  public LocationCore(int lat, int lon, int accuracy) {
    this._latitudeE6 = lat;
    this._longitudeE6 = lon;
    this._accuracyE3 = accuracy;
  }

  /**
   * Leaves all three fields at zero, which hasGoodLocation reports as a good location.
   */
  public LocationCore() {

  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = (prime * result) + this._accuracyE3;
    result = (prime * result) + this._latitudeE6;
    result = (prime * result) + this._longitudeE6;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (this.getClass() != obj.getClass())
      return false;
    LocationCore other = (LocationCore) obj;
    if (this._accuracyE3 != other._accuracyE3)
      return false;
    if (this._latitudeE6 != other._latitudeE6)
      return false;
    if (this._longitudeE6 != other._longitudeE6)
      return false;
    return true;
  }

  public int getLongitudeE6() {
    return _longitudeE6;
  }

  public int getLatitudeE6() {
    return _latitudeE6;
  }

  public int getAccuracyE3() {
    return _accuracyE3;
  }

  public float getLongitude() {
    return _longitudeE6 / 1E6f;
  }

  public float getLatitude() {
    return _latitudeE6 / 1E6f;
  }

  public float getAccuracy() {
    return _accuracyE3 / 1E3f;
  }

  public static LocationCore buildLocationCore(String locationString) {
    return buildLocationCore(locationString, new LocationCore());
  }

  public static LocationCore buildLocationCore(String locationString,
      LocationCore locationCore) {
    // Tokens are read in the order latitude, longitude, accuracy, and missing trailing tokens
    // leave those fields untouched. For example, "48856600 2352200" sets latitude to 48856600 and
    // longitude to 2352200 and keeps the prior accuracy.
    StringTokenizer st = new StringTokenizer(locationString);
    if (st.hasMoreTokens()) {
      // A non-integer token stops parsing but keeps the fields already set, and the given instance
      // is still returned.
      try {
        locationCore._latitudeE6 = Integer.parseInt(st.nextToken());
        if (st.hasMoreTokens()) {
          locationCore._longitudeE6 = Integer.parseInt(st.nextToken());
          if (st.hasMoreTokens()) {
            locationCore._accuracyE3 = Integer.parseInt(st.nextToken());
          }
        }
      } catch (NumberFormatException e) {
        // empty
      }
    }
    return locationCore;
  }

  /**
   * Compares only latitude and longitude, unlike equals, which also requires equal accuracy.
   */
  public boolean sameLocation(LocationCore location) {
    if (_latitudeE6 != location._latitudeE6) {
      return false;
    }
    if (_longitudeE6 != location._longitudeE6) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "(" + (_latitudeE6 / 1000000.) + ","
        + (_longitudeE6 / 1000000.) + ")";
  }

  /**
   * Integer.MIN_VALUE in either coordinate marks a missing position.
   */
  public boolean hasGoodLocation() {
    if (_longitudeE6 == Integer.MIN_VALUE) {
      return false;
    }
    if (_latitudeE6 == Integer.MIN_VALUE) {
      return false;
    }
    return true;
  }
}
