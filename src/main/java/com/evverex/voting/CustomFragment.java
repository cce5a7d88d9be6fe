/*
 * Shows one screen of event data, chosen by the "dir" argument: one of four lists (Agenda,
 * Speakers, Messages, User) or the detail of one entry (DetailAgenda, DetailSpeakers,
 * DetailMessages, DetailUsers). onStart, swipe refresh and onResume call requestList, which builds
 * a JSON query and sends it through AppUtils.sendRequest. The answer comes back through
 * ResponseCallback to onResponse, which routes it by request name to handleListResponse,
 * handleUpdateResponse or onRateSaved, while the List, Favorite and Rating callbacks report
 * completion. List answers are merged into one of four per-directory lists, sorted by getOrder and
 * copied into displayObjects, which ListAdapter shows and filters from the search box. Taps on the
 * stars and hearts send rating and favorite requests whose answers redraw the screen. Every
 * request start overwrites requestType, which onResponse reads; hasPendingUpdate marks an open
 * list request so onPause and onDestroy can cancel it by tag.
 */
package com.evverex.voting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;
import com.evverex.voting.Json.DisplayObject;
import com.evverex.voting.Json.MainObject;
import com.evverex.voting.Json.Param;
import com.evverex.voting.Json.User;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFragment extends Fragment {
    /**
     * Taken from getContext() and getActivity() in onCreateView. Every AppUtils call and colour
     * lookup in this class uses these copies, so they are null until the view has been created.
     */
    private Context context;
    private FragmentActivity activity;
    /**
     * Root of the inflated layout, handed to the AppUtils loading, hiding and cancel calls.
     */
    private View rootView;
    /**
     * The list the adapter shows. updateList and showChildren replace its contents in place
     * (clear, then addAll), so the adapter keeps the same reference; the filter reads it under its
     * own lock.
     */
    private List<DisplayObject> displayObjects;
    private ListAdapter listAdapter;
    /**
     * Running sum of the vertical scroll deltas. A value of 0 means the list is at its top, the
     * only position where swipe refresh is enabled.
     */
    private int scrollY = 0;
    /**
     * The "dir" argument. Every switch in this class keys on it, and a value outside the eight
     * known names matches none of those switches.
     */
    private String directory = "";
    /**
     * The "id" argument: the entry whose detail is loaded. It goes into the detail URLs, or into
     * buildUrl when a table name is given.
     */
    private long itemId = 0;
    /**
     * Optional "table" argument. When it is non-empty, requestList builds the URL from it instead
     * of using the fixed path for the directory.
     */
    private String tableName = "";
    /**
     * Query filters from the "params" bundle. When they are set, they replace the directory's
     * default query in requestList.
     */
    private Param params = null;
    /**
     * True from just before requestList sends until a list answer or its completion arrives.
     * onPause and onDestroy cancel requests only while it is true.
     */
    private boolean hasPendingUpdate = false;
    /**
     * Set by onPause when it cancels an open list request, and cleared by the next requestList.
     * onResume sends the list again while it is set.
     */
    private boolean listRequestCancelled = false;
    /**
     * Code of the last request started: 0 to 3 for lists, 6 to 9 for details, 4 for a favorite and
     * 5 for a rating. onResponse reads it to pick the error text and the completion method.
     */
    private int requestType = 0;
    /**
     * Copied from bGroupByTitle of the last list answer. It turns on collapsible groups in
     * bindItem.
     */
    private boolean groupByTitle = false;
    /**
     * Carried from one bindItem call to the next. The last group header row bound sets it, and the
     * plain rows that follow read it.
     */
    private boolean titleExpanded = false;
    /**
     * iPrependListTitle of the expanded group. It is -1 at the start and 0 after a collapse; 0
     * matches no header, because only rows with a non-zero iPrependListTitle are treated as
     * headers.
     */
    private long selectedTitleId = -1;
    /**
     * Accumulated entries for each list directory. handleListResponse and handleUpdateResponse add
     * or replace entries by id, and updateList sorts the chosen list and copies it into
     * displayObjects.
     */
    private ArrayList<DisplayObject> agendaItems = new ArrayList<>();
    private ArrayList<DisplayObject> speakerItems = new ArrayList<>();
    private ArrayList<DisplayObject> messageItems = new ArrayList<>();
    private ArrayList<DisplayObject> userItems = new ArrayList<>();

    /**
     * Views bound by ButterKnife.bind in onCreateView. header shows a detail entry, header2 holds
     * the add-message entry, and rv_content and sr_content are the list and its pull-to-refresh
     * container.
     */
    @BindView(R.id.header) RelativeLayout _header;
    @BindView(R.id.photo) ImageView _photo;
    @BindView(R.id.title) TextView _title;
    @BindView(R.id.subtitle) TextView _subtitle;
    @BindView(R.id.description) TextView _description;
    @BindView(R.id.registered) TextView _registered;
    @BindView(R.id.rating_linearLayout) LinearLayout _rating_linearLayout;
    @BindView(R.id.rate_1) ImageView _rate_1;
    @BindView(R.id.rate_2) ImageView _rate_2;
    @BindView(R.id.rate_3) ImageView _rate_3;
    @BindView(R.id.rate_4) ImageView _rate_4;
    @BindView(R.id.rate_5) ImageView _rate_5;
    @BindView(R.id.rate_average) TextView _rate_average;
    @BindView(R.id.rate_votes) TextView _rate_votes;
    @BindView(R.id.title2) TextView _title2;
    @BindView(R.id.header2) LinearLayout _header2;
    @BindView(R.id.message_add) TextView _message_add;
    @BindView(R.id.image_message_add) ImageView _image_message_add;
    @BindView(R.id.like_relativeLayout) RelativeLayout _like_relativeLayout;
    @BindView(R.id.image_like) ImageView _image_like;
    @BindView(R.id.image_flag) ImageView _image_flag;
    @BindView(R.id.rv_content) RecyclerView _rv_content;
    @BindView(R.id.sr_content) SwipyRefreshLayout _sr_content;

    /**
     * Builds a fragment for a directory and an entry id, and resets the shared pendingCount in
     * AppState at creation.
     */
    public static CustomFragment newInstance(String dir, long id)
    {
        AppState.getInstance().settings.pendingCount = 0;

        CustomFragment fragment = new CustomFragment();

        // The values travel in the arguments Bundle, which survives re-creation of the fragment;
        // onCreateView reads them back.
        Bundle args = new Bundle();
        args.putString("dir", dir);
        args.putLong("id", id);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as newInstance, but also passes a table name for buildUrl and a bundle of query filters
     * (parent_id, ref_table, type, ref_id). onCreateView turns that bundle into a Param.
     */
    public static CustomFragment newInstanceWithParams(String dir, long id, String table, Bundle params)
    {
        AppState.getInstance().settings.pendingCount = 0;

        CustomFragment fragment = new CustomFragment();

        Bundle args = new Bundle();
        args.putString("dir", dir);
        args.putLong("id", id);
        args.putString("table", table);
        args.putBundle("params", params);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Context and activity are cached here because the callbacks and helpers use them later,
        // after the view exists.
        context = this.getContext();
        activity = this.getActivity();
        View rootView = inflater.inflate(R.layout.fragment_custom, container, false);
        // Binds every @BindView field to the inflated layout; none of them can be used before this
        // line.
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;

        // Getting arguments.
        Bundle args = getArguments();

        // Each argument is read in its own try block. A failure in one therefore leaves the
        // others, and their defaults (empty string, 0, null), in place.
        try {
            if(args != null) {
                if (args.containsKey("dir")) {
                    directory = args.getString("dir", "");
                }
            }
        }
        catch (Exception e) {
            AppUtils.log(context, 4, "CustomFragment - Error in onCreateView() [directory] : " + e.getMessage(), false);
        }

        try {
            if(args != null) {
                if (args.containsKey("id")) {
                    itemId = args.getLong("id", 0);
                }
            }
        }
        catch (Exception e) {
            AppUtils.log(context, 4, "CustomFragment - Error in onCreateView() [itemId] : " + e.getMessage(), false);
        }

        try {
            if(args != null) {
                if (args.containsKey("table")) {
                    tableName = args.getString("table", "");
                }
            }
        }
        catch (Exception e) {
            AppUtils.log(context, 4, "CustomFragment - Error in onCreateView() [tableName] : " + e.getMessage(), false);
        }

        try {
            if(args != null) {
                if (args.containsKey("params")) {
                    Bundle oParams = args.getBundle("params");
                    if(oParams != null) {
                        // A fresh Param supplies the defaults: getString and getLong keep the
                        // Param's own value when a key is missing from the bundle.
                        params = new Param();

                        params.parent_id = oParams.getString("parent_id", params.parent_id);
                        params.ref_table = oParams.getString("ref_table", params.ref_table);
                        params.type = oParams.getString("type", params.type);
                        // ref_id is read as a long; requestList leaves it out of the query when it
                        // is 0.
                        params.ref_id = oParams.getLong("ref_id", params.ref_id);
                    }
                }
            }
        }
        catch (Exception e) {
            AppUtils.log(context, 4, "CustomFragment - Error in onCreateView() [params] : " + e.getMessage(), false);
        }

        // The adapter gets the same list object as displayObjects, so the later clear and addAll
        // calls reach the adapter once notifyDataSetChanged runs.
        displayObjects = new ArrayList<>();
        listAdapter = new ListAdapter(activity, displayObjects);

        _rv_content.setLayoutManager(new LinearLayoutManager(context));
        _rv_content.setItemAnimator(new DefaultItemAnimator());
        _rv_content.setAdapter(listAdapter);
        _rv_content.setNestedScrollingEnabled(false);

        // A final copy of directory for the lambda. The refresh listener reloads this directory
        // whichever direction the swipe came from.
        final String refreshDirectory = directory;
        _sr_content.setOnRefreshListener( (SwipyRefreshLayoutDirection direction)->{ loadList(refreshDirectory, direction); });
        _sr_content.setColorSchemeColors(ContextCompat.getColor(context, AppUtils.getAccentColor()));
        _rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down, so the sum returns to 0 only at the top. For
                // example, 120 down and then 120 up gives 0 and re-enables refresh; any non-zero
                // total disables it, so a drag inside the list does not start a reload.
                scrollY = scrollY + dy;
                if(scrollY == 0)
                    _sr_content.setEnabled(true);
                else
                    _sr_content.setEnabled(false);
            }
        });

        // Both headers start hidden. updateList and showDetail reveal the one the directory needs
        // once data arrives.
        _header.setVisibility(View.GONE);
        _header2.setVisibility(View.GONE);

        // Without this, onCreateOptionsMenu is not called and the search box is never added.
        setHasOptionsMenu(true);

        return rootView;
    }

    //region BUTTON EVENTS
    private void loadList(String directory, SwipyRefreshLayoutDirection direction) {
        AppUtils.checkNetwork(context);
        boolean isConnected = AppUtils.isOnline(context);
        if (!isConnected) {
            _sr_content.setRefreshing(false);
            return;
        }

        requestList(AppState.getInstance().settings.currentUser, directory);
        _sr_content.setRefreshing(false);
    }
    //endregion

    //region LIFE CYCLE
    @Override
    public void onStart() {
        super.onStart();

        // Marks the app as active in the shared AppState on every start.
        AppState.getInstance().isActive = true;

        // Every start loads the list or detail again. requestList also clears
        // listRequestCancelled, so after a stop and start the following onResume does not send a
        // second request.
        requestList(AppState.getInstance().settings.currentUser, directory);
    }

    @Override
    public void onPause() {
        super.onPause();

        // These tags must match the tags passed to sendRequest in requestList and toggleFavorite,
        // or the cancel does not reach the requests. onResume sends a cancelled list request again.
        if (hasPendingUpdate) {
            // Kept so that onResume can resend. When the fragment is only paused and resumed,
            // onStart does not run in between, so onResume is what reloads.
            listRequestCancelled = true;
            switch (directory) {
                case "Agenda":
                    AppUtils.cancelRequests(context, activity, rootView, "AgendaFragment");
                    break;
                case "Speakers":
                    AppUtils.cancelRequests(context, activity, rootView, "SpeakersFragment");
                    break;
                case "Messages":
                    AppUtils.cancelRequests(context, activity, rootView, "MessagesFragment");
                    break;
                case "User":
                    AppUtils.cancelRequests(context, activity, rootView, "UsersFragment");
                    break;
                case "DetailAgenda":
                    AppUtils.cancelRequests(context, activity, rootView, "AgendaDetailFragment");
                    break;
                case "DetailSpeakers":
                    AppUtils.cancelRequests(context, activity, rootView, "SpeakersDetailFragment");
                    break;
                case "DetailMessages":
                    AppUtils.cancelRequests(context, activity, rootView, "MessagesDetailFragment");
                    break;
                case "DetailUsers":
                    AppUtils.cancelRequests(context, activity, rootView, "UsersDetailFragment");
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: a list request is open, onPause cancels it and sets the flag, and on resume
        // without a stop requestList runs here and clears the flag again.
        if (listRequestCancelled)
            requestList(AppState.getInstance().settings.currentUser, directory);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Same mapping from directory to tag as in onPause, but no resend flag is set, because the
        // fragment is going away.
        if (hasPendingUpdate) {
            switch (directory) {
                case "Agenda":
                    AppUtils.cancelRequests(context, activity, rootView, "AgendaFragment");
                    break;
                case "Speakers":
                    AppUtils.cancelRequests(context, activity, rootView, "SpeakersFragment");
                    break;
                case "Messages":
                    AppUtils.cancelRequests(context, activity, rootView, "MessagesFragment");
                    break;
                case "User":
                    AppUtils.cancelRequests(context, activity, rootView, "UsersFragment");
                    break;
                case "DetailAgenda":
                    AppUtils.cancelRequests(context, activity, rootView, "AgendaDetailFragment");
                    break;
                case "DetailSpeakers":
                    AppUtils.cancelRequests(context, activity, rootView, "SpeakersDetailFragment");
                    break;
                case "DetailMessages":
                    AppUtils.cancelRequests(context, activity, rootView, "MessagesDetailFragment");
                    break;
                case "DetailUsers":
                    AppUtils.cancelRequests(context, activity, rootView, "UsersDetailFragment");
                    break;
            }
        }
    }
    //endregion

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's menu inflater. The menu needs an action_search item whose
        // action view is a SearchView; otherwise the lookup, the cast or the calls below fail.
        activity.getMenuInflater().inflate(R.menu.activity_main_menu_toolbar, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.word_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke starts a new filter pass. An empty text brings back the full
                // list.
                listAdapter.getFilter().filter(newText);
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows a list directory. It sets the header visibility for the page, sorts the given
     * per-directory list in place by getOrder, and copies it into displayObjects. Only the
     * Messages page shows header2, through showAddMessageButton.
     */
    private void updateList(List<DisplayObject> list) {
        int section = -1;

        // Check the page
        switch(directory) {
            case "Agenda":
                section = 0;
                break;
            case "Speakers":
                section = 1;
                break;
            case "Messages":
                section = 2;
                break;
            case "User":
                section = 3;
                break;
        }

        if (section != -1)
        {
            switch (section) {
                case 0:
                    //Agenda page
                    _header.setVisibility(View.GONE);
                    _header2.setVisibility(View.GONE);
                    break;
                case 1:
                    //Speakers page
                    _header.setVisibility(View.GONE);
                    _header2.setVisibility(View.GONE);
                    break;
                case 2:
                    //Messages page
                    _header.setVisibility(View.GONE);
                    showAddMessageButton();
                    break;
                case 3:
                    //Users page
                    _header.setVisibility(View.GONE);
                    _header2.setVisibility(View.GONE);
                    break;
            }
        }

        // We need to sort the objects because some items has more priority than the others
        Collections.sort(list, (item1, item2) -> compareByOrder(item1, item2));

        // The lock is the same one performFiltering and publishResults take on the adapter's
        // items, which is this list. A filter pass therefore never iterates it halfway through the
        // clear and addAll.
        synchronized (displayObjects) {
            displayObjects.clear();
            displayObjects.addAll(list);
        }

        // The adapter renders filteredItems. That is displayObjects itself until a non-empty
        // search assigns a separate list; while a search result is shown, this refresh redraws
        // that result.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts ascending by getOrder. Weights 3 and 10 give 3 - 10 = -7, so the first object comes
     * first. Both weights are cast to int before the subtraction.
     */
    private int compareByOrder(DisplayObject objectA, DisplayObject objectB)
    {
        long nWeightA = objectA.getOrder(context);
        long nWeightB = objectB.getOrder(context);

        return (int)nWeightA - (int)nWeightB;
    }

    /**
     * Shows the entry of a detail directory. The Agenda, Speakers and Messages details use the
     * full showHeader, which also lists the children; the Users detail uses the short
     * showDetailHeader. List directories match no case, so nothing is shown.
     */
    private void showDetail(DisplayObject displayObject) {
        int section = -1;

        switch(directory) {
            case "DetailAgenda":
                section = 0;
                break;
            case "DetailSpeakers":
                section = 1;
                break;
            case "DetailMessages":
                section = 2;
                break;
            case "DetailUsers":
                section = 3;
                break;
        }

        if (section != -1) {
            // Check the page
            switch (section) {
                case 0:
                    //Agenda page
                    showHeader(displayObject);
                    _header2.setVisibility(View.GONE);
                    break;
                case 1:
                    //Speakers page
                    showHeader(displayObject);
                    _header2.setVisibility(View.GONE);
                    break;
                case 2:
                    //Messages page
                    showHeader(displayObject);
                    _header2.setVisibility(View.GONE);
                    break;
                case 3:
                    //Users page
                    showDetailHeader(displayObject);
                    _header2.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Lists the children of a detail entry. It sorts getChilds() in place, so the entry's own list
     * is reordered too, then copies it into displayObjects without the lock that updateList takes.
     */
    private void showChildren(DisplayObject displayObject) {
        List<DisplayObject> childs = displayObject.getChilds();

        // We need to sort the objects because some items has more priority than the others
        Collections.sort(childs, (item1, item2) -> compareChildrenByOrder(item1, item2));

        displayObjects.clear();
        displayObjects.addAll(childs);

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Same ascending order as compareByOrder: weights 7 and 2 give 5, which puts the second object
     * first.
     */
    private int compareChildrenByOrder(DisplayObject objectA, DisplayObject objectB)
    {
        long nWeightA = objectA.getOrder(context);
        long nWeightB = objectB.getOrder(context);

        return (int)nWeightA - (int)nWeightB;
    }

    //region HEADER
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void showHeader(DisplayObject displayObject) {
        // Fills the top card from the entry's title_top, title_top_2, content, title_bottom,
        // rating and favorite fields, and hides each view whose value is empty or -1. It then
        // lists the entry's children. SetTextI18n and DefaultLocale are suppressed for the string
        // concatenation and the locale-dependent String.format below.
        _header.setVisibility(View.VISIBLE);

        // Photo
        if (displayObject.media_id_top != -1) {
            // A media_id_top of -1 means no photo. Otherwise getMediaUrl builds the address with 4
            // as its second argument, while list rows pass 1; loadImage then fills _photo.
            String url = ApiRequests.getMediaUrl(displayObject.media_id_top, 4);

            AppUtils.loadImage(url, _photo);
            _photo.setVisibility(View.VISIBLE);
        } else {
            _photo.setVisibility(View.GONE);
        }

        // Title
        if (!AppUtils.orDefault("", displayObject.title_top).equals("")) {
            // orDefault turns a null title_top into "", so a null title and an empty title both
            // fall to the else branch and hide the view.
            _title.setText(displayObject.title_top);
            _title.setVisibility(View.VISIBLE);
        } else {
            _title.setVisibility(View.GONE);
        }

        // Subtitle
        if (!AppUtils.orDefault("", displayObject.title_top_2).equals("")) {
            _subtitle.setText(displayObject.title_top_2);
            _subtitle.setVisibility(View.VISIBLE);
        } else {
            _subtitle.setVisibility(View.GONE);
        }

        // Description
        if (!AppUtils.orDefault("", AppUtils.formatText(displayObject.content)).equals("")) {
            // formatText runs twice: once for the emptiness check and once for display. Content
            // that formats to an empty string hides the description.
            _description.setText(AppUtils.formatText(displayObject.content));
            _description.setVisibility(View.VISIBLE);
        } else {
            _description.setVisibility(View.GONE);
        }

        // Registered
        if (!AppUtils.orDefault("", displayObject.title_bottom).equals("")) {
            _registered.setText(displayObject.title_bottom);
            _registered.setVisibility(View.VISIBLE);
        } else {
            _registered.setVisibility(View.GONE);
        }

        // Rating
        if (displayObject.bHasRating) {
            // Star i is coloured when the average is at least i. An average of 3.4 colours stars 1
            // to 3 and greys stars 4 and 5; below 1, all five stars are grey.
            if (displayObject.iRatingAverage >= 1) {
                _rate_1.setColorFilter(ContextCompat.getColor(context, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
            } else {
                _rate_1.setColorFilter(ContextCompat.getColor(context, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
            }
            if (displayObject.iRatingAverage >= 2) {
                _rate_2.setColorFilter(ContextCompat.getColor(context, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
            } else {
                _rate_2.setColorFilter(ContextCompat.getColor(context, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
            }
            if (displayObject.iRatingAverage >= 3) {
                _rate_3.setColorFilter(ContextCompat.getColor(context, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
            } else {
                _rate_3.setColorFilter(ContextCompat.getColor(context, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
            }
            if (displayObject.iRatingAverage >= 4) {
                _rate_4.setColorFilter(ContextCompat.getColor(context, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
            } else {
                _rate_4.setColorFilter(ContextCompat.getColor(context, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
            }
            if (displayObject.iRatingAverage >= 5) {
                _rate_5.setColorFilter(ContextCompat.getColor(context, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
            } else {
                _rate_5.setColorFilter(ContextCompat.getColor(context, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
            }

            // The listeners are bound again on every showHeader call, so they capture the entry
            // currently shown. Each star sends its own value from 1 to 5.
            _rate_1.setOnClickListener((View view)->{ onRateOneClicked(displayObject, view); });
            _rate_2.setOnClickListener((View view)->{ onRateTwoClicked(displayObject, view); });
            _rate_3.setOnClickListener((View view)->{ onRateThreeClicked(displayObject, view); });
            _rate_4.setOnClickListener((View view)->{ onRateFourClicked(displayObject, view); });
            _rate_5.setOnClickListener((View view)->{ onRateFiveClicked(displayObject, view); });

            // %.02f needs a floating-point value and prints two decimals in the device's default
            // locale, so 3.4 becomes "3.40" or "3,40". The vote count is wrapped in parentheses,
            // as in "(12)".
            _rate_average.setText(String.format("%.02f", displayObject.iRatingAverage));
            _rate_votes.setText("(" + displayObject.iRating + ")");
            _rating_linearLayout.setVisibility(View.VISIBLE);
        } else {
            _rating_linearLayout.setVisibility(View.GONE);
        }

        // Children
        if (!AppUtils.orDefault("", displayObject.sChilds).equals("")) {
            // sChilds is the heading shown above the children list; it is hidden when empty or
            // null.
            _title2.setText(displayObject.sChilds);
            _title2.setVisibility(View.VISIBLE);
        } else {
            _title2.setVisibility(View.GONE);
        }

        // Favorite
        if (displayObject.bHasFavorite) {
            _image_like.setOnClickListener((View view)-> { onLikeClicked(displayObject, view); } );
            // bringToFront raises the container and each icon above their siblings, so the heart
            // and flag stay on top and receive taps.
            _like_relativeLayout.bringToFront();
            _image_like.setVisibility(View.VISIBLE);
            _image_like.bringToFront();
            _image_flag.setVisibility(View.VISIBLE);
            _image_flag.bringToFront();
        } else {
            _image_like.setVisibility(View.GONE);
            _image_flag.setVisibility(View.GONE);
        }

        // The heart's colour follows bFavorite even when the icons are hidden.
        if (displayObject.bFavorite) {
            _image_like.setColorFilter(ContextCompat.getColor(context, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
        } else {
            _image_like.setColorFilter(ContextCompat.getColor(context, R.color.CUSTOM_GREY_COLOR_LITE_HOME), PorterDuff.Mode.MULTIPLY);
        }

        // Runs last, so every header refresh also replaces the list with this entry's children.
        showChildren(displayObject);
    }

    /**
     * Star handlers: each one checks connectivity first, drops the tap while offline, and
     * otherwise sends its fixed rating.
     */
    private void onRateOneClicked(DisplayObject displayObject, View view) {
        AppUtils.checkNetwork(context);
        boolean isConnected = AppUtils.isOnline(context);
        if (!isConnected) return;

        sendRating(displayObject, 1);
    }

    private void onRateTwoClicked(DisplayObject displayObject, View view) {
        AppUtils.checkNetwork(context);
        boolean isConnected = AppUtils.isOnline(context);
        if (!isConnected) return;

        sendRating(displayObject, 2);
    }

    private void onRateThreeClicked(DisplayObject displayObject, View view) {
        AppUtils.checkNetwork(context);
        boolean isConnected = AppUtils.isOnline(context);
        if (!isConnected) return;

        sendRating(displayObject, 3);
    }

    private void onRateFourClicked(DisplayObject displayObject, View view) {
        AppUtils.checkNetwork(context);
        boolean isConnected = AppUtils.isOnline(context);
        if (!isConnected) return;

        sendRating(displayObject, 4);
    }

    private void onRateFiveClicked(DisplayObject displayObject, View view) {
        AppUtils.checkNetwork(context);
        boolean isConnected = AppUtils.isOnline(context);
        if (!isConnected) return;

        sendRating(displayObject, 5);
    }

    /**
     * Heart tap in the header. The request sent toggles the entry's current favorite state.
     */
    private void onLikeClicked(DisplayObject displayObject, View view) {
        AppUtils.checkNetwork(context);
        boolean isConnected = AppUtils.isOnline(context);
        if (!isConnected) return;

        toggleFavorite(displayObject);
    }
    //endregion

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void showDetailHeader(DisplayObject displayObject) {
        // Short header for the Users detail. It shows only the photo and the entry's title (title,
        // not title_top), and hides the subtitle, description, registered text, rating, children
        // heading and heart.
        _header.setVisibility(View.VISIBLE);

        // Photo
        if (displayObject.media_id_top != -1) {
            String url = ApiRequests.getMediaUrl(displayObject.media_id_top, 4);

            AppUtils.loadImage(url, _photo);
            _photo.setVisibility(View.VISIBLE);
        } else {
            _photo.setVisibility(View.GONE);
        }

        // Title
        if (!AppUtils.orDefault("", displayObject.title).equals("")) {
            _title.setText(displayObject.title);
            _title.setVisibility(View.VISIBLE);
        } else {
            _title.setVisibility(View.GONE);
        }

        // Subtitle
        _subtitle.setVisibility(View.GONE);

        // Description
        _description.setVisibility(View.GONE);

        // Registered
        _registered.setVisibility(View.GONE);

        // Rating
        _rating_linearLayout.setVisibility(View.GONE);

        // Children
        _title2.setVisibility(View.GONE);

        // Favorite
        _image_like.setVisibility(View.GONE);
    }

    //region MESSAGES
    private void showAddMessageButton() {
        // Shows header2 with the add-message entry. Both the text and the icon open the same
        // AddMessageFragment.
        _header2.setVisibility(View.VISIBLE);

        _message_add.setText(getString(R.string.word_addmessage));

        _message_add.setOnClickListener((View view)-> {onMessageAddClicked(view); });
        _image_message_add.setOnClickListener((View view)-> {onImageAddClicked(view); });
    }

    /**
     * Opens AddMessageFragment only when the device is online; the icon handler below does the
     * same.
     */
    private void onMessageAddClicked(View view) {
        AppUtils.checkNetwork(context);
        boolean isConnected = AppUtils.isOnline(context);
        if (!isConnected) return;

        MainActivity.showFragmentFrom(AddMessageFragment.newInstance(), activity, "AddMessageFragment");
    }

    private void onImageAddClicked(View view) {
        AppUtils.checkNetwork(context);
        boolean isConnected = AppUtils.isOnline(context);
        if (!isConnected) return;

        MainActivity.showFragmentFrom(AddMessageFragment.newInstance(), activity, "AddMessageFragment");
    }

    /**
     * Handles a list or detail answer. It clears hasPendingUpdate, sets the screen title and the
     * grouping flag, then switches on the payload. Detail answers are kept in AppState and shown
     * with showDetail; list answers are merged into the matching per-directory list and shown with
     * updateList.
     */
    private void handleListResponse(ResultHolder result) {
        MainObject mainObject = result.getMainObject();
        hasPendingUpdate = false;

        // The activity is there: onPause and onDestroy cancel a list request whose answer is still out.
        Objects.requireNonNull(getActivity()).setTitle(mainObject.sTitle);

        // The payload is compared by its string value, which matches the directory names passed to
        // sendRequest.
        Object payload = result.getPayload();
        groupByTitle = mainObject.bGroupByTitle;

        switch (String.valueOf(payload)) {
            case "DetailAgenda":
                // A detail answer without oEntry leaves the previous AppState detail and the
                // screen unchanged.
                if (mainObject.oEntry != null) {
                    // Stored in AppState so that handleUpdateResponse can later compare a favorite
                    // answer against the detail on screen.
                    AppState.getInstance().agendaDetail = mainObject.oEntry;
                    showDetail(AppState.getInstance().agendaDetail);
                }
                break;

            case "DetailSpeakers":
                if (mainObject.oEntry != null) {
                    AppState.getInstance().speakerDetail = mainObject.oEntry;
                    showDetail(AppState.getInstance().speakerDetail);
                }
                break;

            case "DetailMessages":
                if (mainObject.oEntry != null) {
                    AppState.getInstance().messageDetail = mainObject.oEntry;
                    showDetail(AppState.getInstance().messageDetail);
                }
                break;

            case "DetailUsers":
                if (mainObject.oEntry != null) {
                    AppState.getInstance().userDetail = mainObject.oEntry;
                    showDetail(AppState.getInstance().userDetail);
                }
                break;

            case "Agenda":
                if (mainObject.aEntries_Agenda != null) {
                    // Merge by id. A new id is appended; for a known id, the old object is removed
                    // and the new one appended, so it moves to the end until updateList sorts.
                    // Entries already held but missing from the answer stay in the list.
                    for (Map.Entry<String, DisplayObject> entry : mainObject.aEntries_Agenda.entrySet()) {
                        DisplayObject displayObject = entry.getValue();

                        boolean found = ApiRequests.containsId(agendaItems, displayObject.id);
                        if (!found) {
                            agendaItems.add(displayObject);
                        } else {
                            // Item is in list so update it
                            for (DisplayObject item : agendaItems) {
                                if (item.id == displayObject.id) {
                                    // Removing inside the for-each works only because break
                                    // follows at once; another loop step after remove would throw
                                    // ConcurrentModificationException.
                                    agendaItems.remove(item);
                                    agendaItems.add(displayObject);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Runs even when the answer carries no agenda entries, so the stored list is shown
                // again.
                updateList(agendaItems);
                break;

            case "Speakers":
                if (mainObject.aEntries_Speakers != null) {
                    for (Map.Entry<String, DisplayObject> entry : mainObject.aEntries_Speakers.entrySet()) {
                        DisplayObject displayObject = entry.getValue();

                        boolean found = ApiRequests.containsId(speakerItems, displayObject.id);
                        if (!found) {
                            speakerItems.add(displayObject);
                        } else {
                            // Item is in list so update it
                            for (DisplayObject item : speakerItems) {
                                if (item.id == displayObject.id) {
                                    speakerItems.remove(item);
                                    speakerItems.add(displayObject);
                                    break;
                                }
                            }
                        }
                    }
                }

                updateList(speakerItems);
                break;

            case "Messages":
                if (mainObject.aEntries_Messages != null) {
                    for (Map.Entry<String, DisplayObject> entry : mainObject.aEntries_Messages.entrySet()) {
                        DisplayObject displayObject = entry.getValue();

                        boolean found = ApiRequests.containsId(messageItems, displayObject.id);
                        if (!found) {
                            messageItems.add(displayObject);
                        } else {
                            // Item is in list so update it
                            for (DisplayObject item : messageItems) {
                                if (item.id == displayObject.id) {
                                    messageItems.remove(item);
                                    messageItems.add(displayObject);
                                    break;
                                }
                            }
                        }
                    }
                }

                updateList(messageItems);
                break;

            case "User":
                if (mainObject.aEntries_Users != null) {
                    for (Map.Entry<String, DisplayObject> entry : mainObject.aEntries_Users.entrySet()) {
                        DisplayObject displayObject = entry.getValue();

                        boolean found = ApiRequests.containsId(userItems, displayObject.id);
                        if (!found) {
                            userItems.add(displayObject);
                        } else {
                            // Item is in list so update it
                            for (DisplayObject item : userItems) {
                                if (item.id == displayObject.id) {
                                    userItems.remove(item);
                                    userItems.add(displayObject);
                                    break;
                                }
                            }
                        }
                    }
                }

                updateList(userItems);
                break;
        }

        // hideLoading runs after the list is drawn; applyMainObject then hands the whole answer to
        // AppUtils.
        AppUtils.hideLoading(context, activity, rootView, true);


        AppUtils.applyMainObject(context, activity, mainObject);
    }

    /**
     * Completion for list and detail requests, and for favorites sent with ListCallback. It closes
     * the loading view and clears hasPendingUpdate; a false result logs the failure message, with
     * true as the last argument.
     */
    private void onListRequestDone(Boolean result) {
        AppUtils.hideLoading(context, activity, rootView, true);
        hasPendingUpdate = false;

        if (!result) {
            AppUtils.log(context, 1, getString(R.string.custom_onGetFolderListFailed), true);

            return;
        }
    }

    /**
     * Starts the list or detail request for a directory. It records requestType, shows loading,
     * builds the params JSON with an optional "q" query, and sends it under a per-directory tag
     * that onPause and onDestroy use for cancelling. Without a current user it returns before
     * showing anything.
     */
    private void requestList(User currentUser, String directory) {
        if(currentUser == null)
            return;

        // Codes 4 and 5 are not set here; toggleFavorite and sendRating use them.
        switch (directory) {
            case "Agenda":
                requestType = 0;
                break;
            case "Speakers":
                requestType = 1;
                break;
            case "Messages":
                requestType = 2;
                break;
            case "User":
                requestType = 3;
                break;
            case "DetailAgenda":
                requestType = 6;
                break;
            case "DetailSpeakers":
                requestType = 7;
                break;
            case "DetailMessages":
                requestType = 8;
                break;
            case "DetailUsers":
                requestType = 9;
                break;
        }

        try {
            // SHOW DIALOG BUSY
            AppUtils.showLoading(context, activity, rootView, "");

            // BUILD REQUEST PARAMS
            JSONObject json = AppUtils.createParams(context);

            // ADD QUERY PARAMS (IF ANY)
            JSONObject q = new JSONObject();

            // Fragment params take priority over the directory defaults; empty strings and a
            // ref_id of 0 are left out. Example: parent_id "12", ref_table "", type "" and ref_id
            // 0 give q = {"parent_id":"12"}. The string fields must not be null, because equals is
            // called on them.
            if(params != null) {
                if(!params.parent_id.equals(""))
                    q.put("parent_id", params.parent_id);
                if(!params.ref_table.equals(""))
                    q.put("ref_table", params.ref_table);
                if(!params.type.equals(""))
                    q.put("type", params.type);
                if(params.ref_id != 0)
                    q.put("ref_id", params.ref_id);

                json.put("q", q);
            }
            else {
                // Without params, Agenda and every detail directory send no "q" at all; Speakers,
                // Messages and User add fixed filters.
                switch(directory) {
                    case "Agenda":
                        break;
                    case "Speakers":
                        q.put("_md_lrg_lab_id", "7");
                        q.put("type", "SPEAKER");
                        json.put("q", q);
                        break;
                    case "Messages":
                        q.put("ref_table", "_md_lrg_lab");
                        q.put("ref_id", "7");
                        q.put("parent_id", "***3mr9gs4wixcmosv8bghmo9x1lowt13g8fya1nrz38r0ryzh45d8ksp2mb4h1____IS_EMPTY__________5rjrkd9s0y8bs4ax2zlda14g1f9cgvyqhn8o5adzl8wu9ejycbu6x8jq688u***");
                        json.put("q", q);
                        break;
                    case "User":
                        q.put("user_group_id", "5");
                        json.put("q", q);
                        break;
                    case "DetailAgenda":
                        break;
                    case "DetailSpeakers":
                        break;
                    case "DetailMessages":
                        break;
                    case "DetailUsers":
                        break;
                }
            }

            // Both JSON objects are built fresh on each call, so no query from an earlier request
            // carries over.
            JSONObject header = AppUtils.createHeaders(context);

            // Set until the answer arrives, so that onPause and onDestroy cancel the request.
            hasPendingUpdate = true;
            listRequestCancelled = false;

            // With a table name, every directory uses buildUrl("get/" + table, itemId). Otherwise
            // each directory has its own path, and the detail paths embed itemId: DetailSpeakers
            // with itemId 42 requests "get/_md_lrg_speaker/42.json".
            if(!tableName.equals("")) {
                String url = ApiRequests.buildUrl("get/" + tableName, itemId);

                switch(directory) {
                    case "Agenda":
                        // onResponse later matches the name "doCallAgenda" in result.getText(),
                        // and handleListResponse switches on directory as the payload.
                        // ResponseCallback brings the answer and ListCallback the completion.
                        AppUtils.sendRequest(context, activity, "doCallAgenda", directory, url, json, header,
                                Request.Priority.HIGH, "AgendaFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "Speakers":
                        AppUtils.sendRequest(context, activity, "doCallSpeakers", directory, url, json, header,
                                Request.Priority.HIGH, "SpeakersFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "Messages":
                        AppUtils.sendRequest(context, activity, "doCallMessages", directory, url, json, header,
                                Request.Priority.HIGH, "MessagesFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "User":
                        AppUtils.sendRequest(context, activity, "doCallUsers", directory, url, json, header,
                                Request.Priority.HIGH, "UsersFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "DetailAgenda":
                        AppUtils.sendRequest(context, activity, "doCallAgendaDetail", directory, url, json, header,
                                Request.Priority.HIGH, "AgendaDetailFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "DetailSpeakers":
                        AppUtils.sendRequest(context, activity, "doCallSpeakersDetail", directory, url, json, header,
                                Request.Priority.HIGH, "SpeakersDetailFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "DetailMessages":
                        AppUtils.sendRequest(context, activity, "doCallMessagesDetail", directory, url, json, header,
                                Request.Priority.HIGH, "MessagesDetailFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "DetailUsers":
                        AppUtils.sendRequest(context, activity, "doCallUsersDetail", directory, url, json, header,
                                Request.Priority.HIGH, "UsersDetailFragment", new ResponseCallback(), new ListCallback());
                        break;
                }
            }
            else {
                switch(directory) {
                    case "Agenda":
                        AppUtils.sendRequest(context, activity, "doCallAgenda", directory, "get/_md_lrg_agenda.json", json, header,
                                Request.Priority.HIGH, "AgendaFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "Speakers":
                        AppUtils.sendRequest(context, activity, "doCallSpeakers", directory, "get/_md_lrg_speaker.json", json, header,
                                Request.Priority.HIGH, "SpeakersFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "Messages":
                        AppUtils.sendRequest(context, activity, "doCallMessages", directory, "get/faq.json", json, header,
                                Request.Priority.HIGH, "MessagesFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "User":
                        AppUtils.sendRequest(context, activity, "doCallUsers", directory, "get/user.json", json, header,
                                Request.Priority.HIGH, "UsersFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "DetailAgenda":
                        AppUtils.sendRequest(context, activity, "doCallAgendaDetail", directory, "get/_md_lrg_agenda/" + itemId + ".json", json, header,
                                Request.Priority.HIGH, "AgendaDetailFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "DetailSpeakers":
                        AppUtils.sendRequest(context, activity, "doCallSpeakersDetail", directory, "get/_md_lrg_speaker/" + itemId + ".json", json, header,
                                Request.Priority.HIGH, "SpeakersDetailFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "DetailMessages":
                        AppUtils.sendRequest(context, activity, "doCallMessagesDetail", directory, "get/faq/" + itemId + ".json", json, header,
                                Request.Priority.HIGH, "MessagesDetailFragment", new ResponseCallback(), new ListCallback());
                        break;
                    case "DetailUsers":
                        AppUtils.sendRequest(context, activity, "doCallUsersDetail", directory, "get/user/" + itemId + ".json", json, header,
                                Request.Priority.HIGH, "UsersDetailFragment", new ResponseCallback(), new ListCallback());
                        break;
                }
            }
        }
        catch(JSONException e)
        {
            // Closes the loading view shown above, since no request was sent.
            AppUtils.log(context, 4, "CustomFragment - Error in requestList() : " + e.getMessage(), false);
            AppUtils.hideLoading(context, activity, rootView, true);

            return;
        }
    }
    //endregion

    //region FAVORITE
    private void handleUpdateResponse(ResultHolder result) {
        // Applies a favorite answer. In a list directory, the returned oEntry replaces the entry
        // with the same id and keeps the old sPrependListTitle, so the group heading survives. On
        // a detail page, it either replaces the shown detail or updates one of its children.
        Object payload = result.getPayload();
        MainObject mainObject = result.getMainObject();

        if(mainObject.oEntry != null) {
            switch (String.valueOf(payload)) {
                case "Agenda":
                    for (DisplayObject item : agendaItems) {
                        if (item.id == mainObject.oEntry.id) {
                            mainObject.oEntry.sPrependListTitle = item.sPrependListTitle;
                            // The new entry is appended, so it sits at the end until updateList
                            // sorts again. If no id matches, the list is only redrawn.
                            agendaItems.remove(item);
                            agendaItems.add(mainObject.oEntry);
                            break;
                        }
                    }
                    updateList(agendaItems);
                    break;

                case "Speakers":
                    for (DisplayObject item : speakerItems) {
                        if (item.id == mainObject.oEntry.id) {
                            mainObject.oEntry.sPrependListTitle = item.sPrependListTitle;
                            speakerItems.remove(item);
                            speakerItems.add(mainObject.oEntry);
                            break;
                        }
                    }
                    updateList(speakerItems);
                    break;

                case "Messages":
                    for (DisplayObject item : messageItems) {
                        if (item.id == mainObject.oEntry.id) {
                            mainObject.oEntry.sPrependListTitle = item.sPrependListTitle;
                            messageItems.remove(item);
                            messageItems.add(mainObject.oEntry);
                            break;
                        }
                    }
                    updateList(messageItems);
                    break;

                case "User":
                    for (DisplayObject item : userItems) {
                        if (item.id == mainObject.oEntry.id) {
                            mainObject.oEntry.sPrependListTitle = item.sPrependListTitle;
                            userItems.remove(item);
                            userItems.add(mainObject.oEntry);
                            break;
                        }
                    }
                    updateList(userItems);
                    break;

                case "DetailAgenda":
                    // A matching id and sObjectType means the answer is the detail itself;
                    // anything else is merged as one of its children with updateChilds. The type
                    // check keeps an entry from another table with the same id from replacing the
                    // detail.
                    if (mainObject.oEntry.id == AppState.getInstance().agendaDetail.id && mainObject.oEntry.sObjectType.equals(AppState.getInstance().agendaDetail.sObjectType))
                        AppState.getInstance().agendaDetail = mainObject.oEntry;
                    else
                        AppState.getInstance().agendaDetail.updateChilds(mainObject.oEntry);
                    // showDetail redraws the header and, through showHeader, the list of children.
                    showDetail(AppState.getInstance().agendaDetail);
                    break;

                case "DetailSpeakers":
                    if (mainObject.oEntry.id == AppState.getInstance().speakerDetail.id && mainObject.oEntry.sObjectType.equals(AppState.getInstance().speakerDetail.sObjectType))
                        AppState.getInstance().speakerDetail = mainObject.oEntry;
                    else
                        AppState.getInstance().speakerDetail.updateChilds(mainObject.oEntry);
                    showDetail(AppState.getInstance().speakerDetail);
                    break;

                case "DetailMessages":
                    if (mainObject.oEntry.id == AppState.getInstance().messageDetail.id && mainObject.oEntry.sObjectType.equals(AppState.getInstance().messageDetail.sObjectType))
                        AppState.getInstance().messageDetail = mainObject.oEntry;
                    else
                        AppState.getInstance().messageDetail.updateChilds(mainObject.oEntry);
                    showDetail(AppState.getInstance().messageDetail);
                    break;

                case "DetailUsers":
                    if (mainObject.oEntry.id == AppState.getInstance().userDetail.id && mainObject.oEntry.sObjectType.equals(AppState.getInstance().userDetail.sObjectType))
                        AppState.getInstance().userDetail = mainObject.oEntry;
                    else
                        AppState.getInstance().userDetail.updateChilds(mainObject.oEntry);
                    showDetail(AppState.getInstance().userDetail);
                    break;
            }
        }

        // Runs whether or not the answer carried an oEntry.
        AppUtils.hideLoading(context, activity, rootView, true);
    }

    /**
     * Completion for the favorite requests sent with FavoriteCallback (Messages, User and
     * DetailMessages); only a false result is reported.
     */
    private void onFavoriteRequestDone(Boolean result) {
        AppUtils.hideLoading(context, activity, rootView, true);

        if (!result) {
            AppUtils.log(context, 1, getString(R.string.custom_onGetFolderListFailed), true);

            return;
        }
    }

    /**
     * Sends a like or unlike for one entry to the same endpoint. requestType 4 makes onResponse
     * use the favorite completion if the answer is rejected, but the completion callback depends
     * on the directory: FavoriteCallback for Messages, User and DetailMessages, ListCallback for
     * the rest.
     */
    private void toggleFavorite(DisplayObject displayObject) {
        requestType = 4;

        long id = displayObject.getId();
        boolean bFavorite = displayObject.bFavorite;

        try {
            // SHOW DIALOG BUSY
            AppUtils.showLoading(context, activity, rootView, "");

            // BUILD REQUEST PARAMS
            JSONObject json = AppUtils.createParams(context);
            json.put("sTable", displayObject.sObjectType);

            // The id sent depends on the table: agenda and speaker entries use getId(), faq
            // entries use id_group, and other tables send no id.
            switch (displayObject.sObjectType) {
                case "_md_lrg_agenda":
                    json.put("id", id);
                    break;
                case "_md_lrg_speaker":
                    json.put("id", id);
                    break;
                case "faq":
                    json.put("id", displayObject.id_group);
                    break;
            }
            // Sends the opposite of the current state: a favorite entry gets bUnFavorite, any
            // other entry gets bFavorite.
            if (bFavorite)
                json.put("bUnFavorite", true);
            else
                json.put("bFavorite", true);

            JSONObject header = AppUtils.createHeaders(context);

            switch (directory) {
                case "Agenda":
                    AppUtils.sendRequest(context, activity, "doCallChangeLike", directory, "module/community/socialToolsLike.json", json, header,
                            Request.Priority.HIGH, "AgendaFragment", new ResponseCallback(), new ListCallback());
                    break;
                case "Speakers":
                    AppUtils.sendRequest(context, activity, "doCallChangeLike", directory, "module/community/socialToolsLike.json", json, header,
                            Request.Priority.HIGH, "SpeakersFragment", new ResponseCallback(), new ListCallback());
                    break;
                case "Messages":
                    // Requests still open under the "MessagesFragment" tag, such as a list
                    // request, are cancelled before the favorite is sent.
                    AppUtils.cancelRequests(context, activity, rootView, "MessagesFragment");

                    AppUtils.sendRequest(context, activity, "doCallChangeLike", directory, "module/community/socialToolsLike.json", json, header,
                            Request.Priority.HIGH, "MessagesFragment", new ResponseCallback(), new FavoriteCallback());
                    break;
                case "User":
                    // Same as Messages: open requests under the "UsersFragment" tag are cancelled
                    // first.
                    AppUtils.cancelRequests(context, activity, rootView, "UsersFragment");

                    AppUtils.sendRequest(context, activity, "doCallChangeLike", directory, "module/community/socialToolsLike.json", json, header,
                            Request.Priority.HIGH, "UsersFragment", new ResponseCallback(), new FavoriteCallback());
                    break;
                case "DetailAgenda":
                    AppUtils.sendRequest(context, activity, "doCallChangeLike", directory, "module/community/socialToolsLike.json", json, header,
                            Request.Priority.HIGH, "AgendaDetailFragment", new ResponseCallback(), new ListCallback());
                    break;
                case "DetailSpeakers":
                    AppUtils.sendRequest(context, activity, "doCallChangeLike", directory, "module/community/socialToolsLike.json", json, header,
                            Request.Priority.HIGH, "SpeakersDetailFragment", new ResponseCallback(), new ListCallback());
                    break;
                case "DetailMessages":
                    AppUtils.cancelRequests(context, activity, rootView, "MessagesFragment");

                    AppUtils.sendRequest(context, activity, "doCallChangeLike", directory, "module/community/socialToolsLike.json", json, header,
                            Request.Priority.HIGH, "MessagesDetailFragment", new ResponseCallback(), new FavoriteCallback());
                    break;
                // No request is sent for the Users detail.
                case "DetailUsers":
                    break;
            }
        }
        catch(JSONException e)
        {
            AppUtils.log(context, 4, "CustomFragment - Error in doCallChangeLike() : " + e.getMessage(), false);
            AppUtils.hideLoading(context, activity, rootView, true);

            return;
        }
    }
    //endregion

    //region RATING
    private void onRateSaved() {
        // Called for a "doCallChangeRate" answer that passed checkResponse. It shows the success
        // message, closes loading and reloads the list or detail so the new average and vote count
        // appear.
        AppUtils.log(context, 1, getString(R.string.custom_onRateSuccess), true);

        AppUtils.hideLoading(context, activity, rootView, true);

        requestList(AppState.getInstance().settings.currentUser, directory);
    }

    /**
     * Completion for rating requests; only a false result is reported.
     */
    private void onRatingRequestDone(Boolean result) {
        AppUtils.hideLoading(context, activity, rootView, true);

        if (!result) {
            AppUtils.log(context, 1, getString(R.string.custom_onGetFolderListFailed), true);

            return;
        }
    }

    /**
     * Sends a rating from 1 to 5, taken from the header stars, for the entry's table and id.
     * requestType 5 sends a rejected answer to onRatingRequestDone; an accepted answer reaches
     * onRateSaved through the name "doCallChangeRate".
     */
    private void sendRating(DisplayObject displayObject, long rating) {
        requestType = 5;

        try {
            // SHOW DIALOG BUSY
            AppUtils.showLoading(context, activity, rootView, "");

            // BUILD REQUEST PARAMS
            JSONObject json = AppUtils.createParams(context);
            json.put("sTable", displayObject.sObjectType);
            json.put("id", displayObject.id);

            json.put("bRating", true);
            json.put("iRating", rating);

            JSONObject header = AppUtils.createHeaders(context);

            // The request is sent under the "SpeakersDetailFragment" tag whatever the directory,
            // so it is cancelled together with the requests under that tag.
            AppUtils.sendRequest(context, activity, "doCallChangeRate", directory, "module/community/socialToolsLike.json", json, header,
                    Request.Priority.HIGH, "SpeakersDetailFragment", new ResponseCallback(), new RatingCallback());
        }
        catch(JSONException e)
        {
            AppUtils.log(context, 4, "CustomFragment - Error in doCallChangeRate() : " + e.getMessage(), false);
            AppUtils.hideLoading(context, activity, rootView, true);

            return;
        }
    }

    //endregion

    //region CALLBACK
    public void onResponse(ResultHolder result) {
        // Entry point for every answer, called by ResponseCallback. The error text is picked by
        // requestType, the code of the last request started; all ten codes use the same string. A
        // rejected answer only finishes the pending request; an accepted one is processed and
        // routed by the request name.
        String msg = "";
        String answeredFunction = "";

        switch (requestType) {
            case 0:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;

            case 1:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;

            case 2:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;

            case 3:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;

            case 4:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;

            case 5:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;

            case 6:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;

            case 7:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;

            case 8:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;

            case 9:
                msg = getString(R.string.custom_onGetFolderListFailed);
                break;
        }

        // TREAT ERROR FROM MOBILE TO SERVER
        if (!AppUtils.checkResponse(context, activity, rootView, result, msg)) {
            // The response was rejected: finish the pending request
            switch (requestType) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                case 9:
                    // true is passed although the answer was rejected, so the completion closes
                    // loading and clears hasPendingUpdate without logging its own failure message.
                    // The error text was already handed to checkResponse.
                    onListRequestDone(true);
                    break;

                case 4:
                    onFavoriteRequestDone(true);
                    break;

                case 5:
                    onRatingRequestDone(true);
                    break;
            }

            return;
        }

        // Update local data from the response
        MainObject mainObject = result.getMainObject();
        // processMainObject runs on every accepted answer before dispatch, with false as its last
        // argument.
        ApiRequests.processMainObject(mainObject, context, false);

        // Maps the request name back to a directory name. A name that is not listed leaves
        // answeredFunction empty, and the answer goes no further.
        switch (result.getText()) {
            case "doCallAgenda":
                answeredFunction = "Agenda";
                break;

            case "doCallSpeakers":
                answeredFunction = "Speakers";
                break;

            case "doCallMessages":
                answeredFunction = "Messages";
                break;

            case "doCallUsers":
                answeredFunction = "User";
                break;

            case "doCallAgendaDetail":
                answeredFunction = "DetailAgenda";
                break;

            case "doCallSpeakersDetail":
                answeredFunction = "DetailSpeakers";
                break;

            case "doCallMessagesDetail":
                answeredFunction = "DetailMessages";
                break;

            case "doCallUsersDetail":
                answeredFunction = "DetailUsers";
                break;

            case "doCallChangeLike":
                answeredFunction = "doCallChangeLike";
                break;

            case "doCallChangeRate":
                answeredFunction = "doCallChangeRate";
                break;
        }

        // List and detail answers share handleListResponse, which switches again on the payload.
        switch (answeredFunction) {
            case "Agenda":
                handleListResponse(result);
                break;

            case "Speakers":
                handleListResponse(result);
                break;

            case "Messages":
                handleListResponse(result);
                break;

            case "User":
                handleListResponse(result);
                break;

            case "DetailAgenda":
                handleListResponse(result);
                break;

            case "DetailSpeakers":
                handleListResponse(result);
                break;

            case "DetailMessages":
                handleListResponse(result);
                break;

            case "DetailUsers":
                handleListResponse(result);
                break;

            case "doCallChangeLike":
                handleUpdateResponse(result);
                break;

            case "doCallChangeRate":
                onRateSaved();
                break;
        }
    }
    //endregion

    //region LIST ADAPTER
    class ListAdapter extends RecyclerView.Adapter
            implements Filterable {
        /**
         * The adapter's context is the activity passed in; the click helpers use the fragment's
         * context instead.
         */
        private Context context;
        /**
         * items is always displayObjects. filteredItems starts as the same object and is replaced
         * by publishResults, so getItemCount and bindItem see the last filter result.
         */
        private List<DisplayObject> items, filteredItems;

        ListAdapter(Context context, List<DisplayObject> items) {
            this.context = context;
            this.items = items;
            this.filteredItems = items;
        }

        /**
         * Inflates one row from item_custom_raw; onCreateViewHolder calls it.
         */
        public ListAdapter.ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_custom_raw, parent, false);
            return new ListAdapter.ItemViewHolder(v);
        }

        @SuppressLint({"SetTextI18n"})
        public void bindItem(final ListAdapter.ItemViewHolder holder, int position) {
            // section only decides hideBigTitle, which is true for the four detail directories and
            // false for the lists.
            int section = -1;
            boolean hideBigTitle = false;

            // Check the page
            switch (directory) {
                case "DetailAgenda":
                    section = 0;
                    break;
                case "DetailSpeakers":
                    section = 1;
                    break;
                case "DetailMessages":
                    section = 2;
                    break;
                case "DetailUsers":
                    section = 3;
                    break;
            }
            if (section != -1) {
                switch (section) {
                    case 0:
                        //It's detailfragment -> hide title
                        hideBigTitle = true;
                        break;
                    case 1:
                        //It's detailfragment -> hide title
                        hideBigTitle = true;
                        break;
                    case 2:
                        //It's detailfragment -> hide title
                        hideBigTitle = true;
                        break;
                    case 3:
                        //It's detailfragment -> hide title
                        hideBigTitle = true;
                        break;
                }
            }

            final DisplayObject item = filteredItems.get(position);

            // Grouping: a row with a non-zero iPrependListTitle is a group header. It is expanded
            // when its id equals selectedTitleId, and it records that in titleExpanded, which the
            // following plain rows copy. With selectedTitleId 5 and rows H(5), A, B, H(7), C:
            // H(5), A and B show content, H(7) shows only its line, and C is hidden.
            if (groupByTitle) {
                if (item.iPrependListTitle != 0) {
                    if (item.iPrependListTitle == selectedTitleId) {
                        titleExpanded = true;
                        holder.contentLayout.setVisibility(View.VISIBLE);
                        holder.lineView.setVisibility(View.VISIBLE);
                    } else {
                        titleExpanded = false;
                        holder.contentLayout.setVisibility(View.GONE);
                        // A collapsed header keeps its line visible; a collapsed plain row hides
                        // both content and line.
                        holder.lineView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (titleExpanded) {
                        holder.contentLayout.setVisibility(View.VISIBLE);
                        holder.lineView.setVisibility(View.VISIBLE);
                    } else {
                        holder.contentLayout.setVisibility(View.GONE);
                        holder.lineView.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
            }

            // The group heading appears for any row with an sPrependListTitle. With grouping on,
            // it gets a plus or minus toggle depending on whether its group is the expanded one.
            if (!AppUtils.orDefault("", item.sPrependListTitle).equals("")) {
                holder.bigTitleView.setText(item.sPrependListTitle);

                if (groupByTitle) {
                    if (item.iPrependListTitle == selectedTitleId) {
                        Picasso.get().load(R.drawable.minus).into(holder.toggleImage);
                    } else {
                        Picasso.get().load(R.drawable.plus).into(holder.toggleImage);
                    }
                    holder.toggleImage.setOnClickListener((View view)->{ onToggleClicked(item, view); });
                    holder.toggleImage.setVisibility(View.VISIBLE);
                } else {
                    holder.toggleImage.setVisibility(View.GONE);
                }

                holder.bigTitleLayout.setVisibility(View.VISIBLE);
            } else {
                holder.bigTitleLayout.setVisibility(View.GONE);
            }

            // Detail pages never show group headings; this overrides the branch above.
            if (hideBigTitle) {
                holder.bigTitleLayout.setVisibility(View.GONE);
            }

            // -1 means no image. The view is made visible even when getMediaUrl returns "" and no
            // image is loaded.
            if (item.media_id_list_left != -1) {
                String url = ApiRequests.getMediaUrl(item.media_id_list_left, 1);
                if (!url.equals(""))
                    AppUtils.loadImage(url, holder.speakerImage);
                holder.speakerImage.setVisibility(View.VISIBLE);
            } else {
                holder.speakerImage.setVisibility(View.GONE);
            }

            // The title is trimmed before the check and the display, so a title of only spaces
            // hides the view. title must not be null, because trim is called on it first.
            if (!AppUtils.orDefault("", item.title.trim()).equals("")) {
                holder.titleView.setText(item.title.trim());
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            if (!AppUtils.orDefault("", item.description_list).equals("")) {
                holder.descriptionView.setText(item.description_list);
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike the GONE used elsewhere, keeps the description's space, so
                // rows without one keep the same layout.
                holder.descriptionView.setVisibility(View.INVISIBLE);
            }

            // Up to three small icons, each hidden when its media id is -1;
            // media_id_list_small_more holds the text of the more label.
            if (item.media_id_list_small_1 != -1) {
                String url = ApiRequests.getMediaUrl(item.media_id_list_small_1, 1);
                AppUtils.loadImage(url, holder.icon1);
                holder.icon1.setVisibility(View.VISIBLE);
            } else {
                holder.icon1.setVisibility(View.GONE);
            }

            if (item.media_id_list_small_2 != -1) {
                String url = ApiRequests.getMediaUrl(item.media_id_list_small_2, 1);
                AppUtils.loadImage(url, holder.icon2);
                holder.icon2.setVisibility(View.VISIBLE);
            } else {
                holder.icon2.setVisibility(View.GONE);
            }

            if (item.media_id_list_small_3 != -1) {
                String url = ApiRequests.getMediaUrl(item.media_id_list_small_3, 1);
                AppUtils.loadImage(url, holder.icon3);
                holder.icon3.setVisibility(View.VISIBLE);
            } else {
                holder.icon3.setVisibility(View.GONE);
            }

            if (!AppUtils.orDefault("", item.media_id_list_small_more).equals("")) {
                holder.moreIconView.setText(item.media_id_list_small_more);
                holder.moreIconView.setVisibility(View.VISIBLE);
            } else {
                holder.moreIconView.setVisibility(View.GONE);
            }

            // The heart's tap listener is bound only when the row has a favorite; the heart's
            // colour below is set either way.
            if (item.bHasFavorite) {
                holder.likeImage.setOnClickListener((View view)-> { onFavoriteClicked(item, view); } );
                holder.likeImage.setVisibility(View.VISIBLE);
            } else {
                holder.likeImage.setVisibility(View.GONE);
            }

            // The list heart uses bFavoriteInList, unlike the header, which uses bFavorite.
            if (item.bFavoriteInList) {
                holder.likeImage.setColorFilter(ContextCompat.getColor(context, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
            } else {
                holder.likeImage.setColorFilter(ContextCompat.getColor(context, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
            }

            holder.chevronImage.setColorFilter(ContextCompat.getColor(context, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);

            // Taps on the row content open the next screen; taps on the heart or the group toggle
            // have their own handlers.
            holder.contentLayout.setOnClickListener((View view)-> { onItemClicked(item, view); } );
        }

        /**
         * Expands the tapped group, or collapses it if it is already open. 0 is used for collapse
         * because no header row has an iPrependListTitle of 0. Redrawing all rows re-runs
         * bindItem, which recomputes titleExpanded.
         */
        private void onToggleClicked(DisplayObject item, View view) {
            AppUtils.checkNetwork(CustomFragment.this.context);
            boolean isConnected = AppUtils.isOnline(CustomFragment.this.context);
            if (!isConnected) return;


            if (item.iPrependListTitle == selectedTitleId) {
                selectedTitleId = 0;
            } else {
                selectedTitleId = item.iPrependListTitle;
            }

            listAdapter.notifyDataSetChanged();
        }

        /**
         * Row heart tap: toggles the favorite through the fragment, only when online.
         */
        private void onFavoriteClicked(DisplayObject item, View view) {
            AppUtils.checkNetwork(CustomFragment.this.context);
            boolean isConnected = AppUtils.isOnline(CustomFragment.this.context);
            if (!isConnected) return;

            toggleFavorite(item);
        }

        /**
         * Opens the detail for the tapped row. On the Agenda detail, child rows open speaker
         * details; on the Speakers detail, they open agenda details. Rows on the Messages and
         * Users details do nothing. Unlike the other handlers, this one does not stop when
         * offline.
         */
        private void onItemClicked(DisplayObject item, View view) {
            AppUtils.checkNetwork(CustomFragment.this.context);

            switch (directory) {
                case "Agenda":
                    MainActivity.showFragmentFrom(CustomFragment.newInstance("DetailAgenda", item.getId()), activity, "AgendaDetailFragment");
                    break;
                case "Speakers":
                    MainActivity.showFragmentFrom(CustomFragment.newInstance("DetailSpeakers", item.getId()), activity, "SpeakersDetailFragment");
                    break;
                case "Messages":
                    MainActivity.showFragmentFrom(CustomFragment.newInstance("DetailMessages", item.id), activity, "MessagesDetailFragment");
                    break;
                case "User":
                    MainActivity.showFragmentFrom(CustomFragment.newInstance("DetailUsers", item.getId()), activity, "UsersDetailFragment");
                    break;
                case "DetailAgenda":
                    MainActivity.showFragmentFrom(CustomFragment.newInstance("DetailSpeakers", item.getId()), activity, "SpeakersDetailFragment");
                    break;
                case "DetailSpeakers":
                    MainActivity.showFragmentFrom(CustomFragment.newInstance("DetailAgenda", item.getId()), activity, "AgendaDetailFragment");
                    break;
                case "DetailMessages":
                    break;
                case "DetailUsers":
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return filteredItems.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            bindItem((ListAdapter.ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is created on every call, so each keystroke gets its own instance.
            return new Filter() {

                @Override
                protected Filter.FilterResults performFiltering(CharSequence charSequence) {

                    // performFiltering runs on the Filter's worker thread and publishResults on
                    // the main thread, so only publishResults sets filteredItems, and items is read
                    // under its lock. The match is a case-insensitive substring of title, so
                    // "key" matches "Opening Keynote". An empty query shows all items.
                    String charString = charSequence.toString();
                    List<DisplayObject> results;

                    if (charString.isEmpty())
                        results = items;
                    else {
                        List<DisplayObject> filteredList = new ArrayList<>();

                        synchronized (items) {
                            for (DisplayObject item : items) {
                                // Case-insensitive match on the title
                                if (item.title.toLowerCase().contains(charString.toLowerCase()))
                                    filteredList.add(item);
                            }
                        }

                        results = filteredList;
                    }

                    FilterResults filterResults = new Filter.FilterResults();
                    filterResults.values = results;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                    // The cast holds because the value is either items (the displayObjects
                    // ArrayList) or the ArrayList built in performFiltering.
                    filteredItems = (ArrayList<DisplayObject>) filterResults.values;

                    // We need to sort the objects because some items has more priority than the others
                    synchronized (items) {
                        // For an empty query, filteredItems is items itself, so this sort reorders
                        // the shared list; that is why it takes the same lock as updateList.
                        Collections.sort(filteredItems, (item1, item2) -> compareByOrder(item1, item2));
                    }

                    notifyDataSetChanged();
                }

                // Same ascending getOrder comparison as the fragment's compareByOrder, but with
                // the adapter's context.
                private int compareByOrder(DisplayObject objectA, DisplayObject objectB) {
                    long nWeightA = objectA.getOrder(context);
                    long nWeightB = objectB.getOrder(context);

                    return (int) nWeightA - (int) nWeightB;
                }
            };
        }

        /**
         * Holds the row views, looked up once per inflated row, so bindItem makes no findViewById
         * calls.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            RelativeLayout contentLayout;
            TextView lineView;
            RelativeLayout bigTitleLayout;
            TextView bigTitleView;
            ImageView toggleImage;
            CircleImageView speakerImage;
            TextView titleView;
            TextView descriptionView;
            CircleImageView icon1, icon2, icon3;
            TextView moreIconView;
            ImageView likeImage;
            ImageView chevronImage;

            ItemViewHolder(View view) {
                super(view);
                this.cardView = view.findViewById(R.id.cv_content);
                this.contentLayout = view.findViewById(R.id.content);
                this.lineView = view.findViewById(R.id.line);
                this.bigTitleLayout = view.findViewById(R.id.bigtitle_relativeLayout);
                this.bigTitleView = view.findViewById(R.id.bigtitle);
                this.toggleImage = view.findViewById(R.id.image_toggle);
                this.speakerImage = view.findViewById(R.id.image_speaker);
                this.titleView = view.findViewById(R.id.title);
                this.descriptionView = view.findViewById(R.id.description);
                this.icon1 = view.findViewById(R.id.icon_1);
                this.icon2 = view.findViewById(R.id.icon_2);
                this.icon3 = view.findViewById(R.id.icon_3);
                this.moreIconView = view.findViewById(R.id.icon_more);
                this.likeImage = view.findViewById(R.id.image_like);
                this.chevronImage = view.findViewById(R.id.image_chevron);
            }
        }
    }
    //endregion

    //region CALLBACK TASKS
    class ListCallback extends ResultTask
    {
        /**
         * call only forwards to execute. The result set on the task is read as a Boolean and
         * passed to onListRequestDone.
         */
        @Override
        public Object call() throws Exception
        {
            return execute();
        }

        @Override
        public Void execute()
        {
            Boolean callResult = (Boolean)getResult();

            onListRequestDone(callResult);

            return null;
        }
    }

    /**
     * Completion callback for the favorite requests sent with it; forwards the Boolean result to
     * onFavoriteRequestDone.
     */
    class FavoriteCallback extends ResultTask
    {
        @Override
        public Object call() throws Exception
        {
            return execute();
        }

        @Override
        public Void execute()
        {
            Boolean callResult = (Boolean)getResult();

            onFavoriteRequestDone(callResult);

            return null;
        }
    }

    /**
     * Completion callback for rating requests; forwards the Boolean result to onRatingRequestDone.
     */
    class RatingCallback extends ResultTask
    {
        @Override
        public Object call() throws Exception
        {
            return execute();
        }

        @Override
        public Void execute()
        {
            Boolean callResult = (Boolean)getResult();

            onRatingRequestDone(callResult);

            return null;
        }
    }

    /**
     * Carries the answer itself: the task result is read as a ResultHolder and passed to
     * onResponse, which routes it.
     */
    class ResponseCallback extends ResultTask
    {
        @Override
        public Object call() throws Exception
        {
            return execute();
        }

        @Override
        public Void execute()
        {
            ResultHolder callResult = (ResultHolder)getResult();

            onResponse(callResult);

            return null;
        }
    }
    //endregion
}
