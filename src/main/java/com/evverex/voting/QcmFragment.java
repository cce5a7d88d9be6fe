/*
 * Shows a questionnaire screen whose questions are the child entries of one fetched entry, each
 * answered with a 1 to 5 star rating or by picking one of four responses. onStart calls loadQcm,
 * which posts to "get/" plus the table with the entry id. ResponseCallback hands the reply to
 * onResponse, which dispatches on the request text to onQcmLoaded, and that fills the shared items
 * list through populateList. The send button runs submitAnswers, which refuses to send while any
 * item is unanswered; otherwise sendAnswers posts the answers and onSendSuccess pops the fragment
 * off the back stack. requestMode records which request was started last, so onResponse can call
 * the matching done handler when a reply is rejected.
 */
package com.evverex.voting;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;
import com.evverex.voting.Json.DisplayObject;
import com.evverex.voting.Json.KeyChilds;
import com.evverex.voting.Json.MainObject;
import com.evverex.voting.Json.Param;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class QcmFragment extends Fragment
{
    //Interface
    private View rootView;
    /**
     * Bound by ButterKnife in onCreateView, so these views are null until the layout has been
     * inflated.
     */
    @BindView(R.id.sr_content) SwipyRefreshLayout _sr_content;
    @BindView(R.id.rv_content) RecyclerView _rv_content;
    @BindView(R.id.button_send) Button _button_send;

    //Core
    private Activity activity;
    private Context context;
    /**
     * The same list object the adapter holds as both originalItems and filteredItems, so
     * populateList refills it in place instead of replacing it.
     */
    private List<DisplayObject> items;
    private AnswerAdapter adapter;
    /**
     * Running sum of vertical scroll deltas since the view was created. Example: scrolling down
     * 120 and back up 120 brings it to 0, which turns pull-to-refresh back on.
     */
    private int scrollOffset = 0;
    /**
     * 0 while a load is the latest request, 1 while a submit is; onResponse reads it to choose the
     * error text and the done handler.
     */
    private int requestMode = 0;

    /**
     * Stays 0 unless the "id" argument is present; used both in the load URL and as "id" in the
     * submit body.
     */
    private long qcmId = 0;
    private String table = "";
    /**
     * Null means no "q" filter object is added to the load request.
     */
    private Param params = null;

    /**
     * Packs the arguments into a Bundle so they survive the fragment being recreated, and resets
     * the shared settings position to 0 before the fragment is built.
     */
    public static QcmFragment newInstance(String directory, long id, String table, Bundle param)
    {
        AppState.getInstance().settings.position = 0;
        final QcmFragment fragment = new QcmFragment();
        Bundle arguments = new Bundle();
        arguments.putString("dir", directory);
        arguments.putLong("id", id);
        arguments.putString("table", table);
        arguments.putBundle("params", param);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Core
        context = this.getContext();
        // Cached here because the adapter, the loading helpers and the reply handlers all use
        // these rather than looking them up each time.
        activity = this.getActivity();

        //Interface
        View layout = inflater.inflate(R.layout.fragment_qcm, container, false);
        ButterKnife.bind(this, layout);
        rootView = layout;

        //Init
        Bundle bundle = getArguments();
        // Each argument is read in its own try block, so an error reading one leaves that field at
        // its default and still reads the others.
        try
        {
            if (bundle != null && bundle.containsKey("id"))
            {
                qcmId = bundle.getLong("id", 0);
            }
        }
        catch (Exception e)
        {
            AppUtils.log(context, 4, "QcmFragment - Error in onCreateView() [qcmId] : " + e.getMessage(), false);
        }
        
        try
        {
            if (bundle != null && bundle.containsKey("table"))
            {
                table = bundle.getString("table", "");
            }
        }
        catch (Exception e)
        {
            AppUtils.log(context, 4, "QcmFragment - Error in onCreateView() [table] : " + e.getMessage(), false);
        }

        try
        {
            if (bundle != null && bundle.containsKey("params"))
            {
                Bundle params_bundle = bundle.getBundle("params");
                if (params_bundle != null)
                {
                    // A fresh Param supplies the defaults, and each getter falls back to that
                    // default when its key is missing, so a partial bundle overrides only the keys
                    // it carries.
                    params = new Param();
                    params.parent_id = params_bundle.getString("parent_id", params.parent_id);
                    params.ref_table = params_bundle.getString("ref_table", params.ref_table);
                    params.type = params_bundle.getString("type", params.type);
                    params.ref_id = params_bundle.getLong("ref_id", params.ref_id);
                }
            }
        }
        catch (Exception e)
        {
            AppUtils.log(context, 4, "QcmFragment - Error in onCreateView() [params] : " + e.getMessage(), false);
        }

        //View
        items = new ArrayList<>();
        // A new list is built on every view creation and the adapter is bound to this exact
        // instance.
        adapter = new AnswerAdapter(activity, items);
        _rv_content.setLayoutManager(new LinearLayoutManager(context));
        _rv_content.setItemAnimator(new DefaultItemAnimator());
        _rv_content.setAdapter(adapter);
        _rv_content.setNestedScrollingEnabled(false);

        //SwipeRefresh
        _sr_content.setOnRefreshListener(this::refresh);
        // Swipe-to-refresh uses the app's theme colour for its spinner.
        _sr_content.setColorSchemeColors(ContextCompat.getColor(context, AppUtils.getThemeColor()));
        _rv_content.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Adds dy to the offset, so it returns to 0 only when the downward and upward
                // scrolling cancel out.
                scrollOffset = scrollOffset + dy;

                //Top
                if (scrollOffset == 0)
                {
                    _sr_content.setEnabled(true);
                }
                else
                {
                    _sr_content.setEnabled(false);
                }
            }
        });

        //Listeners
        _button_send.setOnClickListener(this::submitAnswers);
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        return layout;
    }

    /**
     * Registers the interaction, then stops the spinner and returns while offline. When online it
     * starts loadQcm and stops the swipe spinner right away, because loadQcm shows its own loading
     * view.
     */
    private void refresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection)
    {
        AppUtils.registerInteraction(context);
        if (!AppUtils.isOnline(context))
        {
            _sr_content.setRefreshing(false);
            return;
        }

        loadQcm();
        _sr_content.setRefreshing(false);
    }

    /**
     * Builds one JSON object of boolean answers from the rows the adapter shows. Keys are the item
     * id plus "-1" to "-5" for ratings or "-1" to "-4" for choices. Example: item 12 rated 3 gives
     * "12-1" to "12-3" true and "12-4", "12-5" false. An unanswered item clears submit, yet the
     * loop still runs to the end. With no items at all, submit stays true and an empty object is
     * sent.
     */
    private void submitAnswers(View view)
    {
        List<DisplayObject> shownItems = adapter.filteredItems;
        JSONObject answers = new JSONObject();

        boolean submit = true;
        for (DisplayObject item : shownItems)
        {
            try
            {
                // A first response of "*" marks a rating question. Any other value is treated as a
                // four-response choice.
                if (item.reponse_1.equals("*"))
                {
                    answers.put(item.id + "-1", item.iRating >= 1);
                    answers.put(item.id + "-2", item.iRating >= 2);
                    answers.put(item.id + "-3", item.iRating >= 3);
                    answers.put(item.id + "-4", item.iRating >= 4);
                    answers.put(item.id + "-5", item.iRating >= 5);
                    if (item.iRating <= 0)
                    {
                        submit = false;
                    }
                }
                else
                {
                    answers.put(item.id + "-1", item.reponse_1_selected);
                    answers.put(item.id + "-2", item.reponse_2_selected);
                    answers.put(item.id + "-3", item.reponse_3_selected);
                    answers.put(item.id + "-4", item.reponse_4_selected);
                    if (!(item.reponse_1_selected || item.reponse_2_selected || item.reponse_3_selected || item.reponse_4_selected))
                    {
                        submit = false;
                    }
                }
            }
            catch (JSONException e)
            {
                // A JSON error is only logged. That item's remaining keys are skipped, but submit
                // is not cleared for it.
                AppUtils.log(context, 4, "QcmFragment - Error in submitAnswers() : " + e.getMessage(), false);
            }
        }

        if (!submit)
        {
            // At least one item has no rating or no selection, so the fill-all-fields message is
            // logged and no request is made.
            AppUtils.log(context, 1, getString(R.string.error_fill_all_fields), true);
            return;
        }

        sendAnswers(answers);
    }

    /**
     * Marks the fragment as started in the shared app state, then reloads the questionnaire each
     * time the fragment starts, including on return from another screen.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        AppState.getInstance().fragmentStarted = true;

        loadQcm();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu_main, MenuInflater menuInflater)
    {
        // Inflates the empty toolbar menu through the activity's inflater rather than the one
        // passed in.
        activity.getMenuInflater().inflate(R.menu.activity_main_menu_toolbar_empty, menu_main);
        super.onCreateOptionsMenu(menu_main, menuInflater);
    }

    /**
     * Looks up each child key's entry through ApiRequests.getEntry by its id and sorts the results
     * by order. It then swaps them into the shared list in place, so the adapter, which holds the
     * same list, shows them after the notify call.
     */
    private void populateList(DisplayObject element)
    {
        List<DisplayObject> temp = new ArrayList<>();
        for (Map.Entry<String, KeyChilds> entry : element.aKeyChilds.entrySet())
        {
            DisplayObject entity = ApiRequests.getEntry(entry.getValue().id);
            temp.add(entity);
        }
        Collections.sort(temp, (first, second) -> compareByOrder(first, second));

        // Clearing and adding, rather than assigning a new list, keeps the adapter's references
        // valid.
        items.clear();
        items.addAll(temp);
        adapter.notifyDataSetChanged();
    }

    private int compareByOrder(DisplayObject first, DisplayObject second)
    {
        // Casts both orders to int before subtracting, so fractions are dropped. Example: orders
        // 2.0 and 5.0 give -3, so first sorts earlier; 2.7 and 2.2 compare equal.
        return (int) first.getOrder(context) - (int) second.getOrder(context);
    }

    /**
     * Sets the activity title from the reply. A null entry leaves the current list unchanged, and
     * the loading view is hidden in both cases.
     */
    private void onQcmLoaded(ResultHolder result)
    {
        MainObject mainObject = result.getMainObject();
        // onResponse has already dropped a reply for a fragment that left its activity.
        Objects.requireNonNull(getActivity()).setTitle(mainObject.sTitle);

        DisplayObject element = mainObject.oEntry;
        if (element != null)
        {
            populateList(element);
        }

        AppUtils.hideLoading(context, activity, rootView, true);
    }

    /**
     * Called by LoadCallback with the request outcome, and by onResponse with true after
     * checkResponse has already reported the problem.
     */
    private void onLoadDone(Boolean success)
    {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        // Loading is hidden whatever the outcome; the failure message is only added when success
        // is false.
        AppUtils.hideLoading(context, activity, rootView, true);
        if (!success)
        {
            AppUtils.log(context, 1, getString(R.string.custom_onGetFolderListFailed), true);
        }
    }

    /**
     * Sets requestMode to 0, shows loading and builds the body from the common params plus an
     * optional "q" object. Only non-empty strings and a non-zero ref_id go into "q". Example:
     * parent_id "7", all else default, gives q = {"parent_id":"7"}. On any exception the loading
     * view is hidden again so it does not stay on screen.
     */
    private void loadQcm()
    {
        requestMode = 0;

        try
        {
            AppUtils.showLoading(context, activity, rootView, "");

            JSONObject postData = AppUtils.createParams(context);
            if (params != null)
            {
                JSONObject p = new JSONObject();

                if (!params.parent_id.equals(""))
                {
                    p.put("parent_id", params.parent_id);
                }

                if (!params.ref_table.equals(""))
                {
                    p.put("ref_table", params.ref_table);
                }

                if (!params.type.equals(""))
                {
                    p.put("type", params.type);
                }

                if (params.ref_id != 0)
                {
                    p.put("ref_id", params.ref_id);
                }

                // "q" is added whenever params exist, even as an empty object when every field is
                // at its default.
                postData.put("q", p);
            }
            JSONObject headers = AppUtils.createHeaders(context);
            // The path is "get/" plus the table argument, combined with qcmId by
            // ApiRequests.buildUrl.
            String URL = ApiRequests.buildUrl("get/" + table, qcmId);

            // "doCallGetQcm" comes back as the reply text that onResponse switches on.
            // ResponseCallback handles the reply body and LoadCallback the Boolean outcome.
            AppUtils.sendRequest(context, activity, "doCallGetQcm", null, URL, postData, headers, Request.Priority.HIGH, "QcmFragment",
                    new ResponseCallback(), new LoadCallback());
        }
        catch (Exception e)
        {
            AppUtils.log(context, 4, "QcmFragment - Error in doCallGetQcm() : " + e.getMessage(), false);
            AppUtils.hideLoading(context, activity, rootView, true);
        }
    }

    /**
     * Shows the sent message, hides loading and pops the back stack, so this screen closes only
     * after a submit the server accepts.
     */
    private void onSendSuccess()
    {
        AppUtils.log(context, 1, getString(R.string.custom_onQcmSend), true);
        AppUtils.hideLoading(context, activity, rootView, true);
        // On success the fragment leaves the back stack.
        MainActivity.popBackStack((FragmentActivity) activity);
    }

    /**
     * Same role as onLoadDone, for the submit request.
     */
    private void onSendDone(Boolean success)
    {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        AppUtils.hideLoading(context, activity, rootView, true);
        if (!success)
        {
            AppUtils.log(context, 1, getString(R.string.custom_onGetFolderListFailed), true);
        }
    }

    /**
     * Sets requestMode to 1 and posts to a fixed module path rather than the table URL. The body
     * carries the questionnaire id, bSubmit true and the answers under aValues.
     */
    private void sendAnswers(JSONObject answers)
    {
        requestMode = 1;

        try
        {
            AppUtils.showLoading(context, activity, rootView, "");

            JSONObject postData = AppUtils.createParams(context);

            postData.put("id",  qcmId);
            postData.put("bSubmit",  true);
            postData.put("aValues",  answers);

            JSONObject headers = AppUtils.createHeaders(context);

            // "doCallSendQcm" is the reply text that sends onResponse to onSendSuccess.
            AppUtils.sendRequest(context, activity, "doCallSendQcm", null, "module/qcm/display.json", postData, headers, Request.Priority.HIGH, "QcmFragment",
                    new ResponseCallback(), new SendCallback());
        }
        catch (Exception e)
        {
            AppUtils.log(context, 4, "QcmFragment - Error in doCallSendQcm() : " + e.getMessage(), false);
            AppUtils.hideLoading(context, activity, rootView, true);
        }
    }

    /**
     * Draws each item as a card in rating or choice mode and writes the user's taps straight into
     * the DisplayObject fields, which submitAnswers later reads. Every tap calls
     * notifyDataSetChanged, so all rows are redrawn from those fields.
     */
    class AnswerAdapter extends RecyclerView.Adapter implements Filterable
    {
        /**
         * Both lists start as the same reference passed in from the fragment.
         */
        private List<DisplayObject> originalItems;
        private List<DisplayObject> filteredItems;
        private Context context;

        AnswerAdapter(Context context, List<DisplayObject> items)
        {
            super();
            this.context = context;
            this.originalItems = items;
            this.filteredItems = items;
        }

        /**
         * All rows use one layout, whatever the view type.
         */
        public ItemViewHolder inflateHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qcm_raw, parent, false);
            return new ItemViewHolder(v);
        }

        /**
         * Rows are recycled, so every branch sets both the visibility of each layout and every
         * colour. Skipping one would leave the previous item's stars or highlight on the row.
         */
        @SuppressLint("SetTextI18n")
        public void bindItem(ItemViewHolder itemHolder, int i)
        {
            // Reads from filteredItems, the same list getItemCount counts.
            final DisplayObject item = filteredItems.get(i);
            Context fragmentContext = QcmFragment.this.context;

            //set Title
            String sTitle = AppUtils.orDefault("", AppUtils.formatText(item.title));
            // Formats the title and treats a blank result as no title, which hides the view
            // instead of showing an empty line.
            if (!sTitle.equals(""))
            {
                itemHolder.title.setText(AppUtils.formatText(item.title));
                itemHolder.title.setVisibility(View.VISIBLE);
            }
            else
            {
                itemHolder.title.setVisibility(View.GONE);
            }

            // Stars up to the rating get the like colour and the rest grey. Example: rating 3
            // colours stars 1 to 3 and greys 4 and 5; rating 0 greys all five.
            if (item.reponse_1.equals("*"))
            {
                //set the rating icon of each star
                if (item.iRating >= 1)
                {
                    itemHolder.ratingIcon1.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
                }
                else
                {
                    itemHolder.ratingIcon1.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
                }

                if (item.iRating >= 2)
                {
                    itemHolder.ratingIcon2.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
                }
                else
                {
                    itemHolder.ratingIcon2.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
                }

                if (item.iRating >= 3)
                {
                    itemHolder.ratingIcon3.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
                }
                else
                {
                    itemHolder.ratingIcon3.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
                }

                if (item.iRating >= 4)
                {
                    itemHolder.ratingIcon4.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
                }
                else
                {
                    itemHolder.ratingIcon4.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
                }

                if (item.iRating >= 5)
                {
                    itemHolder.ratingIcon5.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.LIKE_COLOR), PorterDuff.Mode.MULTIPLY);
                }
                else
                {
                    itemHolder.ratingIcon5.setColorFilter(ContextCompat.getColor(fragmentContext, R.color.CUSTOM_GREY_COLOR_LITE), PorterDuff.Mode.MULTIPLY);
                }

                //set the onClick to the rating
                itemHolder.ratingIcon1.setOnClickListener((View v) -> setRating1(item, v));
                // Listeners are reattached on every bind so that a recycled row acts on the item
                // it now shows, not an earlier one.
                itemHolder.ratingIcon2.setOnClickListener((View v) -> setRating2(item, v));
                itemHolder.ratingIcon3.setOnClickListener((View v) -> setRating3(item, v));
                itemHolder.ratingIcon4.setOnClickListener((View v) -> setRating4(item, v));
                itemHolder.ratingIcon5.setOnClickListener((View v) -> setRating5(item, v));

                //switch the layout
                itemHolder.ratingLayout.setVisibility(View.VISIBLE);
                // Only one of the two answer layouts is visible for a row.
                itemHolder.qcmLayout.setVisibility(View.GONE);
            }
            else
            {
                itemHolder.response1.setText(item.reponse_1);
                itemHolder.response2.setText(item.reponse_2);
                itemHolder.response3.setText(item.reponse_3);
                itemHolder.response4.setText(item.reponse_4);

                // A selected response gets the alternate default colour and the others grey.
                if (item.reponse_1_selected)
                {
                    itemHolder.response1.setTextColor(ContextCompat.getColor(fragmentContext, R.color.DEFAULT_COLOR_ALT));
                }
                else
                {
                    itemHolder.response1.setTextColor(ContextCompat.getColor(fragmentContext, R.color.CUSTOM_GREY_COLOR));
                }

                if (item.reponse_2_selected)
                {
                    itemHolder.response2.setTextColor(ContextCompat.getColor(fragmentContext, R.color.DEFAULT_COLOR_ALT));
                }
                else
                {
                    itemHolder.response2.setTextColor(ContextCompat.getColor(fragmentContext, R.color.CUSTOM_GREY_COLOR));
                }

                if (item.reponse_3_selected)
                {
                    itemHolder.response3.setTextColor(ContextCompat.getColor(fragmentContext, R.color.DEFAULT_COLOR_ALT));
                }
                else
                {
                    itemHolder.response3.setTextColor(ContextCompat.getColor(fragmentContext, R.color.CUSTOM_GREY_COLOR));
                }

                if (item.reponse_4_selected)
                {
                    itemHolder.response4.setTextColor(ContextCompat.getColor(fragmentContext, R.color.DEFAULT_COLOR_ALT));
                }
                else
                {
                    itemHolder.response4.setTextColor(ContextCompat.getColor(fragmentContext, R.color.CUSTOM_GREY_COLOR));
                }

                itemHolder.response1.setOnClickListener((View v) -> toggleFirst(item, v));
                itemHolder.response2.setOnClickListener((View v) -> toggleSecond(item, v));
                itemHolder.response3.setOnClickListener((View v) -> toggleThird(item, v));
                itemHolder.response4.setOnClickListener((View v) -> toggleFourth(item, v));

                //switch the layout
                itemHolder.ratingLayout.setVisibility(View.GONE);
                itemHolder.qcmLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Sets a fixed rating and redraws. Tapping the same star again keeps it, so a rating never
         * goes back to 0 once set.
         */
        private void setRating1(DisplayObject item, View view)
        {
            AppUtils.registerInteraction(QcmFragment.this.context);

            item.iRating = 1;
            adapter.notifyDataSetChanged();
        }

        private void setRating2(DisplayObject item, View view)
        {
            AppUtils.registerInteraction(QcmFragment.this.context);

            item.iRating = 2;
            adapter.notifyDataSetChanged();
        }

        private void setRating3(DisplayObject item, View view)
        {
            AppUtils.registerInteraction(QcmFragment.this.context);

            item.iRating = 3;
            adapter.notifyDataSetChanged();
        }

        private void setRating4(DisplayObject item, View view)
        {
            AppUtils.registerInteraction(QcmFragment.this.context);

            item.iRating = 4;
            adapter.notifyDataSetChanged();
        }

        private void setRating5(DisplayObject item, View view)
        {
            AppUtils.registerInteraction(QcmFragment.this.context);

            item.iRating = 5;
            adapter.notifyDataSetChanged();
        }

        /**
         * Single choice: tapping a response flips it and clears the other three. Example: with 2
         * selected, tapping 3 leaves only 3; tapping 3 again leaves none, and submitAnswers then
         * refuses to send.
         */
        private void toggleFirst(DisplayObject item, View view)
        {
            AppUtils.registerInteraction(QcmFragment.this.context);

            item.reponse_1_selected = !item.reponse_1_selected;
            item.reponse_2_selected = false;
            item.reponse_3_selected = false;
            item.reponse_4_selected = false;
            adapter.notifyDataSetChanged();
        }

        private void toggleSecond(DisplayObject item, View view)
        {
            AppUtils.registerInteraction(QcmFragment.this.context);

            item.reponse_1_selected = false;
            item.reponse_2_selected = !item.reponse_2_selected;
            item.reponse_3_selected = false;
            item.reponse_4_selected = false;
            adapter.notifyDataSetChanged();
        }

        private void toggleThird(DisplayObject item, View view)
        {
            AppUtils.registerInteraction(QcmFragment.this.context);

            item.reponse_1_selected = false;
            item.reponse_2_selected = false;
            item.reponse_3_selected = !item.reponse_3_selected;
            item.reponse_4_selected = false;
            adapter.notifyDataSetChanged();
        }

        private void toggleFourth(DisplayObject item, View view)
        {
            AppUtils.registerInteraction(QcmFragment.this.context);

            item.reponse_1_selected = false;
            item.reponse_2_selected = false;
            item.reponse_3_selected = false;
            item.reponse_4_selected = !item.reponse_4_selected;
            adapter.notifyDataSetChanged();
        }

        /**
         * The cast holds because every holder comes from inflateHolder.
         */
        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
        {
            bindItem((ItemViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            return inflateHolder(viewGroup, i);
        }

        @Override
        public int getItemCount()
        {
            // Counts the shown list, so the row count follows whatever the filter last published.
            return filteredItems.size();
        }

        /**
         * Every query, empty or not, gives originalItems. publishResults then sorts that list in
         * place by order, which reorders the fragment's items as well, since it is the same
         * object.
         */
        @Override
        public Filter getFilter()
        {
            return new Filter()
            {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence)
                {
                    String charString = charSequence.toString();

                    if (charString.isEmpty())
                    {
                        filteredItems = originalItems;
                    }
                    else
                    {
                        filteredItems = originalItems;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredItems;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults)
                {
                    filteredItems = (ArrayList<DisplayObject>) filterResults.values;
                    // Sorts with the adapter's own context, which is the activity passed to the
                    // constructor, rather than the fragment's context.
                    Collections.sort(filteredItems, (first, second) -> compareByOrder(first, second));
                    notifyDataSetChanged();
                }

                private int compareByOrder(DisplayObject first, DisplayObject second)
                {
                    return (int) first.getOrder(context) - (int) second.getOrder(context);
                }
            };
        }

        /**
         * Finds each row view once, when the row is inflated, so bindItem does not search the
         * layout on every bind.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder
        {
            CardView card;
            TextView title;
            LinearLayout ratingLayout;
            ImageView ratingIcon1;
            ImageView ratingIcon2;
            ImageView ratingIcon3;
            ImageView ratingIcon4;
            ImageView ratingIcon5;
            LinearLayout qcmLayout;
            TextView response1;
            TextView response2;
            TextView response3;
            TextView response4;

            ItemViewHolder(View view)
            {
                super(view);
                card = view.findViewById(R.id.cv_content);
                title = view.findViewById(R.id.title);
                ratingLayout = view.findViewById(R.id.rating_linearLayout);
                ratingIcon1 = view.findViewById(R.id.rate_1);
                ratingIcon2 = view.findViewById(R.id.rate_2);
                ratingIcon3 = view.findViewById(R.id.rate_3);
                ratingIcon4 = view.findViewById(R.id.rate_4);
                ratingIcon5 = view.findViewById(R.id.rate_5);
                qcmLayout = view.findViewById(R.id.qcm_linearLayout);
                response1 = view.findViewById(R.id.response_1);
                response2 = view.findViewById(R.id.response_2);
                response3 = view.findViewById(R.id.response_3);
                response4 = view.findViewById(R.id.response_4);
            }
        }
    }

    /**
     * Passes the reply to onResponse. call delegates to execute, and getResult must be a
     * ResultHolder or the cast throws.
     */
    class ResponseCallback extends ResultTask
    {
        ResponseCallback()
        {
            super();
        }

        @Override
        public Object call() throws Exception
        {
            return execute();
        }

        @Override
        public Void execute()
        {
            ResultHolder result = (ResultHolder) getResult();
            QcmFragment.this.onResponse(result);

            return null;
        }
    }

    /**
     * Passes the Boolean outcome of the load request to onLoadDone.
     */
    class LoadCallback extends ResultTask
    {
        LoadCallback()
        {
            super();
        }

        @Override
        public Object call() throws Exception
        {
            return execute();
        }

        @Override
        public Void execute()
        {
            Boolean success = (Boolean) getResult();
            QcmFragment.this.onLoadDone(success);

            return null;
        }
    }

    /**
     * Passes the Boolean outcome of the submit request to onSendDone.
     */
    class SendCallback extends ResultTask
    {
        SendCallback()
        {
            super();
        }

        @Override
        public Object call() throws Exception
        {
            return execute();
        }

        @Override
        public Void execute()
        {
            Boolean success = (Boolean) getResult();
            QcmFragment.this.onSendDone(success);

            return null;
        }
    }

    /**
     * Both request modes use the same failure text. A rejected reply ends in the matching done
     * handler; an accepted one is first passed to processMainObject and then dispatched on its
     * request text.
     */
    public void onResponse(ResultHolder result)
    {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        String error_str = "";
        if (requestMode == 0)
        {
            error_str = getString(R.string.custom_onGetFolderListFailed);
        }
        else if (requestMode == 1)
        {
            error_str = getString(R.string.custom_onGetFolderListFailed);
        }

        // When checkResponse rejects the reply, the done handler gets true, so it only hides loading
        // and skips its own failure message. The error text goes to checkResponse instead.
        if (!AppUtils.checkResponse(context, activity, rootView, result, error_str))
        {
            if (requestMode == 0)
            {
                onLoadDone(true);
            }
            else if (requestMode == 1)
            {
                onSendDone(true);
            }
            return;
        }

        ApiRequests.processMainObject(result.getMainObject(), context, false);
        // These cases match the names passed to sendRequest in loadQcm and sendAnswers. Any other
        // text does nothing beyond processMainObject.
        switch (result.getText())
        {
            case "doCallGetQcm":
                onQcmLoaded(result);
                break;

            case "doCallSendQcm":
                onSendSuccess();
                break;
        }
    }
}
