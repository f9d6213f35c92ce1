// Stand-in for the Google Maps / Play services class GeoPoint (no renderer; keeps and logs what it is asked to draw).
package com.google.android.maps;

/**
 * A map point. The project only names the type in its route overlay lists.
 */
public class GeoPoint {
}
