package jp.co.cyvolor.evsupportAA_eu;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Android Auto activity that shows charging spots as a paged list next to a Google map. Row i of
 * the list maps to datas_spot[i] and datas_distance[i].
 */
public class EVAAActivityEuro extends CarActivity implements OnMapReadyCallback {
    String serverurl;

    public JSONArray datas_spot;
    /**
     * Index-aligned with datas_spot: entry i is the cached distance text for spot i, or null when
     * it must still be fetched. It needs at least as many entries as datas_spot has, or binding
     * indexes past its end.
     */
    public String[] datas_distance;

    /**
     * -1 means no row is selected. Binding position 0 while it is -1 selects row 0 and sets it to
     * 0, so later binds don't select it again.
     */
    public int clicked_pos;
    /**
     * Selects the empty-list message: 2 gives the favourites text, 1, 3 and 4 give the plain one.
     * Any other value still clears and recentres the map but leaves the row text unchanged.
     */
    public int datamode;

    Location location;
    public GoogleMap map;

    public double now_position_Latitude;//現在地情報（緯度）
    public double now_position_Longitude;//現在地情報（経度）
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity. The empty-list and details labels are set through it, not straight from the bind
     * or click code.
     */
    public final Handler mHandler = new Handler();



    /**
     * Static adapter for the spot list, so it holds no hidden reference to the activity. Every
     * read and UI change goes through mActivity, which must be set before the first bind.
     */
    private static class pagedlistviewAdapter extends RecyclerView.Adapter<CarListItemViewHolder> implements PagedListView.ItemCap {
        /**
         * Holder and position of the row last marked as selected. A click on another row passes
         * prev_position to updateList so the old row is redrawn unselected.
         */
        public CarListItemViewHolder prev_holder;
        public int prev_position;
        /**
         * Must be non-null before any bind; nothing in onBindViewHolder checks it.
         */
        private EVAAActivityEuro mActivity;
        private  boolean no_spot = false;
        /**
         * Counts binds only; it is never reset or read here.
         */
        private int totalcnt = 0;

        @Override
        public void onBindViewHolder(final CarListItemViewHolder holder, final int finalPosition) {
            totalcnt++;
            try {
                // Logging only. The ternary keeps an empty array from being indexed, and the catch
                // keeps a bad row from breaking the bind.
                utilities.INSTANCE.msg("evsupport onBindViewHolder",finalPosition , ( mActivity.datas_spot.length() > 0 ? mActivity.datas_spot.getJSONObject(finalPosition).getString("Name") : "null" ));
            }catch (Exception ex){
            }

            String description = "";//description
            String fuku_description = "";//sub_description
            // no_spot is an adapter field, so it is recomputed on every bind from the current size
            // of datas_spot.
            if (mActivity.datas_spot.length() > 0) {
                no_spot = false;
                // Any missing key throws here and skips the rest of the block. For example, a row
                // with "Name" but no "ID" keeps its name while fuku_description stays empty.
                try {
                    description = mActivity.datas_spot.getJSONObject(finalPosition).getString("Name");//description
                    int ncsid = mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID");//ncsid
                    fuku_description = mActivity.L(mActivity.datas_spot.getJSONObject(finalPosition).getString("stationnowopenclose"));//sub_description
                    int SpotType = mActivity.datas_spot.getJSONObject(finalPosition).getInt("SpotType");
                    utilities.INSTANCE.msg("evsupport SpotType", "onBindViewHolder: SpotType: " + SpotType);

                    JSONArray phonesArray = mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Phones");
                    if (phonesArray.length() > 0) {
                        String phoneNumber = phonesArray.getJSONObject(0).getString("Number");
                        utilities.INSTANCE.msg("evsupport Phones Number", "onBindViewHolder: Phones Number: " + phoneNumber);
                    }

                    String NCSBusinessID = mActivity.datas_spot.getJSONObject(finalPosition).getString("NCSBusinessID");

                    JSONArray plugjson = mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs");//plugs情報

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                no_spot = true;
            }



            if (no_spot == true) {
                // Only row 0 shows the empty state; other positions bound while the list is empty
                // get no changes.
                if (finalPosition == 0) {
                    LinearLayout LinearLayout_nospot = mActivity.findViewById(R.id.LinearLayout_nospot);
                    LinearLayout_nospot.setVisibility(View.GONE);
                    if (mActivity.datamode == 1) {
                        /*notfound*/
                        holder.mTextView_spotname.setText(mActivity.L("Station not found."));
                        holder.mTextView_distance.setText("");
                        mActivity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {TextView TextView_nospot = mActivity.findViewById(R.id.TextView_nospot);TextView_nospot.setText(mActivity.L("Station not found."));}
                        });
                    }
                    if (mActivity.datamode == 2) {
                        /*notfoundfavorite*/
                        holder.mTextView_spotname.setText(mActivity.L("Favourite station not found"));
                        holder.mTextView_distance.setText("");
                        mActivity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {TextView TextView_nospot = mActivity.findViewById(R.id.TextView_nospot);TextView_nospot.setText(mActivity.L("Favourite station not found"));}
                        });
                    }
                    if (mActivity.datamode == 3){
                        /*notfound*/
                        holder.mTextView_spotname.setText(mActivity.L("Station not found."));
                        holder.mTextView_distance.setText("");
                        mActivity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {TextView TextView_nospot = mActivity.findViewById(R.id.TextView_nospot);TextView_nospot.setText(mActivity.L("Station not found."));}
                        });
                    }

                    if (mActivity.datamode == 4) {
                        /*notfoundroute*/
                        holder.mTextView_spotname.setText(mActivity.L("Station not found."));
                        holder.mTextView_distance.setText("");
                        mActivity.mHandler.post(new Runnable() {
                            @Override
                            public void run() {TextView TextView_nospot = mActivity.findViewById(R.id.TextView_nospot);TextView_nospot.setText(mActivity.L("Station not found."));}
                        });
                    }


                    // Existing spot markers are cleared before the camera moves, so an empty
                    // result shows no stale pins.
                    mActivity.mapspot_clear();

                    // No spots: centre the map on the current position
                    CameraUpdate yourLocation= CameraUpdateFactory.newLatLngZoom(new LatLng(mActivity.now_position_Latitude, mActivity.now_position_Longitude), 13);
                    // Zoom level 13 around now_position_Latitude / now_position_Longitude.
                    mActivity.map.animateCamera(yourLocation);

                }
            } else {

                LinearLayout LinearLayout_nospot = mActivity.findViewById(R.id.LinearLayout_nospot);
                LinearLayout_nospot.setVisibility(View.GONE);
                PagedListView pagedlistview = mActivity.findViewById(R.id.list_view);
                pagedlistview.setVisibility(View.VISIBLE);
                holder.mTextView_spotname.setText(description);
                holder.mTextView_closed.setText(fuku_description);
utilities.INSTANCE.msg("evsupport position",">>>>"+finalPosition);
                // Use the cached distance when there is one, otherwise fetch it
                if(mActivity.datas_distance[finalPosition] != null){
                    utilities.INSTANCE.msg("evsupport datas_distance","no server load",finalPosition,mActivity.datas_distance[finalPosition]);
                    String message = mActivity.datas_distance[finalPosition];

                    TextView TextView_distance=null;
                    TextView_distance = holder.mTextView_distance;
                    TextView_distance.setText(message);
                }else{
                    utilities.INSTANCE.msg("evsupport datas_distance","load");
                    try {
                        // Cleared first so a recycled holder doesn't show another spot's distance
                        // while the new one loads.
                        holder.mTextView_distance.setText("");
                        // mActivity.location must be non-null here. The catch only handles
                        // JSONException, so a null location escapes the bind.
                        new getDistance(mActivity,finalPosition,holder.mTextView_distance,mActivity.location.getLatitude(),mActivity.location.getLongitude(),mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Latitude"),mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Longitude"));

                    }catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getDistance");}
                }

                utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                try {
                    // Plain, unselected availability request issued for every row. The selection
                    // branches below issue a second request for the same row, with true only for
                    // the selected row.
                    new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, false);
                } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");

                // Only NullPointerException is caught. A missing view or resource skips the rest
                // of the styling and the listeners, and the row keeps the setAlpha it had.
                try {
                    // Pin icon of the spot
                    String spot_chademo_img = "";
                    // If "eurommcpinsetter" or "pinname" is missing, the name stays "" and the
                    // icon load still starts.
                    try {
                        spot_chademo_img = mActivity.datas_spot.getJSONObject(finalPosition).getJSONObject("eurommcpinsetter").getString("pinname");
                    }catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","mmcpinsetter_pinname");}

                    new AsyncLoadPinIconTaskAAEuro(mActivity, mActivity.serverurl, spot_chademo_img, 0.0, 0.0, "spotlist", holder.mImageView_spotlist_item_icon).execute();


                    // Selected styling: light tint regardless of night mode.
                    if(mActivity.clicked_pos != -1 && mActivity.clicked_pos == finalPosition) {
                        holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel_selected));
                        holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                        try {
                            new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, true);
                        } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                        utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");
                    } else {
                        holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel));
                        holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
                        holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
                        holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
                        holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
                        // The mask keeps only the night bits of uiMode, so the UI-mode type bits
                        // don't affect the comparison.
                        int nightModeFlags =
                                mActivity.getResources().getConfiguration().uiMode &
                                        Configuration.UI_MODE_NIGHT_MASK;
                        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                            holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                            holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        } else {
                            holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_dark), PorterDuff.Mode.SRC_IN);
                            holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_dark), PorterDuff.Mode.SRC_IN);
                        }
                        utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                        try {
                            new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, false);
                        } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                        utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");
                    }

                    // Must stay after the if/else above. On the first bind of row 0, that branch
                    // has just applied unselected styling, and this block overrides it with the
                    // selected look.
                    if(mActivity.clicked_pos == -1 && finalPosition == 0) {
                        mActivity.clicked_pos = finalPosition;
                        holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel_selected));
                        holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                        holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                        utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                        try {
                            new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, true);
                        } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                        utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");

                        // First item is selected by default: put its spot on the map
                        prev_position = finalPosition;
                        prev_holder = holder;
                        utilities.INSTANCE.msg("evsupport mTextView_spotname","holder mTextView_spotname4706:"+prev_holder.mTextView_spotname.getText().toString());

                        Double ido = 0.0;
                        Double ninzu = 0.0;

                        try {
                            Double Latitude = mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Latitude");
                            Double Longitude = mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Longitude");
                            String Postal = mActivity.datas_spot.getJSONObject(finalPosition).getString("Postal");
                            String Name = mActivity.datas_spot.getJSONObject(finalPosition).getString("Name");//Name
                            int ID = mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID");
                            String mmcpinsetter_plug_img = mActivity.datas_spot.getJSONObject(finalPosition).getJSONObject("eurommcpinsetter").getString("pinname");

                            mapspot(Postal, Name, Latitude, Longitude, ID, mActivity.datas_spot.getJSONObject(finalPosition).getString("NCSBusinessID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), mmcpinsetter_plug_img);
                        } catch (JSONException e) {e.printStackTrace();}
                    }

                    // The first tap on an unselected row selects it and moves the map. A tap on
                    // the row that is already selected opens its details.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            utilities.INSTANCE.msg("evsupport onclick", " clicked_pos"+mActivity.clicked_pos+"position:"+finalPosition);
                                if(mActivity.clicked_pos != finalPosition) {
                                    // Skipped when nothing was selected yet, since prev_position
                                    // would not point at a selected row.
                                    if(mActivity.clicked_pos != -1) {
                                        //全体リストを再更新
                                        mActivity.updateList(prev_position);

                                    }
                                    holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel_selected));
                                    holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                                    holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                                    holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                                    holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text_selected));
                                    holder.mImageView_spotlist_item_info_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                                    holder.mImageView_spotlist_item_arrow_icon.setColorFilter(mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light), PorterDuff.Mode.SRC_IN);
                                    utilities.INSTANCE.msg("evsupport datas_getAvailabEuro","load");
                                    try {
                                        new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, true);
                                    } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                                    utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end");

                                    prev_position = finalPosition;
                                    prev_holder = holder;
                                    utilities.INSTANCE.msg("evsupport mTextView_spotname","holder mTextView_spotname4821:"+holder.mTextView_spotname.getText().toString());

                                    Double ido = 0.0;
                                    Double ninzu = 0.0;
                                    // Stays empty if the JSON read fails, but in that case mapspot
                                    // is skipped anyway.
                                    JSONArray plugArray = new JSONArray();

                                    try {
                                            ido = mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Latitude");
                                            ninzu = mActivity.datas_spot.getJSONObject(finalPosition).getDouble("Longitude");
                                            String diff2 = mActivity.datas_spot.getJSONObject(finalPosition).getString("Postal");
                                            String description = mActivity.datas_spot.getJSONObject(finalPosition).getString("Name");//Name
                                            int ID = mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID");
                                            String NCSBusinessID = mActivity.datas_spot.getJSONObject(finalPosition).getString("NCSBusinessID");
                                            plugArray = mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs");//Plugs
                                            String eurommcpinsetter_pinname = mActivity.datas_spot.getJSONObject(finalPosition).getJSONObject("eurommcpinsetter").getString("pinname");

                                        // A spot without coordinates is not put on the map
                                        if(ido != 0.0 && ninzu != 0.0) {
                                            mapspot(diff2, description, ido, ninzu, ID, NCSBusinessID, plugArray, eurommcpinsetter_pinname);
                                        }
                                    } catch (JSONException e) {e.printStackTrace();}

                                    // Redraws the newly selected row. clicked_pos is only updated
                                    // after this call, at the end of the handler.
                                    mActivity.updateList(finalPosition);

                                } else{
                                    // Second tap on the selected item opens its details
                                    show_desc(finalPosition);

                                    mActivity.mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {TextView TextView_descclose = mActivity.findViewById(R.id.TextView_descclose);TextView_descclose.setText(mActivity.L("Return to results"));utilities.INSTANCE.msg("evsupport desc_title", "検索結果に戻る+2");}
                                    });
                                }
// Runs for both tap branches. On a second tap the value is unchanged.
mActivity.clicked_pos = finalPosition;

                        }
                    });


                    // The info area opens the details straight away, whether or not the row is
                    // selected, and does not change clicked_pos or prev_position.
                    holder.mLinearLayout_spotlist_item_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load onclick info to desc");
                            try {
                                // Requested with false even when this row is the selected one.
                                new getAvailabilityEuro(mActivity, finalPosition, mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID"), mActivity.datas_spot.getJSONObject(finalPosition).getJSONArray("Plugs"), holder.mLinearLayout_Availability1, holder.mLinearLayout_Availability2, holder.mTextView_Availability1_1, holder.mTextView_Availability2_1, false);
                            } catch (JSONException e) {e.printStackTrace();utilities.INSTANCE.msg("evsupport Exception","getAvailabilityEuro");}
                            utilities.INSTANCE.msg("evsupport datas_getAvailaEuro","load end  onclick info to desc");


                            String description = "";
                            int ncsid = 0;
                            try {
                                description = mActivity.datas_spot.getJSONObject(finalPosition).getString("Name");
                                ncsid = mActivity.datas_spot.getJSONObject(finalPosition).getInt("ID");
                            } catch (JSONException e) {e.printStackTrace();}
                            show_desc(finalPosition);

                            mActivity.updateList(finalPosition);
                            mActivity.mHandler.post(new Runnable() {
                                @Override
                                public void run() {TextView TextView_descclose = mActivity.findViewById(R.id.TextView_descclose);TextView_descclose.setText(mActivity.L("Return to results"));utilities.INSTANCE.msg("evsupport desc_title", "検索結果に戻る+3");}
                            });
                        }
                    });
                    // Reached only when no NullPointerException was thrown above.
                    holder.itemView.setAlpha(1);
                } catch (NullPointerException e) {}
            }
        }
    }
}
