/*
 * Shows the server browser screen: a scrolling list of servers that is loaded a page at a time,
 * can be reordered by votes, players or version, and can be searched by name. Each change of order
 * or search resets the same shared state (the page counter, the loaded-server count, the adapter
 * and ServerManager's list), shows the loading spinner and requests page 0. Scrolling near the end
 * requests the next page. onServersLoaded appends each page on the UI thread, placing native ad
 * rows between servers, or queues the page while an interstitial is showing. The adapter's data is
 * kept in a static field across pauses, so a recreated view can reuse it without a request.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melvaro.minecraftpe.minecraftpeservers.AnalyticsTrackers;
import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.constants.AppConstants;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServerNativeAd;
import com.melvaro.minecraftpe.minecraftpeservers.servers.ServerManager;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.util.Keyboard;
import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;
import com.melvaro.minecraftpe.minecraftpeservers.view.RemoveAdsDialog;
import com.melvaro.minecraftpe.minecraftpeservers.view.SegmentedControl;
import com.melvaro.minecraftpe.minecraftpeservers.view.SegmentedControlButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public final class ServerListFragment extends Fragment {
    /**
     * Set in onCreateView to the fragment whose view was last created.
     */
    public static ServerListFragment instance = null;

    public static long lastInterstitial = 0;
    /**
     * Running count of servers added to the list, across pages. It picks the native ad slots in
     * onServersLoaded and is reset to 0 with each new order or search.
     */
    public static int countServersLoaded = 0;

    /**
     * Holds servers that arrive while an interstitial is alive, instead of adding them to the
     * list.
     */
    public static ArrayList<PocketServer> queuedServersLoaded = new ArrayList<>();

    /**
     * Ad rows that were added before a native ad was ready, so they still have no ad.
     */
    public static Stack<PocketServerNativeAd> serversWaitingForNativeAd = new Stack<>();

    /**
     * Page requested next: it is raised by one in onServersLoaded and set back to 0 on each new
     * order or search.
     */
    public int currentPage = 0;
    /**
     * Order key sent with every request; a name search also travels here as "name?thename=...".
     */
    public String currentFilter = "votes";
    /**
     * Stops the scroll listener from asking for a page while one is pending; it is set on scroll
     * and cleared once a page's rows are added.
     */
    public boolean isLoading = false;

    private String currentSearch = null;

    private MyAdapter listAdapter;
    private LinearLayoutManager mLayoutManager;
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    public RecyclerView listView;
    public Button backToTopButton;
    public Button removeAdsButton;
    private EditText searchField;
    private SegmentedControl segmentedControl;
    private int lastClearLocation = 0;
    public LoadingDialog spinner = new LoadingDialog();

    /**
     * Emptied on each change of order or search.
     */
    private HashMap<Integer, Object> rows = new HashMap<>();

    public static ArrayList<PocketServer> cachedData;

    @Override
    public void onPause() {
        super.onPause();
        // The adapter's list is kept so that onCreateView can show it again without a new request.
        cachedData = listAdapter.mDataset;
    }

    @Override
    public void onResume() {
        super.onResume();

        // -1 means no single server was asked for; otherwise the list is emptied and only that
        // server is fetched.
        if (MainActivity.search_specific != -1) {
            listAdapter.clear();
            HttpHelper.getSpecificServer(this, MainActivity.search_specific);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * If ads have been removed, widens the search field to the full row and detaches the button. A
     * second call finds the button already detached: getParent() returns null, removeView throws a
     * NullPointerException, and the catch just prints it.
     */
    public void removeAdsButton() {

        try {
            if (MainActivity.adsRemoved) {
                ((RelativeLayout.LayoutParams) this.searchField.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                // Passing the params back makes the view apply the new width.
                this.searchField.setLayoutParams(this.searchField.getLayoutParams());
                ((ViewManager) this.removeAdsButton.getParent()).removeView(this.removeAdsButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MainActivity.disableAdvertisements(getActivity());

        final View view = inflater.inflate(R.layout.server_list_fragment, container, false);

        ServerListFragment.instance = this;

        Keyboard.keyboardDismiss(view.findViewById(R.id.login_activity_view4), getActivity());
        Keyboard.keyboardDismiss(view, getActivity());


        removeAdsButton = view.findViewById(R.id.removeAdsButton);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When Google Play services don't report SUCCESS, the button is removed the
                    // same way as in removeAdsButton and no dialog opens.
                    if(!(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainActivity.instance) == ConnectionResult.SUCCESS)) {

                        ((RelativeLayout.LayoutParams) ServerListFragment.this.searchField.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        ServerListFragment.this.searchField.setLayoutParams(ServerListFragment.this.searchField.getLayoutParams());
                        ((ViewManager) ServerListFragment.this.removeAdsButton.getParent()).removeView(ServerListFragment.this.removeAdsButton);

                        return;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Any dialog still under this tag is removed first, so only one stays open.
                FragmentUtil.removeFrag(getActivity(), "remove_ads_dialog");
                new RemoveAdsDialog().show(getFragmentManager(), "remove_ads_dialog");
            }
        });

        searchField = view.findViewById(R.id.searchServersField);

        removeAdsButton();

        listView = view.findViewById(R.id.serversListView);

        segmentedControl = view.findViewById(R.id.orderBySegment);
        backToTopButton = view.findViewById(R.id.backToTop);
        backToTopButton.setVisibility(View.INVISIBLE);

        listAdapter = new MyAdapter(R.layout.server_list_row);

        listView.setAdapter(listAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(mLayoutManager);

        // Puts 25 pixels of space around rows; see SpacesItemDecoration.
        listView.addItemDecoration(new SpacesItemDecoration(25));

        if (searchField != null) {
            searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard is hidden whenever the search field loses focus.
                    if(!hasFocus) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    }
                }
            });
        }

        if (MainActivity.search_specific != -1) {
            listAdapter.clear();
        }

        // Only one of three starts runs. With cached data and no single-server request, the cached
        // list is reused and nothing is fetched. Otherwise a request is made only when the pager
        // shows tab 0: either the one server, or page currentPage of the current order.
        if (cachedData != null && MainActivity.search_specific == -1) {
            this.listAdapter.mDataset = cachedData;
            this.listAdapter.notifyDataSetChanged();
        } else if (MainActivity.viewPager.getCurrentItem() == 0) {
            // Any dialog still under this tag is removed first, so two spinners never stack. The
            // spinner is shown before the request, so a quick reply still finds it to dismiss.
            FragmentUtil.removeFrag(getActivity(), "serv_list_load");
            spinner.show(getActivity().getFragmentManager(), "serv_list_load");
            if (MainActivity.search_specific != -1) {
                HttpHelper.getSpecificServer(this, MainActivity.search_specific);
                // Reset here so that a later view creation doesn't fetch the same server again.
                MainActivity.search_specific = -1;
            } else {
                HttpHelper.getServers(ServerListFragment.this, currentPage, currentFilter, currentSearch);
            }
        }

        final SegmentedControlButton segmentPlayers =
                view.findViewById(R.id.orderBySegmentPlayers);

        segmentPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selects the "votes" order. The check compares references. currentFilter only
                // ever holds these literals or a search string built at run time, so a repeat tap
                // on the order already chosen does nothing. The reset clears every piece of paging
                // state before page 0 is asked for, so rows from the old order don't mix with the
                // new one.
                if (currentFilter != "votes") {
                    rows.clear();
                    currentPage = 0;
                    currentFilter = "votes";
                    countServersLoaded = 0;
                    listAdapter.clear();
                    ServerManager.instance.getPocketServers().clear();
                    FragmentUtil.removeFrag(getActivity(), "serv_list_load");
                    spinner.show(getActivity().getFragmentManager(), "serv_list_load");
                    HttpHelper.getServers(ServerListFragment.this,
                            currentPage, currentFilter, currentSearch);

                    AppConstants.showAppodealAd(Appodeal.BANNER_BOTTOM, getActivity());

                }

            }
        });

        SegmentedControlButton segmentVotes =
                view.findViewById(R.id.orderBySegmentVotes);

        segmentVotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selects the "players" order, with the same reset.
                if (currentFilter != "players") {
                    rows.clear();
                    currentPage = 0;
                    currentFilter = "players";
                    countServersLoaded = 0;
                    listAdapter.clear();
                    ServerManager.instance.getPocketServers().clear();
                    FragmentUtil.removeFrag(getActivity(), "serv_list_load");
                    spinner.show(getActivity().getFragmentManager(), "serv_list_load");
                    HttpHelper.getServers(ServerListFragment.this,
                            currentPage, currentFilter, currentSearch);

                    AppConstants.showAppodealAd(Appodeal.BANNER_BOTTOM, getActivity());

                }
            }
        });

        SegmentedControlButton segmentVersion =
                view.findViewById(R.id.orderBySegmentVersion);

        segmentVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selects the "version" order, with the same reset as above.
                if (currentFilter != "version") {
                    rows.clear();
                    currentPage = 0;
                    currentFilter = "version";
                    countServersLoaded = 0;
                    listAdapter.clear();
                    ServerManager.instance.getPocketServers().clear();
                    FragmentUtil.removeFrag(getActivity(), "serv_list_load");
                    spinner.show(getActivity().getFragmentManager(), "serv_list_load");
                    HttpHelper.getServers(ServerListFragment.this, currentPage, currentFilter, currentSearch);

                    AppConstants.showAppodealAd(Appodeal.BANNER_BOTTOM, getActivity());

                }
            }
        });

        Button buttonSearch =
                view.findViewById(R.id.searchButton);

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search =
                        ServerListFragment.this.searchField.getText().toString();

                // Empty text counts as no search.
                if (search == "" || search.equals("")) {
                    search = null;
                }

                rows.clear();

                currentSearch = null;

                if (search != null) {
                    // The search text travels URL-encoded inside the filter string. currentSearch
                    // is always null here.
                    currentFilter =
                            "name?thename=" + Uri.encode(search);
                } else {
                    // Searching with an empty field goes back to the votes order.
                    currentFilter = "votes";
                }

                currentPage = 0;
                countServersLoaded = 0;
                listAdapter.clear();
                ServerManager.instance.getPocketServers().clear();
                FragmentUtil.removeFrag(getActivity(), "serv_list_load");
                spinner.show(getActivity().getFragmentManager(), "serv_list_load");
                HttpHelper.getServers(ServerListFragment.this, currentPage, currentFilter, currentSearch);

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

                // Unlike the page load on scroll, the search asks shouldShowInterstitial before
                // showing an interstitial.
                if (AppConstants.shouldShowInterstitial(false)) {
                    AppConstants.showInterstitial(getActivity(), true);
                }
            }
        });

        backToTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button hides itself before the jump; it reappears on the next upward scroll.
                backToTopButton.setVisibility(View.INVISIBLE);
                listView.scrollToPosition(0);
            }
        });

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

                // Scrolling down hides the back-to-top button and may load more; scrolling up
                // shows it.
                if (dy > 0) {

                    ServerListFragment.this.backToTopButton.setVisibility(View.INVISIBLE);

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();


                    // Example: with 6 rows on screen, the first at position 14 and 20 in all, 6 +
                    // 14 >= 20 asks for the next page. isLoading then blocks more requests until
                    // onServersLoaded adds that page.
                    if ((visibleItemCount + pastVisiblesItems >= totalItemCount) && !isLoading) {


                        isLoading = true;

                        FragmentUtil.removeFrag(getActivity(), "serv_list_load");
                        spinner.show(getActivity().getFragmentManager(), "serv_list_load");
                        HttpHelper.getServers(ServerListFragment.this,
                                currentPage, currentFilter, currentSearch);

                        // An interstitial is requested on every page loaded by scrolling.
                        AppConstants.showInterstitial(getActivity(), true);

                    }

                } else if (dy < 0) {

                    ServerListFragment.this.backToTopButton.setVisibility(View.VISIBLE);

                }
            }
        });

        // Analytics errors are only printed, so they never stop the view from being created.
        try {
            Tracker tracker =
                    AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);

            tracker.setScreenName("Server List Fragment");

            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainActivity.orientation = MainActivity.getScreenOrientation(getActivity());

        AppConstants.showAppodealAd(Appodeal.BANNER_BOTTOM, getActivity());

        return view;
    }

    /**
     * Takes in a loaded page of servers. currentPage rises before anything else, so the next
     * request asks for the following page even when this one is only queued. While an interstitial
     * is alive, the servers go to queuedServersLoaded; this method then neither adds rows nor
     * clears isLoading or the spinner.
     */
    public final void onServersLoaded(final ArrayList<PocketServer> found) {
        this.currentPage++;
        if(AppConstants.interstitialIsAlive) {
            queuedServersLoaded.addAll(found);
        } else {

            // The list must be changed on the UI thread, so the rows are added through
            // runOnUiThread. getActivity() supplies the thread, so a fragment that has left its
            // activity drops the reply.
            if (getActivity() == null) {
                return;
            }
            // The list must be changed on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    for (PocketServer pe : found) {

                        ServerListFragment.countServersLoaded++;

                        // An ad row goes before the server whose running count is 5, and before
                        // each one where count + 5 is a multiple of 10. That gives 5, 15, 25 and
                        // so on. Because the count carries across pages, the slots continue over
                        // page breaks. When ads are removed, no ad rows are added.
                        if (!MainActivity.adsRemoved && (countServersLoaded == 5 || (countServersLoaded + 5) % 10 == 0)) {

                            NativeAd ad = AppConstants.getNativeAd();
                            // Placeholder row that carries the native ad; its constructor values
                            // are fixed.
                            PocketServerNativeAd nativeAd = new PocketServerNativeAd(1, "dummy", "dummy", 1, "dummy", 1, 1, "dummy", "dummy", 1, "dummy", 1);

                            // If no native ad is ready, the row is still added, and it is pushed
                            // onto the waiting stack with no ad.
                            if (ad != null) {
                                nativeAd.nativeAd = ad;
                            } else {
                                serversWaitingForNativeAd.push(nativeAd);
                            }


                            // The ad row is added before the server row, so it sits above that
                            // server.
                            listAdapter.add(nativeAd);
                        }

                        listAdapter.add(pe);

                    }

                    // Lets the next scroll to the end ask for another page.
                    isLoading = false;

                    if (spinner != null) {
                        // Any exception from dismiss is ignored, so the rows stay added.
                        try {
                            spinner.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }


    }

    /**
     * Spacing for list rows: every row gets the same space on the left, right and bottom.
     */
    public final class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * The 25 is always replaced by the constructor argument.
         */
        private int space = 25;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        /**
         * With a space of 25, the list starts 25 pixels down, each gap between rows is 25 pixels,
         * and each side has a 25-pixel margin.
         */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildPosition(view) == 0)
                outRect.top = space;
        }
    }
}
