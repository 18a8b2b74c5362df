/*
 * Implements a place-search screen: text typed into a search field is sent to a Google Places
 * autocomplete lookup, and the fragment's own list shows the latest matches, an optional
 * current-location row and up to ten saved history entries. onCreateView calls
 * initializeSearchText, which builds _AutoCompleteAdapter and its filter; onActivityCreated then
 * calls initializeList, which places that adapter and the history adapter into one
 * CompositeAdapter, so that order is required. The filter fills _AutoCompleteResults, and the
 * click handlers read it. History lives in _HistoryItems and is stored as JSON in shared
 * preferences. Choosing any entry records it in history, puts the result into the activity's
 * result intent and finishes the activity.
 */
package jp.evvitor.evsmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.android.xamarin.gcm.GcmClient;
import jp.evvitor.evsmart.api.EVApi;
import jp.evvitor.evsmart.model.EVNick;
import jp.evvitor.evsmart.model.EVResourceBase;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.evsmart.model.GooglePlaces;
import jp.evvitor.evsmart.model.GooglePlaces.AutoCompleteResult;
import jp.evvitor.evsmart.model.GooglePlacesException;
import jp.evvitor.util.CallbackFunction;
import jp.evvitor.util.Cast;
import jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.spotContainer.UpdatedSpotContainer;
import jp.co.cyvolor.evsupport_eu.models.EVService;
import jp.co.cyvolor.evsupport_eu.models.otherClasses.pointCacheUpdater;

abstract public class EVSearchFragmentBase extends ListFragment {
    /**
     * Runs the autocomplete query for the search field but writes matches into a shared list and
     * refreshes a separate adapter, so results appear wherever that adapter is shown rather than
     * in the field's own dropdown.
     */
    class AutoCompleteFilter extends Filter
    {
        /**
         * The getter is called on every query, so each query gets a freshly built GooglePlaces, or
         * null when construction fails.
         */
        GooglePlacesGetter _GetGooglePlaces;
        List<AutoCompleteResult> _Results;
        BaseAdapter _Adapter;

        /**
         * results must be the same list that adapter displays, because publishResults mutates it
         * in place.
         */
        public AutoCompleteFilter(List<AutoCompleteResult> results, BaseAdapter adapter, GooglePlacesGetter gpg) {
            _Results = results;
            _Adapter = adapter;
            _GetGooglePlaces = gpg;
        }


        /**
         * Wraps a count and payload into the FilterResults that Filter hands from the worker
         * thread to publishResults.
         */
        protected FilterResults makeFilterResults(final int count, final Object values) {
            final FilterResults filterResults = new FilterResults();
            filterResults.count = count;
            filterResults.values = values;
            return filterResults;
        }

        /**
         * Invoked on the filtering worker thread, so any UI work in the callback must be posted to
         * the main thread.
         */
        public CallbackFunction<Exception> onError = null;

        /**
         * Android calls this off the main thread; a network lookup is made here and the results
         * are returned without touching adapters.
         */
        @Override
        protected FilterResults performFiltering(final CharSequence key) {
            // A null or empty query skips the lookup and yields zero results, which later clears
            // the list.
            if (key != null && key.length() > 0) {
                final List<GooglePlaces.AutoCompleteResult> arr = new ArrayList<>();
                try {
                    // If the getter returned null, this dereference throws, and the catch below
                    // routes it to onError like any other lookup failure.
                    for (final GooglePlaces.AutoCompleteResult prediction : _GetGooglePlaces.get().autoCompleteAsync(key.toString()))
                        arr.add(prediction);
                } catch (Exception e) {
                    if (null != onError)
                        onError.run(e);

                }
                // On failure the list may be empty or hold only predictions gathered before the
                // exception, and it is still published.
                return makeFilterResults(arr.size(), arr);
            } else {
                // A zero count with null values makes publishResults take its empty branch without
                // casting values.
                return makeFilterResults(0, null);
            }
        }

        /**
         * Runs on the main thread, so the shared list can be mutated here and the adapter notified
         * safely.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing first means an empty or failed query leaves no stale matches behind.
            _Results.clear();
            if (results != null && results.count > 0) {
                // The cast is sound only because performFiltering stores a list of
                // AutoCompleteResult whenever count is positive.
                for (final GooglePlaces.AutoCompleteResult ac : (List<GooglePlaces.AutoCompleteResult>) results.values) {
                    _Results.add(ac);
                }
                _Adapter.notifyDataSetChanged();
            } else {
                // With nothing to show, the adapter is invalidated instead of just notified of a
                // change.
                _Adapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Defers creation of GooglePlaces until a query runs, which keeps the Context-dependent
     * construction and its checked exception out of the filter.
     */
    interface GooglePlacesGetter {
        GooglePlaces get();
    }

    /**
     * Lists autocomplete or history entries using a two-line platform row and can swap in a custom
     * Filter.
     */
    class AutoCompleteResultAdapter extends ArrayAdapter<GooglePlaces.AutoCompleteResult> {
        Filter _Filter;

        /**
         * Lets a subclass install a filter that needs a reference to the adapter itself, which
         * cannot be passed to the constructor.
         */
        protected void setFilter(Filter filter) {
            _Filter = filter;
        }

        /**
         * The row layout given to the superclass is not used for display, because getView inflates
         * its own layout.
         */
        public AutoCompleteResultAdapter(Context context, ArrayList<GooglePlaces.AutoCompleteResult> list, Filter filter) {
            super(context, android.R.layout.simple_list_item_1, list);
            _Filter = filter;
        }

        public AutoCompleteResultAdapter(Context context, ArrayList<GooglePlaces.AutoCompleteResult> list) {
            this(context, list, null);
        }

        /**
         * Recycled rows are reused as-is; only a missing row is inflated from the two-line layout,
         * then the item fills the view through setToView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null)
                view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            GooglePlaces.AutoCompleteResult result = getItem(position);
            result.setToView(view);
            return view;
        }

        /**
         * Falls back to ArrayAdapter's built-in prefix filter when no custom filter was supplied.
         */
        @Override
        public Filter getFilter() {
            if (null != _Filter)
                return _Filter;
            else
                return super.getFilter();
        }
    }

    /**
     * Binds an AutoCompleteFilter to this adapter and its list, so filtering refreshes this
     * adapter.
     */
    class AutoCompleteAdapter extends AutoCompleteResultAdapter {
        public AutoCompleteAdapter(final Context context, ArrayList<GooglePlaces.AutoCompleteResult> mPlaces) {
            super(context, mPlaces);
            // The anonymous getter captures context, so each query builds GooglePlaces from the
            // same Context.
            setFilter(new AutoCompleteFilter(mPlaces, this, new GooglePlacesGetter() {
                @Override
                public GooglePlaces get() {
                    // On NameNotFoundException the getter returns null, and the resulting failure
                    // surfaces through the filter's onError.
                    try {
                        return new GooglePlaces(context);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }));
        }
    }

    /**
     * Shared between the filter, which refills it, _AutoCompleteAdapter, which displays it, and
     * onAutoCompleteItemClick, which indexes into it.
     */
    ArrayList<AutoCompleteResult> _AutoCompleteResults = new ArrayList<>();
    AutoCompleteAdapter _AutoCompleteAdapter;
    /**
     * Holds the same key string that createHistoryAdapter and addToHistory pass as a literal.
     */
    final String HistorySettingsKey = "searchHistory";

    /**
     * Looks up the display text for a key in the merged language table from EVServiceBase.
     */
    public String L(final String text) {
        return EVServiceBase.getInstance().getMergedLang().get(text);
    }
    /**
     * When either singleton is unavailable no view is created, so initializeSearchText never runs
     * and _AutoCompleteAdapter stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AlphaDebug.log(3);
        super.onCreateView(inflater, container, savedInstanceState);
        if(null == EVServiceBase.getInstance() || null == EVResourceBase.getInstance()) return null;
        final View view = inflater.inflate(EVResourceBase.getInstance().getResourceId("Layout.SearchFragment"), container, false);
        initializeSearchText(view);
        return view;
    }
    /**
     * Created by createHistoryAdapter and later mutated by addToHistory, so both the history
     * section and saved preferences reflect the same list.
     */
    ArrayList<AutoCompleteResult> _HistoryItems;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeList();
    }

    /**
     * Sections are added in display order: autocomplete results with no header, the
     * current-location row only when a location is known, then history.
     */
    void initializeList() {
        final CompositeAdapter composite = new CompositeAdapter(getActivity());
        final EVSearchFragmentBase self = this;
        // Checked exceptions from the click path are only printed, so a failed selection leaves
        // the screen open.
        composite.addSection(null, _AutoCompleteAdapter, new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    self.onAutoCompleteItemClick(parent, v, position, id);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlacesException e) {
                    e.printStackTrace();
                }
            }
        });


        // Read once here, so the current-location section appears only if a location was known
        // when the list was built.
        final LatLng userLocation = GetUserLocation();
        if (null != userLocation) {
            composite.addSection(L("Current Point"), createUserLocationAdapter(), new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The returned intent carries the launcher's label, a fixed value string and
                    // the coordinates formatted as decimal strings, plus a flag asking the caller
                    // to move to the user's location.
                    Intent intent = new Intent();
                    intent.putExtra("moveToUserLocation", true);
                    intent.putExtra("label", getActivity().getIntent().getStringExtra("label"));
                    intent.putExtra("value", "現在位置");
                    intent.putExtra("lat", Double.toString(userLocation.latitude));
                    intent.putExtra("lng", Double.toString(userLocation.longitude));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }

        composite.addSection(L("Search History"), createHistoryAdapter(), new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
               try {self.onHistoryItemClick(parent, v, position, id);}
               catch (GooglePlacesException e) {e.printStackTrace();}
               catch (IOException e) {e.printStackTrace();}
               catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
            }
        });



        // One ListView shows all sections, and clicks are forwarded to the composite, which
        // dispatches them to the matching section listener.
        setListAdapter(composite);
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        getListView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                composite.onItemClick(new CompositeAdapter.OnItemClickListenerParams(parent, v, position, id));
            }
        });


        // Any change in scroll state hides the soft keyboard, so scrolling the results uncovers
        // them.
        getListView().setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                InputMethodManager imm = Cast.as(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), InputMethodManager.class);
                if(null != imm)imm.hideSoftInputFromWindow(self.getView().getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Static, so a location stays cached across fragment instances after the intent extra has been
     * consumed.
     */
    private static LatLng _userLocation;
    /**
     * Removing the extra after reading it means later calls, even from a new instance, return the
     * cached value instead of reading the intent again.
     */
    LatLng GetUserLocation() {
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("userLocation")) {
            _userLocation = intent.getParcelableExtra("userLocation");
            intent.removeExtra("userLocation");
        }
        return _userLocation;
    }

    /**
     * A single-row adapter whose only item is the localized current-point label.
     */
    BaseAdapter createUserLocationAdapter() {
        String[] items = new String[] { L("Current Point") };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                items);
        return adapter;
    }

    /**
     * Wires the text field to the shared filter and handles the Enter key, including a set of
     * exact-match text commands.
     */
    void initializeSearchText(View view) {
        if (null == EVResourceBase.getInstance()) return;

        final AutoCompleteTextView searchText = Cast.as(view.findViewById(EVResourceBase.getInstance().getResourceId("Id.search_text")), AutoCompleteTextView.class);

        // Must run before initializeList, which adds this adapter as the first section.
        _AutoCompleteAdapter = new AutoCompleteAdapter(getActivity(), _AutoCompleteResults);
        // The cast holds because AutoCompleteAdapter's constructor installed an
        // AutoCompleteFilter, which getFilter returns.
        AutoCompleteFilter filter = (AutoCompleteFilter)_AutoCompleteAdapter.getFilter();
        final EVSearchFragmentBase self = this;
        filter.onError = new CallbackFunction<Exception>() {
            @Override
            public void run(final Exception e) {
                // The callback arrives on the filter's worker thread, so the log and toast are
                // posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlphaDebug.log(Log.DEBUG, "EVsmart", e.toString());
                        Toast.makeText(self.getActivity(), L("App Can't Search"), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        };

        // The field gets an adapter over a new empty list but shares the filter, so typing
        // triggers queries while matches appear in the fragment's list section.
        searchText.setAdapter(new AutoCompleteResultAdapter(getActivity(), new ArrayList<AutoCompleteResult>(), filter));
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key-down event is handled; editor actions that arrive without a
                // KeyEvent return false and are left to the default handling.
                if(event != null &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER){ //Enterキーが押されたときの処理
                    AutoCompleteTextView acv = (AutoCompleteTextView)v;
                    // Each command is an exact, case-sensitive match on the whole text; this one
                    // and the setIsTepcoVPPMode one set a flag and close the activity.
                    if(acv.getText().toString().equals("debug on")){
                        EVServiceBase.getInstance().setIsDebugMode(true);
                        self.getActivity().finish();
                    }
                    if(acv.getText().toString().equals("show tag")){
                        // Shows the nick's tag and the registration token in a long toast, with
                        // the text null in place of each missing value.
                        EVNick nick = EVNick.load();
                        String fmt = "Azure tag: __TAG__ \n Token: __TOKEN__";
                        fmt = fmt.replace("__TAG__", nick == null ? "null" : nick.tagForAzure());
                        String token = GcmClient.getRegistrationId(getContext());
                        fmt = fmt.replace("__TOKEN__", token == null ? "null" : token);
                        Toast.makeText(getContext(), fmt, Toast.LENGTH_LONG).show();
                    }
                    // Reads the version entry of the information table; a missing table or entry
                    // is caught and logged.
                    if(acv.getText().toString().equals("show lang")) {
                        HashMap<String, HashMap<String, String>> lang = EVService.getInstance().getLangs();
                        try {
                            String fmt = "Language .json version: " + lang.get("information").get("version");
                            Toast.makeText(getContext(), fmt, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.d("evtag", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    if(acv.getText().toString().equals("show count")) {
                        String msg = pointCacheUpdater.Companion.getSpotCountReport(self.getContext());
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                    // Shows the stored update history in a dismissible dialog, or the text null
                    // when nothing is stored under that key.
                    if(acv.getText().toString().equals("show updateHistory")) {
                        String updateHistory = EVService.getSharedPreferences(getContext()).
                                getString(UpdatedSpotContainer.Companion.key(getContext()), "null");
                        AlertDialog builder = new AlertDialog.Builder(getContext()).create();
                        builder.setTitle(L("Update history"));
                        builder.setMessage(updateHistory);
                        builder.setCancelable(true);
                        builder.setCanceledOnTouchOutside(true);

                        builder.show();
                    }
                    if(acv.getText().toString().equals("tepco vpp")){
                        EVServiceBase.getInstance().setIsTepcoVPPMode(true);
                        self.getActivity().finish();
                    }
                    // Runs after any Enter press, whether or not a command matched, and the event
                    // is then reported as consumed.
                    InputMethodManager imm = Cast.as(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), InputMethodManager.class);
                    if(null != imm) imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    return true; //入力ハンドリングここでおしまい。
                }
                return false;
            }
        });

        getActivity().setTitle(L("Search"));
        searchText.setHint(L("SearchTextHint"));
    }

    /**
     * Uses position directly as an index into _AutoCompleteResults, so it relies on the position
     * being relative to this section.
     */
    void onAutoCompleteItemClick(AdapterView<?> parent, View v, int position, long id) throws PackageManager.NameNotFoundException, IOException, GooglePlacesException {
        final AutoCompleteResult result = _AutoCompleteResults.get(position);
        onAutoCompleteItemClick(result);
    }

    /**
     * With a label from the launching intent, coordinates are resolved in the background and
     * returned with a display value; without one, only the place reference is returned.
     */
    void onAutoCompleteItemClick(AutoCompleteResult result) throws PackageManager.NameNotFoundException, IOException, GooglePlacesException {

        // History is updated before any lookup, so an entry is kept even if resolving its
        // coordinates later fails.
        addToHistory(result); //検索履歴に追加
        final String label = getActivity().getIntent().getStringExtra("label");

        final String reference = result.getReference(); //住所用referenceをできるだけ取っておく
        final String description = result.getDescription();
        if(null != label) {
            final Activity activity = getActivity();

            // The details lookup is a network call, so it runs on EVApi's executor instead of the
            // main thread.
            EVApi.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {

                    final Intent intent = new Intent();

                    // The value is the second space-separated token: for a description A B C it is
                    // B; a single token falls through to the checks below.
                    final String[] items = description.split(" ");
                    String value = items.length >= 2 ?  items[1] :null;
                    // A one-token description with that prefix followed by a known prefecture name
                    // has its first two characters dropped, and the first matching entry in the
                    // map wins.
                    if(null == value && description.startsWith("日本")) {
                        //内部に都道府県が含まれているか?
                        for(Pair<Integer, String> prefCode : EVServiceBase.prefCodeToDisplayNameMap) {
                            if(description.startsWith("日本" + prefCode.second)) {
                                value = description.substring(2);
                                break; //第一優先マッチで抜ける。
                            }
                        }
                    }
                    // Falls back to the whole description, for example Foo when there is no space
                    // and no prefecture match.
                    if(null == value) value = description;

                    try {
                        JsonObject place = new GooglePlaces(activity).tokenFromReferenceAsync(reference);
                        // Expects the response to contain geometry.location with numeric lat and
                        // lng; these are returned as decimal strings.
                        JsonObject loc = place.get("geometry").getAsJsonObject().get("location").getAsJsonObject();

                        intent.putExtra("label", label);
                        intent.putExtra("value", value);
                        intent.putExtra("lat", Double.toString(loc.get("lat").getAsDouble()));
                        intent.putExtra("lng", Double.toString(loc.get("lng").getAsDouble()));
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        showLookupError(activity);
                    } catch (IOException e) {
                        e.printStackTrace();
                        showLookupError(activity);
                    } catch (GooglePlacesException e) {
                        e.printStackTrace();
                        showLookupError(activity);
                    }
                }
            });
        } else {
            //通常検索
            Intent intent = new Intent();
            // Without a label the caller receives only the reference and must resolve the place
            // itself.
            intent.putExtra("reference", reference);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }
    }

    /**
     * Posts a short localized toast to the activity's UI thread, so worker threads can call it.
     */
    private void showLookupError(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, L("App Can't Search"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the saved history into _HistoryItems and wraps it in an adapter; any failure leaves an
     * empty list rather than null.
     */
    BaseAdapter createHistoryAdapter() {
        try {
            SharedPreferences pref = EVServiceBase.getInstance().getSharedPreferences();
            Gson gson = new GsonBuilder().create();
            // Nothing stored gives an empty string, which Gson parses to null, so the loop below
            // throws and the catch turns it into an empty history.
            String format = pref.getString("searchHistory", "");
            // Capitalized key names are rewritten before parsing, so a stored entry like
            // {"ID":"a","Description":"b"} becomes {"id":"a","description":"b"}.
            format = format.replace("\"ID\"", "\"id\"");
            format = format.replace("\"Description\"", "\"description\"");
            format = format.replace("\"Reference\"", "\"reference\"");
            format = format.replace("\"Terms\"", "\"terms\"");
            format = format.replace("\"Value\"", "\"value\"");
            format = format.replace("\"Offset\"", "\"offset\"");
            format = format.replace("\"Types\"", "\"types\"");

            AutoCompleteResult[] history = gson.fromJson(format, AutoCompleteResult[].class);
            _HistoryItems = new ArrayList<AutoCompleteResult>();
            for (AutoCompleteResult history_n : history)
            {
                _HistoryItems.add(history_n);
                AlphaDebug.logValue("history[n]", history_n);
            }
        } catch (Exception e ) {
            // Any parse or iteration error discards partial results so that the check below starts
            // from an empty list.
            _HistoryItems = null;
        }

        if (null == _HistoryItems) {
            _HistoryItems = new ArrayList<>();
        }
        return new AutoCompleteResultAdapter(getActivity(), _HistoryItems);
    }

    /**
     * Moves the chosen result to the front, removes older entries that match by id or by
     * reference, caps the list at ten, and saves it.
     */
    private void addToHistory(AutoCompleteResult result) {
        ArrayList<AutoCompleteResult> duplicates = new ArrayList<>();

        for (AutoCompleteResult history: _HistoryItems) {
            if (history.getId().equals(result.getId()) ||
                    history.getReference().equals(result.getReference()))
            {
                duplicates.add(history);
            }
        }
        // Duplicates are collected first and then removed, which avoids modifying the list while
        // iterating over it.
        _HistoryItems.removeAll(duplicates);
        _HistoryItems.add(0, result);

        // A full list of ten plus one new entry becomes eleven, and the oldest, at the tail, is
        // dropped to get back to ten.
        while (10 < _HistoryItems.size())
            _HistoryItems.remove(_HistoryItems.size() - 1);


        SharedPreferences.Editor editor = EVServiceBase.getInstance().getSharedPreferences().edit();
        Gson gson = new GsonBuilder().create();
        // Serialized with the same Gson setup and key that createHistoryAdapter reads, and written
        // asynchronously by apply.
        String format = gson.toJson(_HistoryItems);
        editor.putString("searchHistory", format);
        editor.apply();
    }

    /**
     * Position indexes _HistoryItems directly, and the chosen entry then follows the same path as
     * an autocomplete pick, including moving it to the front of history.
     */
    void onHistoryItemClick(AdapterView<?> parent, View v, int position, long id) throws GooglePlacesException, IOException, PackageManager.NameNotFoundException {
        final AutoCompleteResult targetItem = _HistoryItems.get(position);
        onAutoCompleteItemClick(targetItem);
    }
}
