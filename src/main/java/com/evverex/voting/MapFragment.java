/*
 * Shows one entry on a Google map. onCreateView reads the id, table and params arguments and asks
 * the child SupportMapFragment for its map; onMapReady sets up the camera and calls loadMap, and a
 * pull to refresh calls it again when online. loadMap sends a request named doCallMap whose reply
 * returns through MapResponseTask or MapLoadFailureTask to onApiResponse or onLoadFailed. A good
 * doCallMap reply reaches onDetailLoaded, which sets the activity title and shows the marker.
 */
package com.evverex.voting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;
import com.evverex.voting.Json.DisplayObject;
import com.evverex.voting.Json.MainObject;
import com.evverex.voting.Json.Param;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Objects;

import org.json.JSONObject;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    @BindView(R.id.title)              TextView _title;
    @BindView(R.id.sr_content)         SwipyRefreshLayout _sr_content;

    private Context context;
    private Activity activity;
    private View rootView;

    private GoogleMap map;
    /**
     * Fixed start position for the camera, also used as the marker's position.
     */
    private LatLng defaultLocation = new LatLng(25.22332000732422, 55.349769592285156);
    /**
     * Every loadMap resets this to 0; while it is 0, a bad reply gets the failure message and a
     * call to onLoadFailed.
     */
    private int loadAttempt = 0;
    private long itemId = 0;
    /**
     * An empty table name makes loadMap use its default URL; itemId only counts when a table is
     * set.
     */
    private String tableName = "";
    private Param params = null;

    /**
     * parameters may be null; onCreateView then leaves params null and no q object is sent.
     */
    public static MapFragment newInstance(String dir, long id, String table, Bundle parameters) {

        AppState.getInstance().settings.pendingCount = 0;

        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString("dir", dir);
        args.putLong("id", id);
        args.putString("table", table);
        args.putBundle("params", parameters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getContext();
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // Binding needs the inflated view, so it comes right after inflate.
        ButterKnife.bind(this, view);

        rootView = view;

        Bundle bundle = getArguments();

        try {
            // Each argument is read in its own try block, so a failure on one is logged and the
            // rest are still read.
            if (bundle != null && bundle.containsKey("id")) {
                itemId = bundle.getLong("id", 0);
            }
        } catch (Exception e) {
            AppUtils.log(context, 4, "MapFragment - Error in onCreateView() [itemId] : " + e.getMessage(), false);
        }

        try {
            if (bundle != null && bundle.containsKey("table")) {
                tableName = bundle.getString("table", "");
            }
        } catch (Exception e) {
            AppUtils.log(context, 4, "MapFragment - Error in onCreateView() [tableName] : " + e.getMessage(), false);
        }

        try {
            if (bundle != null && bundle.containsKey("params")) {
                Bundle objBundle = bundle.getBundle("params");
                if (objBundle != null) {
                    // Missing keys keep the values of a new Param, because each getter falls back
                    // to the field's current value.
                    params = new Param();
                    params.parent_id = objBundle.getString("parent_id", params.parent_id);
                    params.ref_table = objBundle.getString("ref_table", params.ref_table);
                    params.type = objBundle.getString("type", params.type);
                    params.ref_id = objBundle.getLong("ref_id", params.ref_id);
                }
            }
        } catch (Exception e) {
            AppUtils.log(context, 4, "MapFragment - Error in onCreateView() [params] : " + e.getMessage(), false);
        }

        _sr_content.setOnRefreshListener(direction -> onRefresh(direction));
        // getThemeColor gives a resource id that ContextCompat turns into a color value.
        _sr_content.setColorSchemeColors(ContextCompat.getColor(context, AppUtils.getThemeColor()));

        // If the child manager has no fragment under R.id.map, onMapReady never runs, and only a
        // pull to refresh loads content.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Without this call the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
        return view;
    }

    private void onRefresh(SwipyRefreshLayoutDirection direction) {

        AppUtils.flushStorage(context);
        // Offline, the refresh spinner is stopped and no request is sent.
        if (!AppUtils.isOnline(context)) {
            _sr_content.setRefreshing(false);
            return;
        }

        loadMap();
        // The spinner stops as soon as the request is sent; the loading view shown by loadMap
        // stays up until a callback hides it.
        _sr_content.setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppState.getInstance().active = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the empty toolbar menu through the activity's inflater rather than the one
        // passed in.
        activity.getMenuInflater().inflate(R.menu.activity_main_menu_toolbar_empty, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Sets up the map once it is ready to be used, then loads its content.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The camera starts at the default position before any content arrives.
        map.moveCamera(CameraUpdateFactory.newLatLng(defaultLocation));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        loadMap();
    }

    private void showMarker(DisplayObject oEntry) {

        // Clearing first keeps a single marker across reloads. The marker uses fixed coordinates;
        // only the title comes from the entry. Before the map is ready only the title is shown.
        if (map != null) {
            map.clear();

            map.addMarker(new MarkerOptions().position(defaultLocation).title("Place"));
        }

        // The entry is never null here, because onDetailLoaded checks it before calling.
        _title.setText(AppUtils.formatText(oEntry.title_top_2));
    }

    private void onDetailLoaded(ResultHolder response) {
        MainObject mainObject = response.getMainObject();
        // onApiResponse has already dropped a reply for a fragment that left its activity.
        Objects.requireNonNull(getActivity()).setTitle(mainObject.sTitle);

        if (mainObject.oEntry != null) {
            showMarker(mainObject.oEntry);
        }
        // On success the loading view is hidden whether or not an entry came back.
        AppUtils.hideLoading(context, activity, rootView, true);
    }

    private void onLoadFailed(Boolean success) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        AppUtils.hideLoading(context, activity, rootView, true);

        // A false result logs the failure; true only hides the loading view.
        if (!success) {
            // Failed
            AppUtils.log(context, 1, getString(R.string.custom_onGetFolderListFailed), true);
        }
    }

    private void loadMap() {

        loadAttempt = 0;

        try {

            // Shows loading with no message; the response and failure paths hide it.
            AppUtils.showLoading(context, activity, rootView, "");

            JSONObject json = AppUtils.createParams(context);

            // Only non-empty strings and a non-zero ref_id go into q. Example: parent_id "12",
            // ref_table "", type "x" and ref_id 0 give q = {parent_id: "12", type: "x"}.
            if (params != null) {
                JSONObject queryParams = new JSONObject();

                if (!params.parent_id.equals("")) {
                    queryParams.put("parent_id", params.parent_id);
                }
                if (!params.ref_table.equals("")) {
                    queryParams.put("ref_table", params.ref_table);
                }
                if (!params.type.equals("")) {
                    queryParams.put("type", params.type);
                }
                if (params.ref_id != 0) {
                    queryParams.put("ref_id", params.ref_id);
                }

                json.put("q", queryParams);
            }

            JSONObject jsonHeaders = AppUtils.createHeaders(context);
            String url = ApiRequests.buildUrl("get/_md_lrg_lab_mod_chapter_slide", 7);
            // With table events and itemId 42 the URL comes from buildUrl("get/events/", 42);
            // without a table the fixed default path is used.
            if (!tableName.equals("")) {
                url = ApiRequests.buildUrl("get/" + tableName + "/", itemId);
            }
            // The request name doCallMap is the string onApiResponse compares response.getText()
            // with.
            AppUtils.sendRequest(context, activity, "doCallMap", null, url,
                    json, jsonHeaders, Request.Priority.HIGH, "MapFragment", new MapResponseTask(), new MapLoadFailureTask());

        } catch (Exception e) {
            AppUtils.log(context, 4, "MapFragment - Error in doCallMap() : " + e.getMessage(), false);
            AppUtils.hideLoading(context, activity, rootView, true);
        }
    }

    public void onApiResponse(ResultHolder response) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;

        // When loadAttempt is not 0, checkResponse gets an empty message and onLoadFailed is
        // skipped.
        String failureMessage = "";
        if (loadAttempt == 0) {
            failureMessage = getString(R.string.custom_onGetFolderListFailed);
        }
        boolean responseOk = AppUtils.checkResponse(context, activity, rootView, response, failureMessage);
        if (!responseOk) {
            if (loadAttempt == 0) {
                onLoadFailed(true);
            }
            return;
        }

        // Every good reply is processed here before the text check, including replies that are not
        // doCallMap.
        ApiRequests.processMainObject(response.getMainObject(), context, false);

        if ("doCallMap".equals(response.getText())) {
            onDetailLoaded(response);
        }
    }

    // Handle API results

    class MapResponseTask extends ResultTask {
        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {
            // execute casts the result to ResultHolder, so a result of any other type throws
            // ClassCastException.
            onApiResponse((ResultHolder) getResult());
            return null;
        }
    }

    class MapLoadFailureTask extends ResultTask {
        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {
            // The failure result is cast to Boolean and unboxed in onLoadFailed, so it must be a
            // non-null Boolean.
            onLoadFailed((Boolean) getResult());
            return null;
        }
    }
}
