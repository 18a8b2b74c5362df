/*
 * Fetches a pin icon image for a given pin name off the UI thread and shows it either as a map
 * marker or in a list item's ImageView. The constructor captures everything the task needs.
 * doInBackground builds a mode-dependent image URL, then takes the bitmap from the shared
 * BitmapCache keyed by that URL or downloads, downsamples and caches it. onPostExecute then
 * applies the result on the UI thread according to the same mode string. Any failure leaves the
 * result null, and nothing is shown.
 */
package jp.co.cyvolor.evsupportAA_eu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.util.BitmapCache;

class AsyncLoadPinIconTaskAAEuro extends AsyncTask<Void, Void, Bitmap> {

    EVAAActivityEuro mActivity;
    String serverurl;
    /**
     * Pin name inserted into the image URL path.
     */
    String mmcpinsetter_pinname;
    double Latitude;
    double Longitude;
    /**
     * Chooses both the URL variant and where the bitmap goes ("map", "spotlist" or "charger"); it
     * must be non-null because both background and UI steps call mode.equals on it.
     */
    String mode;
    /**
     * Target view used only in the "spotlist" and "charger" modes; "map" never touches it.
     */
    ImageView spotlist_item_icon;

    // コンストラクタ
    public AsyncLoadPinIconTaskAAEuro(
            EVAAActivityEuro eevact,
            String servurl,
            String mmcpin,
            double lat,
            double lng,
            String amode,
            ImageView icon){
        mActivity=eevact;
        serverurl=servurl;
        mmcpinsetter_pinname=mmcpin;
        Latitude=lat;
        Longitude=lng;
        mode=amode;
        spotlist_item_icon=icon;
    }

    @Override
    protected void onPreExecute() {
        AlphaDebug.log(3,"AsyncLoadPinIconTaskAA.onPreExecute START", mmcpinsetter_pinname);
        AlphaDebug.log(3,"AsyncLoadPinIconTaskAA.onPreExecute END");
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        AlphaDebug.log(3,"AsyncLoadPinIconTaskAA.doInBackground START", mmcpinsetter_pinname);
        InputStream is = null;
        Bitmap bitmap = null;
        HttpURLConnection hURL = null;
        try {
            AlphaDebug.log(3,"AsyncLoadPinIconTaskAA.doInBackground url",serverurl+"/image2/mmceuro/"+mmcpinsetter_pinname+"_3.png?aa");
            // Default URL for "map" and any other mode; e.g. pin name "p1" gives
            // serverurl+"/image2/mmceuro/p1_3.png?aa", "spotlist" switches to box/p1_3_box.png and
            // "charger" to p1.png.
            URL aURL = new URL(serverurl+"/image2/mmceuro/"+mmcpinsetter_pinname+"_3.png?aa");
            if(mode.equals("spotlist")){
                aURL = new URL(serverurl+"/image2/mmceuro/box/"+mmcpinsetter_pinname+"_3_box.png?aa");
            }
            if(mode.equals("charger")){
                aURL = new URL(serverurl+"/image2/mmceuro/"+mmcpinsetter_pinname+".png?aa");
            }
            // The full URL string is the cache key, so the same pin fetched in two modes is cached
            // as two separate entries.
            if(BitmapCache.getInstance().isInCache(aURL.toString())){
                AlphaDebug.log(3,"AsyncLoadPinIconTaskAA pin icon exists in cache!",aURL.toString());
                bitmap = BitmapCache.getInstance().getBitmap(aURL.toString());
            }else{
                AlphaDebug.log(3,"AsyncLoadPinIconTaskAA pin icon is not found in cache!",aURL.toString());

                hURL = (HttpURLConnection)aURL.openConnection();
                hURL.setRequestMethod("GET");
                hURL.connect();
                is = hURL.getInputStream();
                final BitmapFactory.Options option = new BitmapFactory.Options();
                // Decodes at half width and half height, so a 64x64 PNG becomes a 32x32 bitmap
                // with a quarter of the pixels; the cache stores this reduced copy.
                option.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(is,null, option);
                BitmapCache.getInstance().putBitmap(aURL.toString(), bitmap);
            }
        } catch (MalformedURLException e) {
            AlphaDebug.log(3,"AsyncLoadPinIconTaskAA.doInBackground MalformedURLException",e.getLocalizedMessage());
        } catch (IOException e) {
            AlphaDebug.log(3,"AsyncLoadPinIconTaskAA.doInBackground IOException",e.getLocalizedMessage());
        } finally {
            // Runs after success, failure and cache hits alike; on a cache hit hURL and is are
            // still null, so nothing is closed.
            if(hURL!=null)hURL.disconnect();
            if(is!=null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AlphaDebug.log(3, "AsyncLoadPinIconTaskAA.doInBackground finally IOException", e.getLocalizedMessage());
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // ImageVieに取得した画像をセット
        if (result == null) {
            AlphaDebug.log(3,"AsyncLoadPinIconTaskAA Bitmap Image is NULL");
            return;
        }
        if(mode.equals("map")) {
            // Normal Markerを消す
            if (mActivity.mMarker != null) mActivity.mMarker.remove();
            // The old marker is removed first and the new one stored back in mActivity.mMarker, so
            // the marker this task adds replaces the one a previous task left.
            mActivity.mMarker = mActivity.map.addMarker(
                    new MarkerOptions()
                            .position(new LatLng(Latitude, Longitude))
                            .icon(BitmapDescriptorFactory.fromBitmap(result))
            );
        }
        // Modes other than these three and "map" fetch the image but display nothing.
        if(mode.equals("spotlist")||mode.equals("charger")){
            spotlist_item_icon.setImageBitmap(result);
        }
    }
}
