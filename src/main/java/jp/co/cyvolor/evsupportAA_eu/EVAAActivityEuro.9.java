package jp.co.cyvolor.evsupportAA_eu;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarUiController;
import com.google.android.apps.auto.sdk.StatusBarController;
import com.google.android.gms.car.support.PagedListView;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.Calendar;
import jp.evvitor.android.AlphaTracker;
import jp.co.cyvolor.evsupport_eu.R;
import jp.co.cyvolor.evsupport_eu.other.utilities;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Its public fields are shared with the nested adapter, which reads the spot data and writes the
 * selected spot's details into them.
 */
public class EVAAActivityEuro extends CarActivity implements OnMapReadyCallback {
	public int datamode;
	public JSONArray datas_spot;
	public double desc_selected_Latitude;
	public double desc_selected_Longitude;
	public String desc_selected_Name;
	public int desc_selected_PointId;
	public String desc_selected_Postal;
	public String desc_selected_phone_number;
	boolean descriotion_display;
	public String getComponentinfo;
	String print_desc_mode;
	String serverurl;
	public int webView_loadafter_show_desc;
	/**
	 * Stays -1 until show_desc reads an ID from the selected spot.
	 */
	int spotID = -1;



	/**
	 * Adapter for the spot list. It keeps the last highlighted holder and its position so the next
	 * selection can undo that highlight.
	 */
	private static class pagedlistviewAdapter  extends RecyclerView.Adapter<CarListItemViewHolder> implements PagedListView.ItemCap {
		public CarListItemViewHolder prev_holder;
		public int prev_position;
		private EVAAActivityEuro mActivity;

		/**
		 * Returns the previously highlighted row to its normal colours, then fetches its
		 * availability again. prev_holder must be set and prev_position must index datas_spot.
		 */
		public void setPrev_holder_color_reset(){
			utilities.INSTANCE.msg("setPrev_holder_color_reset");
			utilities.INSTANCE.msg("evsupport mTextView_spotname", "mTextView_spotname:" + prev_holder.mTextView_spotname.getText().toString());
			prev_holder.mLLayout2.setBackgroundColor(mActivity.getResources().getColor(R.color.spotlist_item_panel));
			prev_holder.mTextView_spotname.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
			prev_holder.mTextView_distance.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
			prev_holder.mTextView_closed.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
			prev_holder.mTextView_spotlist_item_info_text.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
			// Only the night bits of uiMode are compared. Night uses the light tint and day uses
			// the dark tint, so icons contrast with the panel.
			final int nightModeFlags = mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			if(nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
				int white = mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_light);
				prev_holder.mImageView_spotlist_item_info_icon.setColorFilter(white, PorterDuff.Mode.SRC_IN);
				prev_holder.mImageView_spotlist_item_arrow_icon.setColorFilter(white, PorterDuff.Mode.SRC_IN);
			}else{
				int black = mActivity.getResources().getColor(android.support.car.ui.R.color.car_tint_dark);
				prev_holder.mImageView_spotlist_item_info_icon.setColorFilter(black, PorterDuff.Mode.SRC_IN);
				prev_holder.mImageView_spotlist_item_arrow_icon.setColorFilter(black, PorterDuff.Mode.SRC_IN);
			}
			utilities.INSTANCE.msg("evsupport datas_getAvailabEuro", "load");

			try {

				// A JSONException here skips only the availability fetch, because the colours are
				// already reset above.
				new getAvailabilityEuro(mActivity, prev_position, mActivity.datas_spot.getJSONObject(prev_position).getInt("ID"), mActivity.datas_spot.getJSONObject(prev_position).getJSONArray("Plugs"),
						prev_holder.mLinearLayout_Availability1, prev_holder.mLinearLayout_Availability2, prev_holder.mTextView_Availability1_1, prev_holder.mTextView_Availability2_1, false);
			} catch (JSONException e) {
				e.printStackTrace();
				utilities.INSTANCE.msg("evsupport Exception", "getAvailabilityEuro");
			}
			utilities.INSTANCE.msg("evsupport datas_getAvailaEuro", "load end");


		}



		/**
		 * Fills the detail panel from datas_spot at the given position and switches from the list
		 * to the detail view.
		 */
		public void show_desc(int position){
			try {
				// The ID is read in its own try so a bad entry or index only logs and does not
				// stop the panel from filling. spotID then keeps its earlier value.
				mActivity.spotID = mActivity.datas_spot.getJSONObject(position).getInt("ID");
			}catch(Exception E){
				utilities.INSTANCE.msg("evsupport Error: failed to get ID", position+" "+mActivity.datas_spot);
			}

			mActivity.findViewById(R.id.ImageView_prevdescbutton).setVisibility(View.GONE);
			mActivity.findViewById(R.id.ImageView_info).setVisibility(View.VISIBLE);

			mActivity.webView_loadafter_show_desc = -1;
			Calendar now = Calendar.getInstance();
			if(mActivity.webView_loadafter_show_desc >= 0){
				return;
			}
			// Marks the detail as displayed in "prev" mode for the rest of the activity.
			mActivity.descriotion_display = true;
			mActivity.print_desc_mode="prev";


			((FrameLayout)mActivity.findViewById(R.id.FrameLayout_cautionmessage)).setVisibility(View.INVISIBLE);

			Double temperature = Double.valueOf(0),temperature1= Double.valueOf(0);
			try {
				utilities.INSTANCE.msg("evsupport onclick", "json:" + mActivity.datas_spot.getJSONObject(position).toString());
				String NCSBusinessID = mActivity.datas_spot.getJSONObject(position).getString("NCSBusinessID");
				JSONArray plugs = mActivity.datas_spot.getJSONObject(position).getJSONArray("Plugs");

				final int nightModeFlags = mActivity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
				if(nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
					utilities.INSTANCE.msg("evsupport daynight", "night");
				}else{
					utilities.INSTANCE.msg("evsupport daynight", "day");
				}


				LinearLayout ll_menu_body = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc_body);
				LinearLayout ll_prev = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc_prev);
				LinearLayout ll_main = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc_main);
				// The prev page takes the whole body size and the main page gets height 0, so only
				// the prev page is visible. Before the body has been laid out both sizes are 0.
				ll_prev.setLayoutParams(new LinearLayout.LayoutParams(ll_menu_body.getWidth(),ll_menu_body.getHeight()));
				ll_main.setLayoutParams(new LinearLayout.LayoutParams(ll_menu_body.getWidth(),0));
				mActivity.findViewById(R.id.LinearLayout_desc_next).setVisibility(View.VISIBLE);


				String Name = mActivity.datas_spot.getJSONObject(position).getString("Name");
				String Postal = mActivity.datas_spot.getJSONObject(position).getString("Postal");
				String ClosedNotes = mActivity.datas_spot.getJSONObject(position).getString("ClosedNotes");
				String PricingNotes = mActivity.datas_spot.getJSONObject(position).getString("PricingNotes");
				String stationnowopenclose = mActivity.L(mActivity.datas_spot.getJSONObject(position).getString("stationnowopenclose"));
				String OpenCloseText = mActivity.datas_spot.getJSONObject(position).getString("OpenCloseText");
				Double Latitude  = mActivity.datas_spot.getJSONObject(position).getDouble("Latitude");
				Double Longitude = mActivity.datas_spot.getJSONObject(position).getDouble("Longitude");
				mActivity.desc_selected_Latitude = Latitude;
				mActivity.desc_selected_Longitude = Longitude;
				mActivity.desc_selected_Name = Name;
				mActivity.desc_selected_Postal = Postal;
				mActivity.desc_selected_PointId = mActivity.datas_spot.getJSONObject(position).getInt("ID");

				boolean accept = mActivity.datas_spot.getJSONObject(position).getJSONObject("creditcard").getBoolean("accept");
				JSONArray TypeArray = mActivity.datas_spot.getJSONObject(position).getJSONObject("creditcard").getJSONArray("type");

				// Only the first phone entry is used. With an empty list the number stays "" and
				// the phone row is made invisible, though it keeps its space.
				JSONArray phones = mActivity.datas_spot.getJSONObject(position).getJSONArray("Phones");
				mActivity.desc_selected_phone_number="";
				if(phones.length()>0) {
					mActivity.desc_selected_phone_number = phones.getJSONObject(0).getString("Number");
					utilities.INSTANCE.msg("evsupport Phones Number", "onBindViewHolder: Phones Number: " + mActivity.desc_selected_phone_number);
				}
				LinearLayout LinearLayout_tel = (LinearLayout)mActivity.findViewById(R.id.LinearLayout_tel);
				if(mActivity.desc_selected_phone_number.equals("")){
					LinearLayout_tel.setVisibility(View.INVISIBLE);
				}else{
					LinearLayout_tel.setVisibility(View.VISIBLE);
				}

				ImageView indicator_icon = (ImageView)mActivity.findViewById(R.id.ImageView_closednotesextindicatoricon);
				ImageView indicator_icon_under = (ImageView)mActivity.findViewById(R.id.ImageView_closednotesextindicatoricon_under);

				//title
				((TextView)mActivity.findViewById(R.id.TextView_descspotname)).setText(Name);
				((TextView)mActivity.findViewById(R.id.TextView_descspotpostal)).setText(Postal);

				int descOpenCloseTextVisibilty;
				TextView tv = (TextView)mActivity.findViewById(R.id.TextView_descOpenCloseText);
				ImageView IV = (ImageView)mActivity.findViewById(R.id.ImageView_desOpenCloseText);


				ImageView imageView_descspoticon = (ImageView)mActivity.findViewById(R.id.ImageView_descspoticon);

				// The spot icon loads asynchronously into the view, so it may appear after the
				// text.
				String pinname = mActivity.datas_spot.getJSONObject(position).getJSONObject("eurommcpinsetter").getString("pinname");
				new AsyncLoadPinIconTaskAAEuro( mActivity, mActivity.serverurl, pinname, 0.0, 0.0, "spotlist", imageView_descspoticon).execute();


				// getString gives the text "null" for a JSON null, so ClosedNotes counts as absent
				// when it is "" or "null". Hours only, notes only, or both joined by a newline are
				// shown. For example, "9:00-18:00" and "Closed Sundays" become two lines.
				if(OpenCloseText.equals("") && (ClosedNotes.equals("") || ClosedNotes.equals("null"))){
					descOpenCloseTextVisibilty = View.GONE;
					tv.setVisibility(descOpenCloseTextVisibilty);
					IV.setVisibility(descOpenCloseTextVisibilty);
				}else {
					descOpenCloseTextVisibilty = View.VISIBLE;
					tv.setVisibility(descOpenCloseTextVisibilty);
					IV.setVisibility(descOpenCloseTextVisibilty);
					if (!OpenCloseText.equals("") && (ClosedNotes.equals("") || ClosedNotes.equals("null"))) {
						tv.setText(OpenCloseText);
					}
					if (OpenCloseText.equals("") && !ClosedNotes.equals("") && !ClosedNotes.equals("null")) {
						tv.setText(ClosedNotes);
					}
					if (!OpenCloseText.equals("") && !ClosedNotes.equals("") && !ClosedNotes.equals("null")) {
						tv.setText(OpenCloseText+"\n"+ClosedNotes);
					}
				}
				LinearLayout listitemll = (LinearLayout)mActivity.findViewById(R.id.LinearLayout_descClosedNotes);
				TextView listitemCNtv = (TextView)mActivity.findViewById(R.id.TextView_descClosedNotes);
				// Same three-way rule as above, applied to the closed-notes row. Both places must
				// change together to stay consistent.
				if(OpenCloseText.equals("") && (ClosedNotes.equals("") || ClosedNotes.equals("null"))){
					descOpenCloseTextVisibilty = View.GONE;
					listitemll.setVisibility(descOpenCloseTextVisibilty);
				}else {
					descOpenCloseTextVisibilty = View.VISIBLE;
					listitemll.setVisibility(descOpenCloseTextVisibilty);
					if (!OpenCloseText.equals("") && (ClosedNotes.equals("") || ClosedNotes.equals("null"))) {
						listitemCNtv.setText(OpenCloseText);
					}
					if (OpenCloseText.equals("") && !ClosedNotes.equals("") && !ClosedNotes.equals("null")) {
						listitemCNtv.setText(ClosedNotes);
					}
					if (!OpenCloseText.equals("") && !ClosedNotes.equals("") && !ClosedNotes.equals("null")) {
						listitemCNtv.setText(OpenCloseText+"\n"+ClosedNotes);
					}
				}

				((TextView)mActivity.findViewById(R.id.TextView_descpostal)).setText(Postal);

				LinearLayout ll = (LinearLayout)mActivity.findViewById(R.id.LinearLayout_descpriceeuro);
				// Pricing is hidden when the notes are "" or "null", using the same rule as
				// ClosedNotes.
				if(PricingNotes.equals("") || PricingNotes.equals("null")){
					ll.setVisibility(View.GONE);
				}else {
					ll.setVisibility(View.VISIBLE);
					((TextView) mActivity.findViewById(R.id.TextView_descpriceeuro)).setText(PricingNotes);
				}

				LinearLayout ll2 = (LinearLayout)mActivity.findViewById(R.id.LinearLayout_desccreditcard);
				// Card types are shown only when cards are accepted and at least one type is
				// listed. They are joined with " , ", so ["Visa","Master"] becomes "Visa ,
				// Master".
				if(accept && TypeArray.length()>0) {
					ll2.setVisibility(View.VISIBLE);
					String Type = "";
					for (int j = 0; j <= TypeArray.length() -1; j++) {
						if (j >= 1) {
							Type += " , ";
						}
						Type += TypeArray.getString(j);
					}
					((TextView) mActivity.findViewById(R.id.TextView_desccreditcard)).setText(Type);
				}else{
					ll2.setVisibility(View.GONE);
				}


				// At most eight connector rows exist. Slots past the plug count are hidden, and
				// plugs beyond the eighth are not shown. With no plugs the loop is skipped, and
				// the rows keep the state the previous spot left.
				if(plugs.length()>0){
					// Index 0 to 7 maps to connector1 to connector8. The ids start as connector1
					// and are replaced for i from 1 to 7.
					for(int i=0; i <= 7;i++){
						int layoutID = R.id.LinearLayout_connector1;
						int connectoriconID = R.id.ImageView_connector1;
						int connectortextID = R.id.TextView_connector1_connectorname;
						int countID  = R.id.TextView_connector1_1;
						int countID2 = R.id.TextView_connector1_2;
						int outofserviceIID = R.id.ImageView_connector1_outofservice;
						int outofservicetID = R.id.TextView_connector1_outofservice;

						if(i == 1){
							layoutID = R.id.LinearLayout_connector2;
							connectoriconID = R.id.ImageView_connector2;
							connectortextID = R.id.TextView_connector2_connectorname;
							countID  = R.id.TextView_connector2_1;
							countID2 = R.id.TextView_connector2_2;
							outofserviceIID = R.id.ImageView_connector2_outofservice;
							outofservicetID = R.id.TextView_connector2_outofservice;
						}
						if(i == 2){
							layoutID = R.id.LinearLayout_connector3;
							connectoriconID = R.id.ImageView_connector3;
							connectortextID = R.id.TextView_connector3_connectorname;
							countID  = R.id.TextView_connector3_1;
							countID2 = R.id.TextView_connector3_2;
							outofserviceIID = R.id.ImageView_connector3_outofservice;
							outofservicetID = R.id.TextView_connector3_outofservice;
						}
						if(i == 3){
							layoutID = R.id.LinearLayout_connector4;
							connectoriconID = R.id.ImageView_connector4;
							connectortextID = R.id.TextView_connector4_connectorname;
							countID  = R.id.TextView_connector4_1;
							countID2 = R.id.TextView_connector4_2;
							outofserviceIID = R.id.ImageView_connector4_outofservice;
							outofservicetID = R.id.TextView_connector4_outofservice;
						}
						if(i == 4){
							layoutID = R.id.LinearLayout_connector5;
							connectoriconID = R.id.ImageView_connector5;
							connectortextID = R.id.TextView_connector5_connectorname;
							countID  = R.id.TextView_connector5_1;
							countID2 = R.id.TextView_connector5_2;
							outofserviceIID = R.id.ImageView_connector5_outofservice;
							outofservicetID = R.id.TextView_connector5_outofservice;
						}
						if(i == 5){
							layoutID = R.id.LinearLayout_connector6;
							connectoriconID = R.id.ImageView_connector6;
							connectortextID = R.id.TextView_connector6_connectorname;
							countID  = R.id.TextView_connector6_1;
							countID2 = R.id.TextView_connector6_2;
							outofserviceIID = R.id.ImageView_connector6_outofservice;
							outofservicetID = R.id.TextView_connector6_outofservice;
						}
						if(i == 6){
							layoutID = R.id.LinearLayout_connector7;
							connectoriconID = R.id.ImageView_connector7;
							connectortextID = R.id.TextView_connector7_connectorname;
							countID  = R.id.TextView_connector7_1;
							countID2 = R.id.TextView_connector7_2;
							outofserviceIID = R.id.ImageView_connector7_outofservice;
							outofservicetID = R.id.TextView_connector7_outofservice;
						}
						if(i == 7){
							layoutID = R.id.LinearLayout_connector8;
							connectoriconID = R.id.ImageView_connector8;
							connectortextID = R.id.TextView_connector8_connectorname;
							countID  = R.id.TextView_connector8_1;
							countID2 = R.id.TextView_connector8_2;
							outofserviceIID = R.id.ImageView_connector8_outofservice;
							outofservicetID = R.id.TextView_connector8_outofservice;
						}

						LinearLayout ll3 = (LinearLayout)mActivity.findViewById(layoutID);
						if(i <= plugs.length()-1){
							String Type = plugs.getJSONObject(i).getString("Type");
							int Count = plugs.getJSONObject(i).getInt("Count");

							String connectorTypeID_euro = plugs.getJSONObject(i).getString("Type_euro");
							String connectortypeid = plugs.getJSONObject(i).getString("connectorType_id");
							String connectorname = plugs.getJSONObject(i).getString("DisplayConnectorname");
							int connectoriconnumber = plugs.getJSONObject(i).getInt("Iconnumber");

							// Every plug must carry a manku object with a count, or the
							// JSONException ends the whole fill.
							boolean useManku		= plugs.getJSONObject(i).getJSONObject("manku").getBoolean("usemanku");
							int useNum  			= plugs.getJSONObject(i).getJSONObject("manku").getJSONObject("count").getInt("use");
							int avaNum  			= plugs.getJSONObject(i).getJSONObject("manku").getJSONObject("count").getInt("available");
							int stopNum 			= plugs.getJSONObject(i).getJSONObject("manku").getJSONObject("count").getInt("outofservices");
							int reserve 			= plugs.getJSONObject(i).getJSONObject("manku").getJSONObject("count").getInt("reserved");

							TextView tv1 = (TextView)mActivity.findViewById(countID);
							TextView tv2 = (TextView)mActivity.findViewById(countID2);
							TextView tv3 = (TextView)mActivity.findViewById(connectortextID);
							TextView tv4 = (TextView)mActivity.findViewById(outofservicetID);

							tv3.setText(connectorname);
							tv3.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));

							ImageView iconview = (ImageView) mActivity.findViewById(connectoriconID);

							new AsyncLoadPinIconTaskAAEuro( mActivity, mActivity.serverurl, String.format("ic_aacharger_%d",connectoriconnumber), 0.0, 0.0, "charger", iconview).execute();

							// With live counts the row shows available over total. For example, 2
							// of 4 shows "2" and "/ 4" in the open colour, and 0 available uses
							// the full colour.
							if(useManku){
								tv1.setText(String.format("%d",avaNum));
								tv2.setText(String.format("/ %d",Count));
								if(avaNum >= 1){
									tv1.setTextColor(mActivity.getResources().getColor(R.color.available_textcolor_open));
									iconview.setColorFilter(mActivity.getResources().getColor(R.color.available_textcolor_open),  PorterDuff.Mode.SRC_IN);
								}else{
									tv1.setTextColor(mActivity.getResources().getColor(R.color.available_textcolor_full));
									iconview.setColorFilter(mActivity.getResources().getColor(R.color.available_textcolor_full),  PorterDuff.Mode.SRC_IN);
								}
								tv1.setVisibility(View.VISIBLE);
								tv2.setVisibility(View.VISIBLE);

								// This check runs after the available/full colouring so that it
								// overrides it. When every connector is out of service, the text
								// goes back to the plain colour and the icon takes the stop
								// colour.
								if(stopNum == Count){
									tv1.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
									iconview.setColorFilter(mActivity.getResources().getColor(R.color.available_textcolor_stop), PorterDuff.Mode.SRC_IN);
								}

								// The out-of-service marker appears only when at least one
								// connector is stopped.
								if(stopNum == 0){
									mActivity.findViewById(outofserviceIID).setVisibility(View.GONE);
									tv4.setVisibility(View.GONE);
								}else{
									mActivity.findViewById(outofserviceIID).setVisibility(View.VISIBLE);
									tv4.setVisibility(View.VISIBLE);
									tv4.setText(String.format("%d",stopNum));
								}


							}else{
								tv1.setText(String.format("%d",Count));
								tv2.setText("");
								tv1.setTextColor(mActivity.getResources().getColor(R.color.spotlist_item_text));
								iconview.setColorFilter(mActivity.getResources().getColor(R.color.chargericon), PorterDuff.Mode.SRC_IN);
								tv1.setVisibility(View.VISIBLE);
								tv2.setVisibility(View.VISIBLE);

								mActivity.findViewById(outofserviceIID).setVisibility(View.GONE);
								tv4.setVisibility(View.GONE);

							}

							ll3.setVisibility(View.VISIBLE);

						}else{
							ll3.setVisibility(View.GONE);
						}

					}
				}



				LinearLayout ll_menu_list = (LinearLayout)mActivity.findViewById(R.id.linearLayout_list);
				final LinearLayout ll_menu_desc = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc);

				// This toggles the panel. If the list is showing, the detail slides in. Otherwise
				// the list comes back and the title for datamode is restored.
				if(ll_menu_list.getVisibility() == View.VISIBLE){
					ll_menu_list.setVisibility(View.INVISIBLE);

					LinearLayout ll_menu_desc_body = (LinearLayout)mActivity.findViewById(R.id.linearLayout_desc_body);
					// The body is first shifted 400 px left, and the animation then moves it 400
					// px right over 250 ms, so it appears to slide in from -400 to 0. When the
					// animation ends, the animation is cleared and the translation is reset to 0
					// so the panel stays in place. Fill-after is off so no transform is left
					// behind.
					ll_menu_desc_body.setTranslationX(-400);
					TranslateAnimation anime = new TranslateAnimation(0, 400, 0, 0);
					anime.setDuration(250);
					anime.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {

							LinearLayout ll_menu_desc_body = (LinearLayout) mActivity.findViewById(R.id.linearLayout_desc_body);
							ll_menu_desc_body.setAnimation(null);
							ll_menu_desc_body.setTranslationX(0);


							ScrollView sv = (ScrollView) mActivity.findViewById(R.id.ScrollView_descpage);
							LinearLayout ll = (LinearLayout) mActivity.findViewById(R.id.linearLayout_desc_main_descwrap);
							LinearLayout ll2 = (LinearLayout) mActivity.findViewById(R.id.linearLayout_desc_main);
							// Scrolling to the top is posted so it runs after the pending layout
							// pass rather than against stale sizes.
							sv.post(new Runnable() {
								@Override
								public void run() {
									((ScrollView) mActivity.findViewById(R.id.ScrollView_descpage)).scrollTo(0, 0);
								}
							});
							utilities.INSTANCE.msg("evsupport sv ll ",""+ll.getMeasuredHeight()+" "+ll_menu_desc_body.getHeight());

							EVAAPagedScrollBarView scrollbar = (EVAAPagedScrollBarView) mActivity.findViewById(R.id.EVAAPagedScrollBarView_descpage);

							// The scrollbar gets a range of content height minus viewport minus
							// one. For content 900 and body 600 the range is 299 and the height is
							// 900. For content 500 the height is forced to 0 and the range is
							// -101, meaning nothing to scroll.
							int height = ll.getMeasuredHeight();
							if(ll.getMeasuredHeight()-ll_menu_desc_body.getHeight()<=0){
								height = 0;
							}
							int num = ll.getMeasuredHeight() - ll_menu_desc_body.getHeight()-1;

							scrollbar.setParameters(num, sv.getScrollY(), height, true);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					anime.setFillEnabled(true);
					anime.setFillAfter(false);
					anime.setFillBefore(false);
					// The detail container is made visible before the animation starts so the
					// slide is drawn.
					ll_menu_desc.setVisibility(View.VISIBLE);
					ll_menu_desc_body.startAnimation(anime);

					// While the detail is shown, the menu controller is hidden and the status bar
					// title is blanked.
					mActivity.setMenuControllerVisibility(false);
					{
						CarUiController carUiController = mActivity.getCarUiController();
						StatusBarController controller = carUiController.getStatusBarController();
						controller.setTitle("");
					}
				}else{
					ll_menu_list.setVisibility(View.VISIBLE);
					ll_menu_desc.setVisibility(View.INVISIBLE);
					mActivity.setTitle(mActivity.datamode);
				}




				// Tracking runs only after every field was read successfully.
				AlphaTracker.trackEvent("AAeuro", "spot_select/"+mActivity.desc_selected_PointId+"/"+mActivity.desc_selected_Name, mActivity.getComponentinfo, 0L);
				AlphaTracker.trackScreen("AAeuro/spotdesc_prev/"+mActivity.desc_selected_PointId+"/"+mActivity.desc_selected_Name);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
