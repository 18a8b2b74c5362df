/*
 * Pairs a center location with a radius; only this package can construct one.
 */
package jp.evvitor.evsmart.model;

public class EVRegion {
    public EVLatLong Location;
    public double Radius;

    EVRegion(EVLatLong location, double radius) {
        this.Location = location;
        this.Radius = radius;
    }
}
