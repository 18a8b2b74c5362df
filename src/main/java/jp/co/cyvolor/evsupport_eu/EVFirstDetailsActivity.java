/*
 * Hosts the first details web view screen. It sets what the back key does before the user has
 * logged in and agreed, restarts through map startup when the service singleton is absent, and
 * resumes the camera flow once its permissions are granted.
 */
package jp.co.cyvolor.evsupport_eu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import jp.evvitor.evsmart.EVFirstDetailsActivityBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.Cast;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVFirstDetailsActivity extends EVFirstDetailsActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EVServiceBase service = EVServiceBase.getInstance();
        // Restarts through EVFirstMapsActivity whenever no service instance exists.
        if (service == null) {
            EVFirstMapsActivity.reboot(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EVServiceBase service = EVServiceBase.getInstance();
            if (service != null) {
                String agreedVersion = service.getAgreedVersion();
                // Without a login or a non-empty agreed version, back sends the whole task to the
                // background instead of leaving this screen. If the agreement was opened from the
                // map, back just finishes. Handled cases return true to consume the key.
                if (!EVService.isLoggedIn()
                    || agreedVersion == null
                    || agreedVersion.equals("")) {
                    this.moveTaskToBack(true);
                } else if (Cast.as(getFragment(), EVFirstDetailsFragment.class).agreementFromMap) {
                    finish();
                } else {
                    return super.onKeyDown(keyCode, event);
                }

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private static boolean allGranted(int[] grantResults) {
        // True only when at least one result exists and every result is PERMISSION_GRANTED.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 10 matches the request sent by EVFirstDetailsFragment.startCameraActivity, so a
            // full grant calls that method again, which now finds both permissions and proceeds.
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (allGranted(grantResults)) {
                    fragment.startCameraActivity();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
