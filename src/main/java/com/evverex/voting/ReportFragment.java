/*
 * Shows a report as a scrolling list of question cards. The report is fetched from the server each
 * time the fragment starts and each time the user pulls to refresh. newInstance packs the request
 * arguments, and onCreateView reads them back into reportId, tableName and params and wires up the
 * list, adapter and refresh control. fetchReport posts to a "get/" URL with two callbacks:
 * ReportResponseCallback routes the reply to onResponse, which checks it and calls buildQuestions,
 * and ReportLoadCallback routes a success flag to onLoadComplete. buildQuestions numbers the
 * questions, and setQuestions sorts them into the list the adapter shares, which draws rating
 * questions as five icon slots and the others as a pie chart.
 */
package com.evverex.voting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.highsoft.highcharts.common.a.ab;
import com.highsoft.highcharts.common.a.ag;
import com.highsoft.highcharts.common.a.as;
import com.highsoft.highcharts.common.a.bn;
import com.highsoft.highcharts.common.a.ca;
import com.highsoft.highcharts.common.a.ch;
import com.highsoft.highcharts.common.a.cj;
import com.highsoft.highcharts.common.a.da;
import com.highsoft.highcharts.common.a.dg;
import com.highsoft.highcharts.common.a.dm;
import com.highsoft.highcharts.common.a.dn;
import com.highsoft.highcharts.common.a.v;
import com.highsoft.highcharts.core.HIChartView;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;
import com.evverex.voting.Json.DisplayObject;
import com.evverex.voting.Json.GraphObject;
import com.evverex.voting.Json.MainObject;
import com.evverex.voting.Json.Param;
import com.evverex.voting.Json.QuestionObject;
import com.evverex.voting.Json.ResponseObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ReportFragment extends Fragment {

    /**
     * Resets the shared pending counter to zero before building the fragment. It then stores the
     * arguments under the keys onCreateView reads: "id" as a long, "table" as a string and
     * "params" as a nested bundle, alongside the "dir" string.
     */
    public static ReportFragment newInstance(String dir, long id, String table, Bundle params) {
        AppState.getInstance().settings.pendingCount = 0;
        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putString("dir", dir);
        args.putLong("id", id);
        args.putString("table", table);
        args.putBundle("params", params);
        fragment.setArguments(args);

        return fragment;
    }

    // BindView
    @BindView(R.id.sr_content)
    SwipyRefreshLayout _sr_content;
    @BindView(R.id.rv_content)
    RecyclerView _rv_content;

    // Variables
    private android.content.Context context;
    private Activity activity;
    /**
     * The adapter keeps this same list object as both its full and visible list, so setQuestions
     * must change it in place rather than assign a new list.
     */
    private List<QuestionObject> items;
    private ReportAdapter adapter;
    private View rootView;

    // Settings
    private int loadState = 0;
    /**
     * ApiRequests.buildUrl puts this id into the request URL; it stays 0 when the arguments carry
     * no "id".
     */
    private long reportId = 0;
    /**
     * Used as the suffix of the "get/" path; it stays empty when no "table" argument was given.
     */
    private String tableName = "";
    /**
     * Stays null when no "params" bundle was passed, and in that case fetchReport sends no "q"
     * object.
     */
    private Param params = null;
    /**
     * Running sum of vertical scroll deltas, so it returns to 0 only when the list is back at its
     * starting position.
     */
    private int scrollOffset = 0;

    // Api Requests
    class ReportResponseCallback extends ResultTask {
        /**
         * call() only delegates to execute(), so either entry point casts the task's result to
         * ResultHolder, forwards it to onResponse and returns null.
         */
        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {
            ResultHolder result = (ResultHolder) this.getResult();
            onResponse(result);
            return null;
        }
    }
    class ReportLoadCallback extends ResultTask {
        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {
            // A result that is not a Boolean would throw ClassCastException here before
            // onLoadComplete is reached.
            Boolean success = (Boolean) this.getResult();
            onLoadComplete(success);
            return null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.context = getContext();
        this.activity = getActivity();

        View v = inflater.inflate(R.layout.fragment_report, container, false);
        // Binding must come before any use of _rv_content or _sr_content, which stay null until
        // ButterKnife fills them from the inflated view.
        ButterKnife.bind(this, v);
        this.rootView = v;

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each argument is read in its own try block, so a failure is logged at level 4 and
            // only that field keeps its default; a later argument is still read.
            try {
                if (bundle.containsKey("id")) {
                    this.reportId = bundle.getLong("id", 0);
                }
            } catch (Exception e) {
                AppUtils.log(this.context, 4,
                        "ReportFragment - Error in onCreateView() [reportId] : " + e.getMessage(), false);
            }
        }
        try {
            if (bundle != null && bundle.containsKey("table")) {
                this.tableName = bundle.getString("table", "");
            }
        } catch (Exception e) {
            AppUtils.log(this.context, 4,
                    "ReportFragment - Error in onCreateView() [tableName] : " + e.getMessage(), false);
        }
        try {
            if (bundle != null && bundle.containsKey("params")) {
                Bundle params_bundle = bundle.getBundle("params");
                if (params_bundle != null) {
                    // Each Param field falls back to what a fresh Param holds when its key is
                    // absent, so a partial bundle keeps the defaults for the missing keys.
                    this.params = new Param();
                    this.params.parent_id =
                            params_bundle.getString("parent_id",
                            this.params.parent_id);
                    this.params.ref_table =
                            params_bundle.getString("ref_table",
                            this.params.ref_table);
                    this.params.type =
                            params_bundle.getString("type",
                            this.params.type);
                    this.params.ref_id =
                            params_bundle.getLong("ref_id",
                            this.params.ref_id);

                }
            }
        } catch (Exception e) {
            AppUtils.log(this.context, 4,
                    "ReportFragment - Error in onCreateView() [params] : " + e.getMessage(), false);
        }

        // List
        this.items = new ArrayList<>();
        // The adapter gets the same items list the fragment later fills, so the fragment never
        // hands it a new list.
        this.adapter = new ReportAdapter(this.activity, this.items);

        // List View
        _rv_content.setLayoutManager(new LinearLayoutManager(context));
        _rv_content.setItemAnimator(new DefaultItemAnimator());
        _rv_content.setAdapter(adapter);

        _rv_content.setNestedScrollingEnabled(false);

        // Pull-to-refresh goes to onRefresh with the swipe direction, which that method ignores.
        _sr_content.setOnRefreshListener(this::onRefresh);
        _sr_content.setColorSchemeColors(ContextCompat.getColor(this.context, AppUtils.getThemeColor()));

        _rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: scrolling down 120 and then back up 120 brings the sum to 0 again and
                // re-enables the refresh control.
                scrollOffset += dy;

                // Pull-to-refresh only when the list is scrolled to the top
                if (scrollOffset == 0) {
                    _sr_content.setEnabled(true);
                } else {
                    _sr_content.setEnabled(false);
                }
            }
        });

        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * The network state is checked first. When offline, the spinner stops and no request is sent. Otherwise
     * the spinner is cleared as soon as the request is queued, not when its response arrives.
     */
    private void onRefresh(SwipyRefreshLayoutDirection direction) {
        AppUtils.checkNetwork(this.context);
        if (!AppUtils.isOnline(this.context)) {
            _sr_content.setRefreshing(false);
            return;
        }

        fetchReport();
        _sr_content.setRefreshing(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppState.getInstance().started = true;
        fetchReport();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflates through the activity's inflater rather than the one passed in, adding the empty
        // toolbar menu resource before the superclass call.
        activity.getMenuInflater().inflate(R.menu.activity_main_menu_toolbar_empty, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    private void setQuestions(List<QuestionObject> datas) {
        // Sorts the caller's list in place before copying it into items. With orders from
        // buildQuestions, text questions (100, 101, …) come before rating questions (200, …).
        // Collections.sort is stable, so equal orders from different graphs keep the order in
        // which they were added.
        Collections.sort(datas, (o1, o2) -> (int) o1.order - (int) o2.order);
        this.items.clear();
        this.items.addAll(datas);
        this.adapter.notifyDataSetChanged();
    }

    // Custom Adapter
    class ReportAdapter extends RecyclerView.Adapter implements Filterable {
        /**
         * fullList and visibleList start as the very list object passed in, the fragment's items,
         * so changes to items reach the adapter without reassigning either field.
         */
        private Context context;
        private List<QuestionObject> fullList;
        private List<QuestionObject> visibleList;

        ReportAdapter(Context context, List<QuestionObject> items) {
            this.context = context;
            this.fullList = items;
            this.visibleList = items;
        }

        /**
         * Looks up every view of one card once, when the holder is created, so binding only sets
         * values. The rating row and the pie chart both exist on every card, and binding picks
         * which one is visible.
         */
        class ReportViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            TextView bigTitle,title,description;
            LinearLayout pieLayout,ratingLayout;
            HIChartView pieChart;
            ImageView rate1Icon,rate2Icon,rate3Icon,rate4Icon,rate5Icon;
            TextView rate1Value,rate2Value,rate3Value,rate4Value,rate5Value;

            ReportViewHolder(View itemView) {
                super(itemView);

                this.cardView = itemView.findViewById(R.id.cv_content);
                this.bigTitle = itemView.findViewById(R.id.bigtitle);
                this.title = itemView.findViewById(R.id.title);
                this.description = itemView.findViewById(R.id.description);
                this.pieLayout = itemView.findViewById(R.id.pie_linearLayout);
                this.pieChart = itemView.findViewById(R.id.piechart);
                this.ratingLayout = itemView.findViewById(R.id.rating_linearLayout);
                this.rate1Icon = itemView.findViewById(R.id.rate_1);
                this.rate1Value = itemView.findViewById(R.id.rate_1_value);
                this.rate2Icon = itemView.findViewById(R.id.rate_2);
                this.rate2Value = itemView.findViewById(R.id.rate_2_value);
                this.rate3Icon = itemView.findViewById(R.id.rate_3);
                this.rate3Value = itemView.findViewById(R.id.rate_3_value);
                this.rate4Icon = itemView.findViewById(R.id.rate_4);
                this.rate4Value = itemView.findViewById(R.id.rate_4_value);
                this.rate5Icon = itemView.findViewById(R.id.rate_5);
                this.rate5Value = itemView.findViewById(R.id.rate_5_value);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createReportHolder(parent, viewType);
        }
        public ReportViewHolder createReportHolder(ViewGroup parent, int viewType){
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_raw, parent, false);
            // Each holder comes from this method, which is what lets onBindViewHolder cast to
            // ReportViewHolder.
            return new ReportViewHolder(v);
        }


        // Replace the contents of a view (invoked by the layout manager)
        @SuppressLint("SetTextI18n")
        public void bindReportHolder(ReportViewHolder holder, int position) {
            // - get element from your dataSet at this position
            // - replace the contents of the view with that element
            QuestionObject curitem = this.visibleList.get(position);

            // orDefault turns a null title into the empty string, so null and empty both hide the
            // view. The else branch must set GONE because holders are reused and may still show an
            // earlier card's text.
            if (!AppUtils.orDefault("", curitem.title_graph).equals("")) {
                holder.bigTitle.setText(
                        (curitem.title_graph)
                );
                holder.bigTitle.setVisibility(View.VISIBLE);
            } else {
                holder.bigTitle.setVisibility(View.GONE);
            }
            if (!AppUtils.orDefault("", curitem.title).equals("")) {
                holder.title.setText(
                        (curitem.title)
                );
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            if (!AppUtils.orDefault("", curitem.sSousTitle).equals("")) {
                holder.description.setText(
                        (curitem.sSousTitle)
                );
                // The text colour is set on each bind in both cases, so a reused holder never
                // keeps the previous card's colour.
                if(curitem.bIsRating){
                    holder.description.setTextColor(ContextCompat.getColor(this.context, R.color.DEFAULT_COLOR_ALT));
                }else{
                    holder.description.setTextColor(ContextCompat.getColor(this.context, R.color.LIKE_COLOR));
                }
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }
            // Both branches iterate this map, so a null aResponses throws NullPointerException
            // during binding.
            Map<String, ResponseObject> aResponses = curitem.aResponses;
            if (curitem.bIsRating) {
                // The five icons act as a 20-point scale. Example: an average of 65 passes the 20,
                // 40 and 60 thresholds, so icons 1 to 3 take the highlight colour and icons 4 and
                // 5 stay grey; only 100 or more lights all five.
                if (curitem.iGoodResponseAverage>=20){
                    holder.rate1Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.LIKE_COLOR), android.graphics.PorterDuff.Mode.MULTIPLY);
                }else{
                    holder.rate1Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.CUSTOM_GREY_COLOR_LITE), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (curitem.iGoodResponseAverage>=40){
                    holder.rate2Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.LIKE_COLOR), android.graphics.PorterDuff.Mode.MULTIPLY);
                }else{
                    holder.rate2Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.CUSTOM_GREY_COLOR_LITE), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (curitem.iGoodResponseAverage>=60){
                    holder.rate3Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.LIKE_COLOR), android.graphics.PorterDuff.Mode.MULTIPLY);
                }else{
                    holder.rate3Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.CUSTOM_GREY_COLOR_LITE), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (curitem.iGoodResponseAverage>=80){
                    holder.rate4Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.LIKE_COLOR), android.graphics.PorterDuff.Mode.MULTIPLY);
                }else{
                    holder.rate4Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.CUSTOM_GREY_COLOR_LITE), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                if (curitem.iGoodResponseAverage>=100){
                    holder.rate5Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.LIKE_COLOR), android.graphics.PorterDuff.Mode.MULTIPLY);
                }else{
                    holder.rate5Icon.setColorFilter(ContextCompat.getColor(ReportFragment.this.context, R.color.CUSTOM_GREY_COLOR_LITE), android.graphics.PorterDuff.Mode.MULTIPLY);
                }
                // Each response goes to the slot matching its order, 1 to 5; a slot without one
                // shows 0. Any other order is ignored.
                holder.rate1Value.setText("0");
                holder.rate2Value.setText("0");
                holder.rate3Value.setText("0");
                holder.rate4Value.setText("0");
                holder.rate5Value.setText("0");
                // Visibility is set for both layouts in each branch because a recycled holder may
                // last have shown the other kind of question.
                holder.ratingLayout.setVisibility(View.VISIBLE);
                holder.pieLayout.setVisibility(View.GONE);
                for (Map.Entry<String, ResponseObject> entry : aResponses.entrySet()) {
                    // order is cast to int before the switch. If two responses share an order, the
                    // one met later in the map overwrites the earlier one's text.
                    int value = (int)entry.getValue().order;
                    switch (value){
                        case 1:
                            holder.rate1Value.setText(String.valueOf(entry.getValue().iValue));
                            break;
                        case 2:
                            holder.rate2Value.setText(String.valueOf(entry.getValue().iValue));
                            break;
                        case 3:
                            holder.rate3Value.setText(String.valueOf(entry.getValue().iValue));
                            break;
                        case 4:
                            holder.rate4Value.setText(String.valueOf(entry.getValue().iValue));
                            break;
                        case 5:
                            holder.rate5Value.setText(String.valueOf(entry.getValue().iValue));
                            break;
                    }
                }
            }else{
                // Pie Chart
                com.highsoft.highcharts.common.b white = com.highsoft.highcharts.common.b.a(255, 255, 255, 1.0);

                ca options = new ca();

                v chart = new v();
                chart.a(com.highsoft.highcharts.common.b.a(0, 0, 0, 0.0));
                chart.a("pie");
                chart.a((Number)null);
                chart.a(false);
                options.a(chart);

                dm title = new dm();
                title.b("");
                title.a("top");
                options.a(title);
                dg subtitle = new dg();
                subtitle.a("");
                options.a(subtitle);
                dn tooltip = new dn();
                tooltip.a("<b>{point.percentage:.1f} %</b>");
                options.a(tooltip);

                bn legend = new bn();
                legend.a(false);
                options.a(legend);

                cj plotOptions = new cj();
                plotOptions.a(new ch());
                plotOptions.b().a(true);
                plotOptions.b().b(null);
                plotOptions.b().a(new ag());
                plotOptions.b().c().a(white);
                plotOptions.b().c().a(false);
                plotOptions.b().c().a("<b>{point.name}</b>:<br>{point.percentage:.1f} %");
                options.a(plotOptions);

                as exporting = new as();
                exporting.a(false);
                options.a(exporting);

                ab credits = new ab();
                credits.a(false);
                options.a(credits);

                // Colors are added in slice order so they line up with the data points. A correct
                // response takes a fixed color and does not advance cptColor. The other responses
                // take the next of five colors, starting again after the fifth.
                ArrayList<String> colorList = new ArrayList<>();

                da dataSeries = new da();
                dataSeries.a(new ArrayList());
                dataSeries.b().clear();

                // Counts palette positions from 1 to 5 and advances only on wrong responses.
                int cptColor = 1;

                for (Map.Entry<String, ResponseObject> entry : aResponses.entrySet()) {
                    ResponseObject curresponse = entry.getValue();

                    // One map per response, built in the same pass that picks its colour, so the
                    // nth map pairs with the nth entry of colorList; name comes from sTitle and
                    // the slice value from iPC.
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("name", curresponse.sTitle);
                    data.put("y", curresponse.iPC);

                    if(curresponse.bIsTrue){
                        data.put("sliced", true);
                        data.put("selected", true);
                        colorList.add("#FC5454");
                    }else{
                        if(cptColor == 1){
                            colorList.add("#434348");
                        }else if(cptColor == 2){
                            colorList.add("#7CB5EC");
                        }else if(cptColor == 3){
                            colorList.add("#F7A35C");
                        }else if(cptColor == 4){
                            colorList.add("#90ED7D");
                        }else if(cptColor == 5){
                            colorList.add("#C42525");
                        }
                        // Cycles 1→2→3→4→5→1. Example: responses in the order wrong, correct,
                        // wrong get the first palette colour, the fixed colour, then the second
                        // palette colour.
                        cptColor = cptColor % 5 + 1;
                    }
                    dataSeries.b().add(data);
                }
                // Colors
                options.b(colorList);

                // Datas
                options.a(new ArrayList<da>());
                options.a().clear();

                ch pie = new ch();
                pie.a("pie");
                pie.a(dataSeries.b());

                pie.a((Boolean)true);
                pie.b(null);

                ag dataLabels = new ag();
                dataLabels.a(true);
                dataLabels.a(white);
                dataLabels.a("<b>{point.name}</b>:<br>{point.percentage:.1f}");
                dataLabels.a(Integer.valueOf(5));

                pie.a(dataLabels);

                options.a(new ArrayList<da>(Collections.singletonList(dataSeries)));

                // Options are rebuilt and set on every bind, so a reused holder's chart shows this
                // question's slices and not the previous one's.
                holder.pieChart.setOptions(options);
                holder.pieChart.setVisibility(View.VISIBLE);

                holder.pieChart.b();

                holder.ratingLayout.setVisibility(View.GONE);
                holder.pieLayout.setVisibility(View.VISIBLE);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int listPosition) {
            // The cast holds because createReportHolder is the only place holders are created.
            bindReportHolder((ReportViewHolder)holder, listPosition);
        }

        // Return the size of your dataSet (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The count comes from visibleList, the list bindReportHolder indexes, so positions
            // stay in range of the items being drawn.
            return this.visibleList.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    if (charSequence.toString().isEmpty()) {
                        visibleList = fullList;
                    } else {
                        visibleList = new ArrayList<>(fullList);
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = visibleList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    visibleList = (ArrayList<QuestionObject>) filterResults.values;
                    Collections.sort(visibleList, (o1, o2) -> (int) o1.order - (int) o2.order);
                    notifyDataSetChanged();
                }
            };
        }
    }


    /**
     * Collects every question of every graph in the reply's entry object, gives each an order
     * number and passes the list to setQuestions. The activity title is set from the reply first.
     * A null oEntry leaves the current list as it was, but the loading view is still hidden.
     */
    private void buildQuestions(ResultHolder result) {
        MainObject mainObject = result.getMainObject();

        // onResponse has already dropped a reply for a fragment that left its activity.
        Objects.requireNonNull(getActivity()).setTitle(mainObject.sTitle);

        DisplayObject seanceEntry = mainObject.oEntry;
        if (seanceEntry != null) {
            Map<String, GraphObject> graphs = seanceEntry.aGraph;

            List<QuestionObject> questions_list = new ArrayList<>();

            for (Map.Entry<String, GraphObject> oGraphEntry : graphs.entrySet()) {
                GraphObject oGraph = oGraphEntry.getValue();

                // The counters restart for each graph. Example: a graph with two text questions
                // and one rating gives them 100, 101 and 200, and the next graph starts again at
                // 100 and 200.
                long orderTxt = 100;
                long orderRating = 200;
                boolean titleGraphUsed = false;

                // Questions
                Map<String, QuestionObject> aQuestions = oGraph.aQuestions;
                for (Map.Entry<String, QuestionObject> oQuestionEntry : aQuestions.entrySet()) {
                    QuestionObject oQuestion = oQuestionEntry.getValue();

                    // Only the first question met in each graph's map carries the graph title, so
                    // only that card shows the big title.
                    if (!titleGraphUsed) {
                        oQuestion.title_graph = oGraph.sTitle;
                        titleGraphUsed = true;
                    }

                    if (oQuestion.bIsRating) {
                        oQuestion.order = orderRating;
                        orderRating += 1;
                    } else {
                        oQuestion.order = orderTxt;
                        orderTxt += 1;
                    }
                    questions_list.add(oQuestion);
                }
            }
            setQuestions(questions_list);
        }
        AppUtils.hideLoading(this.context, this.activity, rootView, true);
    }

    /**
     * Receives the load callback's flag; hiding the loading view here ends the spinner started by
     * fetchReport even when onResponse has not run.
     */
    private void onLoadComplete(Boolean success) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        AppUtils.hideLoading(this.context, this.activity, rootView, true);
        // A false success logs the load-failure message. The loading call above runs either way.
        if (!success) {
            AppUtils.log(this.context, 1,
                    getString(R.string.custom_onGetFolderListFailed), true);
        }
    }

    private void fetchReport() {
        // Marks the request as an initial load so onResponse passes the failure message to
        // checkResponse.
        this.loadState = 0;
        try {
            // The loading view is shown before any step that can throw, so the catch block below
            // can always hide it again.
            AppUtils.showLoading(this.context,this.activity, rootView, "");
            JSONObject body = AppUtils.createParams(this.context);
            if (this.params != null) {
                JSONObject q = new JSONObject();
                // Empty strings and a zero ref_id are left out of "q", so only filled-in filters
                // are sent. Example: ref_table "" and ref_id 5 give q = {"ref_id":5}. A null
                // string field would throw here and land in the catch block.
                if (!this.params.parent_id.equals("")) {
                    q.put("parent_id", this.params.parent_id);
                }
                if (!this.params.ref_table.equals("")) {
                    q.put("ref_table", this.params.ref_table);
                }
                if (!this.params.type.equals("")) {
                    q.put("type", this.params.type);
                }
                if (this.params.ref_id != 0) {
                    q.put("ref_id", this.params.ref_id);
                }
                body.put("q", q);
            }
            JSONObject headers = AppUtils.createHeaders(this.context);

            // Build URL
            String url = ApiRequests.buildUrl("get/" + this.tableName,
                    this.reportId);

            // "doCallGetReport" is the string onResponse compares with the result text before
            // building questions. Fresh callback objects are created for each request.
            AppUtils.sendRequest(this.context, this.activity, "doCallGetReport", null,
                    url, body, headers, Request.Priority.HIGH, "ReportFragment",
                    new ReportResponseCallback(), new ReportLoadCallback());
        } catch (Exception e) {
            // Any exception while building the body, headers or URL is logged, and the loading
            // view is hidden; in that case no request is sent.
            AppUtils.log(this.context, 4,
                    "ReportFragment - Error in doCallGetReport() : " + e.getMessage(), false);
            AppUtils.hideLoading(this.context, this.activity, rootView, true);
        }
    }

    /**
     * Entry point for the response callback.
     */
    public void onResponse(ResultHolder result) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        String errorMessage = "";
        // loadState 0 means an initial load, which passes the failure message to checkResponse.
        if (this.loadState == 0) {
            errorMessage = getString(R.string.custom_onGetFolderListFailed);
        }
        // The message is empty for a reload, so checkResponse then gets no failure text to show.
        boolean success = AppUtils.checkResponse(
                this.context, this.activity, this.rootView, result, errorMessage);
        if (!success) {
            if (this.loadState == 0) {
                // Passing true keeps onLoadComplete from logging its own failure message on top of
                // the one given to checkResponse.
                this.onLoadComplete(true);
            }
            return;
        }
        // Applying main object
        ApiRequests.processMainObject(result.getMainObject(), this.context, false);

        // Comparing from the constant side keeps a null result text from throwing; a null text
        // just skips buildQuestions.
        if ("doCallGetReport".equals(result.getText())) {
            this.buildQuestions(result);
        }
    }
}
