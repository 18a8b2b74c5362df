/*
 * Shows the car-select layout and records the "filter/car-select" screen view.
 */
package jp.co.cyvolor.evsupport_eu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class EVCarSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_select);

        EVTracker.trackScreen("filter/car-select");
    }
}
