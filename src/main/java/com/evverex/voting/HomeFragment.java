/*
 * Shows a home page made of a title, a subtitle and a three-column grid of pictogram cards;
 * tapping a card opens the screen chosen by its icon name. On start the fragment reuses the home
 * entry cached in AppState, and if there is none, loadHome requests the page from the API. The
 * reply reaches onResponse through HomeResponseCallback, then goes to onHomeLoaded, which caches
 * the entry and calls populateDisplay. populateDisplay sorts the entry's pictograms by order into
 * pictosList, which is the list the adapter shares, and notifies the adapter. Pull-to-refresh
 * reloads the page, but only while the grid sits at its starting scroll position.
 */
package com.evverex.voting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;
import com.evverex.voting.Json.DisplayObject;
import com.evverex.voting.Json.MainObject;
import com.evverex.voting.Json.Pictos;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * ButterKnife assigns these views in onCreateView, and they are null before that.
     */
    @BindView(R.id.rv_content)                                                                      RecyclerView _rv_content;
    @BindView(R.id.sr_content)                                                                      SwipyRefreshLayout _sr_content;
    @BindView(R.id.scrollView)                                                                      ScrollView _scrollView;
    @BindView(R.id.title)                                                                           TextView _title;
    @BindView(R.id.subtitle)                                                                        TextView _subtitle;

    /**
     * context and activity are captured in onCreateView and reused by callbacks that run after a
     * request returns. Each reply first checks getActivity() before going on.
     */
    private Context context;
    private Activity activity;
    private View rootView;

    /**
     * This is the same list object the adapter gets as both its full list and its shown list.
     * populateDisplay refills it in place, so the adapter sees new items after a notify without
     * being handed a new list.
     */
    private List<Pictos> pictosList;
    private PictosAdapter adapter;
    
    /**
     * Only loadHome writes this field, and it always writes 0. So in onResponse the folder-list
     * failure message is always chosen, and a failed check always leads to onLoadResult(true).
     */
    private int attemptCount = 0;

    /**
     * Initialize scroll offset parameters
     */
    private int scrollOffset = 0;

    /**
     * Create an instance of the Fragment
     */
    public static HomeFragment newInstance() {
        // The shared settings position is reset to 0 before the fragment is built;
        // AddMessageFragment.newInstance does the same.
        AppState.getInstance().settings.position = 0;
        return new HomeFragment();
    }

    /**
     * The adapter keeps two lists: allPictos is the full set and filteredPictos is what the grid
     * shows. Both start as the very list passed in.
     */
    class PictosAdapter extends RecyclerView.Adapter implements Filterable {
        private List<Pictos> allPictos;
        private List<Pictos> filteredPictos;
        private Context context;

        PictosAdapter(Context pContext, List<Pictos> pictos) {
            context = pContext;
            allPictos = pictos;
            filteredPictos = pictos;
        }

        /**
         * The holder finds the card, its title, the round background image and the icon drawn over
         * it once per inflated item view, then reuses them on every rebind.
         */
        class PictosViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            TextView title;
            CircleImageView image;
            ImageView icon;

            PictosViewHolder(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.cv_content);
                title = itemView.findViewById(R.id.title);
                image = itemView.findViewById(R.id.image_home);
                icon = itemView.findViewById(R.id.image_home_icon);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from filteredPictos, which is also the list bindHolder indexes, so
            // adapter positions always match it.
            return filteredPictos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // There is only one item layout, so inflateHolder ignores the view type.
            return inflateHolder(viewGroup, i);
        }

        public PictosViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_raw, parent, false);

            return new PictosViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PictosViewHolder) holder, position);
        }

        @SuppressLint("SetTextI18n")
        public void bindHolder(final PictosViewHolder holder, int i) {
            // The item comes from the filtered list at this adapter position.
            Pictos item = filteredPictos.get(i);

            if(!(AppUtils.orDefault("", item.txt).equals(""))) {
                holder.title.setText(item.txt);
            }

            // The secondary flag swaps two colours. A secondary item gets the home default fill
            // with a light grey border; any other item gets a light grey fill with a
            // default-colour border. The icon tint below follows the same flag.
            if(item.secondary) {
                holder.image.setImageResource(R.color.DEFAULT_COLOR_HOME);
                holder.image.setBorderColor(ContextCompat.getColor(HomeFragment.this.context, R.color.CUSTOM_GREY_COLOR_LITE));
            } else {
                holder.image.setImageResource(R.color.CUSTOM_GREY_COLOR_LITE_HOME);
                holder.image.setBorderColor(ContextCompat.getColor(HomeFragment.this.context, R.color.DEFAULT_COLOR));
            }

            // Items with a null or empty icon get no icon and no click listener. An unknown name
            // leaves nIcon at 0, so nothing is loaded, but the card is still clickable. What a
            // recycled holder showed for an earlier item is cleared first.
            Picasso.get().cancelRequest(holder.icon);
            holder.icon.setImageDrawable(null);
            holder.card.setOnClickListener(null);
            if(!(AppUtils.orDefault("", item.icon).equals(""))) {
                int nIcon = 0;
                // A String switch matches by equals, so a name must match exactly, case included.
                // These are the same ten names that openPictos handles.
                switch(item.icon) {
                    case "bullhorn":
                        nIcon = R.drawable.fontawesome_bullhorn;
                        break;
                    case "calendar":
                        nIcon = R.drawable.fontawesome_calendar;
                        break;
                    case "certificate":
                        nIcon = R.drawable.fontawesome_certificate;
                        break;
                    case "comment":
                        nIcon = R.drawable.fontawesome_comment;
                        break;
                    case "map":
                        nIcon = R.drawable.fontawesome_map;
                        break;
                    case "piechart":
                        nIcon = R.drawable.fontawesome_piechart;
                        break;
                    case "star":
                        nIcon = R.drawable.fontawesome_star;
                        break;
                    case "user":
                        nIcon = R.drawable.fontawesome_user;
                        break;
                    case "usermd":
                        nIcon = R.drawable.fontawesome_usermd;
                        break;
                    case "users":
                        nIcon = R.drawable.fontawesome_users;
                        break;
                }

                // 0 is what remains when no case matched, so here it stands for no drawable.
                if(nIcon != 0) {
                    // Picasso loads the drawable resource into the icon view asynchronously. The
                    // cancelRequest above keeps a late load for an earlier item from landing in
                    // this holder.
                    Picasso.get().load(nIcon).into(holder.icon);

                    if(item.secondary) {
                        // MULTIPLY tints the icon white over secondary cards, whose fill is the
                        // default colour, and tints it the default colour over other cards, whose
                        // fill is grey.
                        holder.icon.setColorFilter(ContextCompat.getColor(HomeFragment.this.context, R.color.WHITE_COLOR), PorterDuff.Mode.MULTIPLY);
                    } else {
                        holder.icon.setColorFilter(ContextCompat.getColor(HomeFragment.this.context, R.color.DEFAULT_COLOR), PorterDuff.Mode.MULTIPLY);
                    }
                    // The icon is raised above the round image that shares the card, so it is
                    // drawn on top.
                    holder.icon.bringToFront();
                }

                // Each bind installs a fresh listener that captures this item, so a recycled card
                // opens the item it currently shows.
                holder.card.setOnClickListener(v -> onItemClick(item, v));
            }
        }

        private void onItemClick(Pictos pictos, View v) {
            // The tap is registered as user activity before navigating.
            AppUtils.registerInteraction(HomeFragment.this.context);

            openPictos(pictos);
        }

        /**
         * Open a View for the pictogram selected
         */
        private void openPictos(Pictos pictos) {
            if(!(AppUtils.orDefault("", pictos.icon).equals(""))) {
                // The id and table come from the pictogram itself, while the bundle carries the
                // values of its params object. pictos.params must be non-null, or the puts below
                // throw.
                long nRef_id = pictos.id;
                String sRef_table = pictos.table;

                // Create and initialize the bundle
                Bundle bundle = new Bundle();
                bundle.putString("parent_id", pictos.params.parent_id);
                bundle.putString("ref_table", pictos.params.ref_table);
                bundle.putString("type", pictos.params.type);
                bundle.putLong("ref_id", pictos.params.ref_id);

                // Several icons share a target: certificate and star both open QcmFragment, and
                // bullhorn, user and usermd all open the Speakers view of CustomFragment. For
                // example, a card with icon "map", id 12 and table t opens
                // MapFragment.newInstance("Map", 12, t, bundle) with the string "MapFragment".
                switch(pictos.icon) {
                    case "bullhorn":
                        MainActivity.showFragmentFrom(CustomFragment.newInstanceWithParams("Speakers", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "SpeakersFragment");
                        break;
                    case "calendar":
                        MainActivity.showFragmentFrom(CustomFragment.newInstanceWithParams("Agenda", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "AgendaFragment");
                        break;
                    case "certificate":
                        MainActivity.showFragmentFrom(QcmFragment.newInstance("QCM", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "QcmFragment");
                        break;
                    case "comment":
                        MainActivity.showFragmentFrom(CustomFragment.newInstanceWithParams("Messages", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "MessagesFragment");
                        break;
                    case "map":
                        MainActivity.showFragmentFrom(MapFragment.newInstance("Map", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "MapFragment");
                        break;
                    case "piechart":
                        MainActivity.showFragmentFrom(ReportFragment.newInstance("Report", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "ReportFragment");
                        break;
                    case "star":
                        MainActivity.showFragmentFrom(QcmFragment.newInstance("QCM", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "QcmFragment");
                        break;
                    case "user":
                        MainActivity.showFragmentFrom(CustomFragment.newInstanceWithParams("Speakers", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "SpeakersFragment");
                        break;
                    case "usermd":
                        MainActivity.showFragmentFrom(CustomFragment.newInstanceWithParams("Speakers", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "SpeakersFragment");
                        break;
                    case "users":
                        MainActivity.showFragmentFrom(CustomFragment.newInstanceWithParams("User", nRef_id, sRef_table, bundle), (FragmentActivity)HomeFragment.this.activity, "UsersFragment");
                        break;
                }
            }
        }

        @Override
        public Filter getFilter() {
            // Each call returns a new Filter. Under android.widget.Filter, performFiltering runs
            // on a worker thread and publishResults runs on the main thread.
            return new Filter() {
                @Override
                protected Filter.FilterResults performFiltering(CharSequence charSequence) {
                    if(charSequence.toString().isEmpty()) {
                        filteredPictos = allPictos;
                    } else {
                        filteredPictos = new ArrayList<>(allPictos);
                    }

                    Filter.FilterResults filterResults = new Filter.FilterResults();
                    filterResults.values = filteredPictos;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                    // The result list is sorted in place. For an empty query that list is
                    // allPictos itself, so the full list is reordered too.
                    filteredPictos = (List<Pictos>) filterResults.values;
                    Collections.sort(filteredPictos, (first, second) -> compareByOrder(first, second));
                    notifyDataSetChanged();
                }

                private int compareByOrder(Pictos first, Pictos second) {
                    // The comparison is ascending by order truncated to int. For example, orders 3
                    // and 1 give 2, so the item with order 1 comes first.
                    return (int) first.order - (int) second.order;
                }

            };
        }
    }

    /**
     * Swipe to refresh listener
     */
    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The refresh is registered as user activity even when it ends up doing nothing.
        AppUtils.registerInteraction(context);

        // When offline, the swipe spinner is stopped and no request is made.
        if (!AppUtils.isOnline(context)) { _sr_content.setRefreshing(false); return; } // Avoid useless Task

        loadHome();

        // The swipe spinner stops as soon as loadHome returns. The wait is covered by the loading
        // progress that loadHome shows and the reply handlers hide.
        _sr_content.setRefreshing(false);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These are kept for the callbacks that run after the request returns.
        context = getContext();
        activity = getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        rootView = view;

        _sr_content.setOnRefreshListener(this::onRefresh);
        // The spinner colour comes from the theme colour that AppUtils reports.
        _sr_content.setColorSchemeColors(ContextCompat.getColor(context, AppUtils.getThemeColor()));

        /**
         * To avoid updating the page when the list's been scrolled away from the top
         */
        _rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollOffset sums every vertical delta, so it returns to 0 only at the starting
                // position. For example, scrolling down 120 and then up 120 brings it back to 0
                // and enables pull-to-refresh again.
                scrollOffset+= dy;

                if(scrollOffset == 0) {
                    _sr_content.setEnabled(true);
                } else {
                    _sr_content.setEnabled(false);
                }
            }
        });

        // The list is created empty here; populateDisplay fills it later.
        pictosList = new ArrayList<>();

        adapter = new PictosAdapter(activity, pictosList);

        // The grid shows three cards per row.
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        _rv_content.setLayoutManager(gridLayoutManager);
        _rv_content.setItemAnimator(new DefaultItemAnimator());
        _rv_content.setAdapter(adapter);
        // Nested scrolling is turned off, leaving scroll handling to the surrounding layout.
        _rv_content.setNestedScrollingEnabled(false);

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Initalize the View's components
     */
    @Override
    public void onStart() {
        super.onStart();
        AppState.getInstance().fragmentStarted = true;
        // A cached homeEntry is shown without any request, and loadHome hits the API only when
        // nothing is cached. So a later visit shows the cached page until the user pulls to
        // refresh.
        if(AppState.getInstance().homeEntry != null) {
            populateDisplay(AppState.getInstance().homeEntry);
        } else {
            loadHome();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(R.menu.activity_main_menu_toolbar_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void populateDisplay(DisplayObject oEntry) {
        // Set up text of title
        String sTitle = AppUtils.formatText(oEntry.title_top);
        // The title and subtitle change only when the formatted text is non-empty; otherwise the
        // view keeps whatever text it already had.
        if(!(AppUtils.orDefault("", sTitle).equals(""))) {
            _title.setText(sTitle);
        }

        // Set up text of subtitle
        sTitle = AppUtils.formatText(oEntry.title_top_2);
        if(!(AppUtils.orDefault("", sTitle).equals(""))) {
            _subtitle.setText(sTitle);
        }

        List<Pictos> sortedList = new ArrayList<>();
        // Turn the map into a list for sorting
        for(Map.Entry<String, Pictos> pictos : oEntry.aPictos.entrySet()) {
            sortedList.add(pictos.getValue());
        }

        // The pictograms are sorted by ascending order before copying, so the grid shows them in
        // order whatever order the map iterates in.
        Collections.sort(sortedList, HomeFragment::compareByOrder);

        // Empty our list container
        pictosList.clear();

        // Add each pictos to our view
        pictosList.addAll(sortedList);

        // Update the GUI
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorting order comparator
     */
    private static int compareByOrder(Pictos first, Pictos second) {
        // The result is negative when first has the smaller order; for example, orders 2 and 5
        // give -3.
        return (int) first.order - (int) second.order;
    }

    /**
     * This runs only from onResponse, after checkResponse has passed and the reply's text equals
     * doCallGetHome.
     */
    private void onHomeLoaded(ResultHolder response) {
        // Retrieve JSON Object received
        MainObject mainObject = response.getMainObject();

        // onResponse has already dropped a reply for a fragment that left its activity.
        Objects.requireNonNull(getActivity()).setTitle(mainObject.sTitle);

        // Populate the display using collected entries
        DisplayObject oEntry = mainObject.oEntry;
        // A reply without an entry leaves both the cache and the grid unchanged, but the progress
        // is still hidden below.
        if(oEntry != null) {
            // The entry is cached in AppState, so onStart of a later instance can show it without
            // a request.
            AppState.getInstance().homeEntry = oEntry;
            populateDisplay(oEntry);
        }

        // Hide the progress
        AppUtils.hideLoading(context, activity, rootView, true);

        // Update the GUI
        AppUtils.applyMainObject(context, activity, mainObject);
    }

    /**
     * Hides the progress and shows an error when res is false
     * @param res: false if an error occurred during the process
     */
    private void onLoadResult(Boolean res) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        // Progress is hidden for either outcome, and the failure message is logged only when res
        // is false.
        AppUtils.hideLoading(context, activity, rootView, true);

        if(!res) AppUtils.log(context, 1, getString(R.string.custom_onGetFolderListFailed), true);
    }

    /**
     * This is the completion callback handed to sendRequest; execute casts its result to Boolean.
     */
    class HomeResultCallback extends ResultTask {
        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Nullable
        @Override
        public Void execute() {
            // getResult must hold a Boolean or null, or this cast throws.
            Boolean res = (Boolean) getResult();
            HomeFragment.this.onLoadResult(res);
            return null;
        }
    }

    /**
     * Load the data specified for the Fragment
     */
    private void loadHome() {
        // The counter is reset for each load, and onResponse reads it to choose its error message.
        attemptCount = 0;

        try {
            String sUrl = "get/page/4.json";
            // Initialize Progress Dialog
            AppUtils.showLoading(context, activity, rootView, "");

            // Create input parameters
            JSONObject json = AppUtils.createParams(context);

            // Create headers
            JSONObject jsonHeaders = AppUtils.createHeaders(context);

            // Execute the API call
            AppUtils.sendRequest(context, activity, "doCallGetHome", null, sUrl, json, jsonHeaders, Request.Priority.HIGH,
                    "HomeActivity", new HomeResponseCallback(), new HomeResultCallback());

        } catch (Exception e) {
            // Any exception while building or sending the request is logged, and the progress
            // shown above is hidden, since otherwise only the reply handlers hide it.
            AppUtils.log(context, 4, "HomeFragment - Error in doCallGetHome() : " + e.getMessage(), false);
            AppUtils.hideLoading(context, activity, rootView, true);
        }
    }

    /**
     * This is the response callback handed to sendRequest, and its result must be a ResultHolder.
     */
    class HomeResponseCallback extends ResultTask {
        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Nullable
        @Override
        public Void execute() {
            ResultHolder response = (ResultHolder) getResult();
            onResponse(response);
            return null;
        }
    }

    /**
     * Callback for the API response
     * @param response: JSON response received from the API call
     */
    public void onResponse(ResultHolder response) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        // checkResponse gets the folder-list failure message on the first attempt and an empty
        // string otherwise.
        String sMessage = (attemptCount == 0) ? getString(R.string.custom_onGetFolderListFailed) : "";
        if(!AppUtils.checkResponse(context, activity, rootView, response, sMessage )) {
            // A failed check hides the progress through onLoadResult(true), which logs nothing
            // itself, because the message was already given to checkResponse.
            if(attemptCount == 0) {
                onLoadResult(true);
            }
            return;
        } else {
            // Pass the response to the API class to handle it
            ApiRequests.processMainObject(response.getMainObject(), context, false);

            // Only handle the response of the expected call
            if("doCallGetHome".equals(response.getText())) { onHomeLoaded(response); }
        }
    }
}
