/*
 * Gives each test a fresh backend and fresh app state, plus helpers that step the app forward.
 * Tests start MainActivity through startMain, act with type and click, and check with waitFor,
 * waitForToast, titles, row and started. click and waitFor idle the Robolectric main looper, so
 * work the app posts to it runs on the test thread. laidOut forces a tall layout before rows are
 * read, and stopBackend runs after each test so the next test gets a new server.
 */
package com.melvaro.minecraftpe.minecraftpeservers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.melvaro.minecraftpe.minecraftpeservers.constants.AppConstants;
import com.melvaro.minecraftpe.minecraftpeservers.servers.ServerManager;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Session;
import com.melvaro.minecraftpe.minecraftpeservers.util.iab.IabHelper;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.AddServerActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.PagerAdapter;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerDetailActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1 for each test, points the app at it and
 * puts back the app's static state, which outlives a test under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the server take any free port; port() then reports the one it took, which
        // goes into the base URL.
        backend = new BackendServer("127.0.0.1", 0, new File("stubs/server/backend"));
        String base = "http://127.0.0.1:" + backend.port();
        System.setProperty("serverlist.api", base);
        // API and banner requests share one base URL here.
        System.setProperty("serverlist.banners", base);

        // These statics would otherwise carry a previous test's loaded servers, ad queues, session
        // and page state into this one.
        ServerListFragment.cachedData = null;
        ServerListFragment.countServersLoaded = 0;
        ServerListFragment.queuedServersLoaded.clear();
        ServerListFragment.serversWaitingForNativeAd.clear();
        ServerListFragment.lastInterstitial = 0;
        ServerManager.instance.getPocketServers().clear();
        AppConstants.interstitialIsAlive = false;
        AppConstants.queuedNativeAdView.clear();
        MainActivity.surveyDeclines = 0;
        Session.currentSession = null;
        PagerAdapter.manageFragmentState = PagerAdapter.ManageFragmentState.LOGIN;
        ServerDetailActivity.launchMinecraftAfter = false;
        AddServerActivity.editing = null;
        IabHelper.answerPaidForTest(false);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected static ActivityController<MainActivity> startMain(Intent intent) {
        // setup takes the activity through create, start and resume to a visible state. The wait
        // then makes sure the first server page has arrived before the test acts.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor("the first page of servers", () -> serverList().getAdapter().getItemCount() > 0);
        return main;
    }

    protected static ActivityController<MainActivity> startMain() {
        return startMain(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs what the app posted to the main thread until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        Throwable last = null;
        // Polls for up to 10 seconds. Each pass idles the main looper, checks the condition, then
        // sleeps 20 ms, so a condition met on the third pass returns after about 40 ms of sleep.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception | AssertionError e) {
                last = e;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once with the timeout error.
                break;
            }
        }
        throw new AssertionError("timed out waiting for " + what, last);
    }

    protected static void waitForToast(String text) {
        // showedToast matches any toast shown so far in the test, not only the latest one.
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    protected static RecyclerView serverList() {
        return ServerListFragment.instance.listView;
    }

    /** Lays the list out tall, so that every row is bound. */
    protected static RecyclerView laidOut(RecyclerView list) {
        // Exact specs of 480 by 40000 px; measure has to come before layout for the rows to be
        // placed.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        return list;
    }

    /** The titles of the bound server rows, in order. */
    protected static List<String> titles(RecyclerView list) {
        laidOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.server_cell_title);
            // Children without that title view are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    protected static View row(RecyclerView list, String title) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView cell = list.getChildAt(i).findViewById(R.id.server_cell_title);
            if (cell != null && cell.getText().toString().equals(title)) {
                // The first row whose title matches exactly is returned.
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Builds the activity that the given one started last, checking its class. */
    protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call reads the next activity
        // started. The class check fails the test if the app opened something else.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        // Idling after the click runs whatever the click posted before the test goes on.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
