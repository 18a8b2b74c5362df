/*
 * Tracks whether the app is connected to a car through the support car API, tying the connection
 * to the activity's started state.
 */
package jp.co.cyvolor.evsupportAA_eu;

import android.os.Bundle;
import android.support.car.Car;
import android.support.car.CarConnectionCallback;
import android.support.v7.app.AppCompatActivity;

public class EVAAConnectedActivity extends AppCompatActivity {

    /**
     * Car対応
     */
    private Car mCar;
    /**
     * Set and cleared only by CarConnectionDetector callbacks; false until the car reports a
     * connection.
     */
    private boolean mIsCarConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Car対応
        mCar = Car.createCar(this, new CarConnectionDetector());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Car対応
        mCar.connect();
    }

    @Override
    protected void onStop() {
        // Car対応
        mCar.disconnect();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Car対応
     * CarConnectionCallback
     */
    private class CarConnectionDetector extends CarConnectionCallback {
        @Override
        public void onConnected(final Car car) {
            mIsCarConnected = true;
        }

        @Override
        public void onDisconnected(final Car car) {
            mIsCarConnected = false;
        }
    }
}
