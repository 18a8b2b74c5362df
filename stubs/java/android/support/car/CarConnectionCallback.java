/*
 * Stand-in for the car support library's CarConnectionCallback (android.support.car), which no
 * package registry serves; the car service that calls it is not rebuilt here (Car calls it).
 */
package android.support.car;

public abstract class CarConnectionCallback {
    public abstract void onConnected(Car car);

    public abstract void onDisconnected(Car car);
}
