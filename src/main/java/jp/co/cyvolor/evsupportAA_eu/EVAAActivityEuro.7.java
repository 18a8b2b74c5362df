package jp.co.cyvolor.evsupportAA_eu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import org.json.JSONArray;

public class EVAAActivityEuro extends CarActivity implements OnMapReadyCallback{
        String serverurl;
public String pin_Postal, pin_Spotname;
public int map_zoom, pin_SpotPointID;
public double now_position_Latitude, now_position_Longitude , pin_SpotLatitude, pin_SpotLognitude;
    public MapView mapView;

    public GoogleMap map;



    /**
     * Adapter for the car's paged list. It reaches its activity through mActivity to update the
     * pin fields and the map.
     */
    private static class pagedlistviewAdapter extends RecyclerView.Adapter<CarListItemViewHolder> implements PagedListView.ItemCap {
        private EVAAActivityEuro mActivity;

        /**
         * Pins the chosen spot and frames it. It stores the spot's details on the activity, picks
         * a zoom from the offset between the current position and the spot, then moves the camera.
         * latSpot and longSpot are unboxed, so null values throw NullPointerException. mActivity,
         * its mapView and its map must already be set.
         */
        void mapspot(String postal, String name, Double latSpot, Double longSpot, int pointID, String comment, JSONArray jPoiReviews, String IconURL){
            utilities.INSTANCE.msg("mapspot",pointID);
            ((LinearLayout) mActivity.findViewById(R.id.LinearLayout_navi_disabler)).setVisibility(View.GONE);
            mActivity.pin_Postal=postal;
            mActivity.pin_Spotname=name;
            mActivity.pin_SpotLatitude = latSpot;
            mActivity.pin_SpotLognitude = longSpot;
            mActivity.pin_SpotPointID = pointID;

            // Offsets are current minus spot, in degrees. A positive latitude means the spot lies
            // south; a positive longitude means it lies west.
            Double calc_Latitude =mActivity.now_position_Latitude - latSpot;
            Double calc_Longitude =mActivity.now_position_Longitude - longSpot;
            utilities.INSTANCE.msg("evsupport loc", "now_position: " + mActivity.now_position_Latitude + " " + mActivity.now_position_Longitude);
            utilities.INSTANCE.msg("evsupport loc", "SpotLatitude: " + latSpot + " " + longSpot);
            utilities.INSTANCE.msg("evsupport loc", "calc_Latitude_calc_Longitude:pre: " + calc_Latitude + " " + calc_Longitude);
            utilities.INSTANCE.msg("evsupport loc", "calc_Latitude calc_Longitude: " + calc_Latitude + " " + calc_Longitude);

            // 現在地と地点の差から縦・横それぞれのズームレベルを求め、小さい方を採用する
            Double calc_lat = mActivity.mapView.getHeight() / (double) 418;
            // リスト表示分を除いた地図の横幅
            Double calc_lng = (mActivity.mapView.getWidth() - (mActivity.findViewById(R.id.list_view).getWidth() - 80 - 20) * 2) / (double) 300;

            // 2 is the widest zoom the ladder yields. It is kept when the offset exceeds every
            // threshold, including when the map has zero height and calc_lat is 0.
            int w_lat_zoom = 2;
            int w_lng_zoom = 2;
            // Thresholds halve at each step and are tested widest first, so the last test that
            // passes wins. That gives the deepest zoom whose span still covers the offset. With an
            // 836 px map height, calc_lat is 2; an offset of 0.3 degrees passes the 0.32 test but
            // not the 0.16 one, giving zoom 10. Zoom never exceeds 17.
            if (calc_Latitude > 0) {
                if (calc_Latitude < calc_lat * 40.96 * 1.0) w_lat_zoom = 2;
                if (calc_Latitude < calc_lat * 20.48 * 1.0) w_lat_zoom = 3;
                if (calc_Latitude < calc_lat * 10.24 * 1.0) w_lat_zoom = 4;
                if (calc_Latitude < calc_lat * 5.12 * 1.0) w_lat_zoom = 5;
                if (calc_Latitude < calc_lat * 2.56 * 1.0) w_lat_zoom = 6;
                if (calc_Latitude < calc_lat * 1.28 * 1.0) w_lat_zoom = 7;
                if (calc_Latitude < calc_lat * 0.64 * 1.0) w_lat_zoom = 8;
                if (calc_Latitude < calc_lat * 0.32 * 1.0) w_lat_zoom = 9;
                if (calc_Latitude < calc_lat * 0.16 * 1.0) w_lat_zoom = 10;
                if (calc_Latitude < calc_lat * 0.08 * 1.0) w_lat_zoom = 11;
                if (calc_Latitude < calc_lat * 0.04 * 1.0) w_lat_zoom = 12;
                if (calc_Latitude < calc_lat * 0.02 * 1.0) w_lat_zoom = 13;
                if (calc_Latitude < calc_lat * 0.01 * 1.0) w_lat_zoom = 14;
                if (calc_Latitude < calc_lat * 0.005 * 1.0) w_lat_zoom = 15;
                if (calc_Latitude < calc_lat * 0.0025 * 1.0) w_lat_zoom = 16;
                if (calc_Latitude < calc_lat * 0.00125 * 1.0) w_lat_zoom = 17;
                utilities.INSTANCE.msg("evsupport loc", "縦　下方向 w_lat_zoom" + w_lat_zoom);
            }
            // A zero offset lands here and reaches zoom 17. The 0.45 factor shrinks every
            // threshold, so a spot to the north gets a wider view than one equally far south.
            if (calc_Latitude <= 0) {
                calc_Latitude = calc_Latitude * (-1);
                if (calc_Latitude < calc_lat * 40.96 * 0.45) w_lat_zoom = 2;
                if (calc_Latitude < calc_lat * 20.48 * 0.45) w_lat_zoom = 3;
                if (calc_Latitude < calc_lat * 10.24 * 0.45) w_lat_zoom = 4;
                if (calc_Latitude < calc_lat * 5.12 * 0.45) w_lat_zoom = 5;
                if (calc_Latitude < calc_lat * 2.56 * 0.45) w_lat_zoom = 6;
                if (calc_Latitude < calc_lat * 1.28 * 0.45) w_lat_zoom = 7;
                if (calc_Latitude < calc_lat * 0.64 * 0.45) w_lat_zoom = 8;
                if (calc_Latitude < calc_lat * 0.32 * 0.45) w_lat_zoom = 9;
                if (calc_Latitude < calc_lat * 0.16 * 0.45) w_lat_zoom = 10;
                if (calc_Latitude < calc_lat * 0.08 * 0.45) w_lat_zoom = 11;
                if (calc_Latitude < calc_lat * 0.04 * 0.45) w_lat_zoom = 12;
                if (calc_Latitude < calc_lat * 0.02 * 0.45) w_lat_zoom = 13;
                if (calc_Latitude < calc_lat * 0.01 * 0.45) w_lat_zoom = 14;
                if (calc_Latitude < calc_lat * 0.005 * 0.45) w_lat_zoom = 15;
                if (calc_Latitude < calc_lat * 0.0025 * 0.45) w_lat_zoom = 16;
                if (calc_Latitude < calc_lat * 0.00125 * 0.45) w_lat_zoom = 17;
                utilities.INSTANCE.msg("evsupport loc", "縦　上方向 w_lat_zoom" + w_lat_zoom);
            }

            // Both longitude directions use the same 0.85 factor. If the list view is wide enough
            // to make calc_lng zero or negative, no test passes and the longitude zoom stays 2.
            if (calc_Longitude > 0) {
                if (calc_Longitude < calc_lng * 40.96 * 0.85) w_lng_zoom = 2;
                if (calc_Longitude < calc_lng * 20.48 * 0.85) w_lng_zoom = 3;
                if (calc_Longitude < calc_lng * 10.24 * 0.85) w_lng_zoom = 4;
                if (calc_Longitude < calc_lng * 5.12 * 0.85) w_lng_zoom = 5;
                if (calc_Longitude < calc_lng * 2.56 * 0.85) w_lng_zoom = 6;
                if (calc_Longitude < calc_lng * 1.28 * 0.85) w_lng_zoom = 7;
                if (calc_Longitude < calc_lng * 0.64 * 0.85) w_lng_zoom = 8;
                if (calc_Longitude < calc_lng * 0.32 * 0.85) w_lng_zoom = 9;
                if (calc_Longitude < calc_lng * 0.16 * 0.85) w_lng_zoom = 10;
                if (calc_Longitude < calc_lng * 0.08 * 0.85) w_lng_zoom = 11;
                if (calc_Longitude < calc_lng * 0.04 * 0.85) w_lng_zoom = 12;
                if (calc_Longitude < calc_lng * 0.02 * 0.85) w_lng_zoom = 13;
                if (calc_Longitude < calc_lng * 0.01 * 0.85) w_lng_zoom = 14;
                if (calc_Longitude < calc_lng * 0.005 * 0.85) w_lng_zoom = 15;
                if (calc_Longitude < calc_lng * 0.0025 * 0.85) w_lng_zoom = 16;
                if (calc_Longitude < calc_lng * 0.00125 * 0.85) w_lng_zoom = 17;
                utilities.INSTANCE.msg("evsupport loc", "横 左方向 w_lng_zoom" + w_lng_zoom);
            }
            if (calc_Longitude <= 0) {
                calc_Longitude = calc_Longitude * (-1);
                if (calc_Longitude < calc_lng * 40.96 * 0.85) w_lng_zoom = 2;
                if (calc_Longitude < calc_lng * 20.48 * 0.85) w_lng_zoom = 3;
                if (calc_Longitude < calc_lng * 10.24 * 0.85) w_lng_zoom = 4;
                if (calc_Longitude < calc_lng * 5.12 * 0.85) w_lng_zoom = 5;
                if (calc_Longitude < calc_lng * 2.56 * 0.85) w_lng_zoom = 6;
                if (calc_Longitude < calc_lng * 1.28 * 0.85) w_lng_zoom = 7;
                if (calc_Longitude < calc_lng * 0.64 * 0.85) w_lng_zoom = 8;
                if (calc_Longitude < calc_lng * 0.32 * 0.85) w_lng_zoom = 9;
                if (calc_Longitude < calc_lng * 0.16 * 0.85) w_lng_zoom = 10;
                if (calc_Longitude < calc_lng * 0.08 * 0.85) w_lng_zoom = 11;
                if (calc_Longitude < calc_lng * 0.04 * 0.85) w_lng_zoom = 12;
                if (calc_Longitude < calc_lng * 0.02 * 0.85) w_lng_zoom = 13;
                if (calc_Longitude < calc_lng * 0.01 * 0.85) w_lng_zoom = 14;
                if (calc_Longitude < calc_lng * 0.005 * 0.85) w_lng_zoom = 15;
                if (calc_Longitude < calc_lng * 0.0025 * 0.85) w_lng_zoom = 16;
                if (calc_Longitude < calc_lng * 0.00125 * 0.85) w_lng_zoom = 17;
                utilities.INSTANCE.msg("evsupport loc", "横 右方向 w_lng_zoom" + w_lng_zoom);
            }
            utilities.INSTANCE.msg("evsupport loc", "calc_Latitude_calc_Longitude:aft: " + calc_Latitude + " " + calc_Longitude);
            utilities.INSTANCE.msg("evsupport loc", "w_lat_zoom " + w_lat_zoom + "  w_lng_zoom " + w_lng_zoom);
            mActivity.map_zoom = 15;
            // The smaller zoom shows more area, so taking it lets the offset fit on both axes.
            if (w_lat_zoom > w_lng_zoom) {
                mActivity.map_zoom = w_lng_zoom;
                utilities.INSTANCE.msg("evsupport loc", "map_zoom calc_Latitude " + mActivity.map_zoom);
            } else {
                mActivity.map_zoom = w_lat_zoom;
                utilities.INSTANCE.msg("evsupport loc", "map_zoom calc_Longitude " + mActivity.map_zoom);
            }

            new AsyncLoadPinIconTaskAAEuro(mActivity, mActivity.serverurl, IconURL, latSpot, longSpot, "map", null).execute();

            // The camera centres on the current position, not on the spot. The offsets were
            // measured from that same centre.
            LatLng now_latlng = new LatLng(mActivity.now_position_Latitude, mActivity.now_position_Longitude);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(now_latlng, mActivity.map_zoom);
            mActivity.map.animateCamera(update);



        }
    }
}
