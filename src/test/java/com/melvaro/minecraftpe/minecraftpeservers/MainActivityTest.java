package com.melvaro.minecraftpe.minecraftpeservers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.melvaro.minecraftpe.minecraftpeservers.io.FavouriteServers;
import com.melvaro.minecraftpe.minecraftpeservers.services.BackgroundListener;
import com.melvaro.minecraftpe.minecraftpeservers.util.iab.IabHelper;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

public class MainActivityTest extends AppTestBase {

    /**
     * Returns null when no fragment carries the tag, which tests use to assert that a dialog did
     * not open; a fragment of another type fails the cast.
     */
    private static DialogFragment dialog(MainActivity main, String tag) {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The fragment's dialog exists only once it has been shown, so this works only on a dialog
     * that is already up.
     */
    private static void press(DialogFragment dialog, int button) {
        click(((AlertDialog) dialog.getDialog()).getButton(button));
    }

    @Test
    public void startShowsTheServerListFirstAndEachPageIsReachedFromItsButton() {
        MainActivity main = startMain().get();
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
        // The arrays pair by index: clicking Favourites, Manage, FAQ and Servers in turn moves to
        // pages 1, 2, 3 and then wraps to 0, as (i + 1) % 4 gives, and each page must then hold
        // its own view.
        int[] buttons = {R.id.tabFavourites, R.id.tabManage, R.id.tabFAQ, R.id.tabServers};
        int[] views = {R.id.noFavouritesLabel, R.id.usernameLoginField, R.id.faqList, R.id.serversListView};
        for (int i = 0; i < buttons.length; i++) {
            click(main.findViewById(buttons[i]));
            assertEquals((i + 1) % 4, MainActivity.viewPager.getCurrentItem());
            assertNotNull(main.findViewById(views[i]));
        }
    }

    @Test
    public void startRegistersTheDeviceOncePerVersionAndStartsTheBackgroundListener() throws Exception {
        MainActivity main = startMain().get();
        int version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionCode;
        // Polls until the default preference under key "1" holds the installed version code.
        waitFor("registration", () -> PreferenceManager.getDefaultSharedPreferences(main).getInt("1", -1) == version);
        assertEquals(BackgroundListener.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // A second start with the same version code must not register again; the pause gives any
        // extra request time to reach the backend before the count of one is checked.
        startMain();
        Thread.sleep(300);
        assertEquals(1, backend.registeredDevices().size());
        assertTrue(backend.registeredDevices().get(0).contains("Android"));
    }

    @Test
    public void platformMessageOtherThanAllGoodOpensAnInfoDialog() throws Exception {
        MainActivity main = startMain().get();
        // The first start uses the unchanged seed; sleeping and then draining the main looper lets
        // any reply post its dialog before the absence check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(main, "info_platform"));

        // The seed is copied into a new temp directory with only "message" changed, and a backend
        // serving that directory replaces the running one; "serverlist.api" is set to its port
        // before the next start.
        File data = Files.createTempDirectory("backend").toFile();
        data.deleteOnExit();
        new File(data, "seed.json").deleteOnExit();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/backend/seed.json").toPath())));
        Files.write(new File(data, "seed.json").toPath(), seed.put("message", "Please update the app.").toString().getBytes());
        backend.stop();
        backend = new BackendServer("127.0.0.1", 0, data);
        System.setProperty("serverlist.api", "http://127.0.0.1:" + backend.port());
        MainActivity second = startMain().get();
        // The fragment is added before its dialog is created, so both are awaited before the
        // message view is read.
        waitFor("info dialog", () -> dialog(second, "info_platform") != null);
        waitFor("dialog shown", () -> dialog(second, "info_platform").getDialog() != null);
        TextView message = dialog(second, "info_platform").getDialog().findViewById(android.R.id.message);
        assertEquals("Please update the app.", message.getText().toString());
    }

    @Test
    public void favouritesAndAPaidPurchaseWrittenInOneStartAreReadBackInTheNext() {
        MainActivity main = startMain().get();
        click(row(serverList(), "Prison Break"));
        ServerDetailActivity detail = started(main, ServerDetailActivity.class).get();
        click(detail.findViewById(R.id.add_to_fav_button));

        // With the purchase answered as paid, the dialog's positive button removes the ads and the
        // button leaves the screen.
        IabHelper.answerPaidForTest(true);
        click(main.findViewById(R.id.removeAdsButton));
        press(dialog(main, "remove_ads_dialog"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(MainActivity.adsRemoved);
        assertNull(main.findViewById(R.id.removeAdsButton));

        // A new start of the app: what it holds in memory is gone.
        MainActivity.adsRemoved = false;
        // Preferences and files are kept, so the next start has to restore both the flag and the
        // favourite from storage.
        FavouriteServers.instance.favouriteServers.clear();
        MainActivity next = startMain().get();
        assertTrue(MainActivity.adsRemoved);
        // 6 is the value stored for the favourite added on the Prison Break detail screen above.
        assertEquals(6, (int) FavouriteServers.instance.favouriteServers.get(0));
        assertNull(next.findViewById(R.id.removeAdsButton));
    }

    @Test
    public void removeAdsAnswersUnpaidAndRestoreFindsNothing() {
        MainActivity main = startMain().get();
        // With no paid answer set, the positive button leaves ads and button in place; the
        // negative button asks for a restore, which only shows a toast.
        click(main.findViewById(R.id.removeAdsButton));
        press(dialog(main, "remove_ads_dialog"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(MainActivity.adsRemoved);
        assertNotNull(main.findViewById(R.id.removeAdsButton));

        click(main.findViewById(R.id.removeAdsButton));
        press(dialog(main, "remove_ads_dialog"), AlertDialog.BUTTON_NEGATIVE);
        waitForToast("Nothing to restore");
        assertFalse(MainActivity.adsRemoved);
    }

    @Test
    public void surveyComesOnLaterStartsUntilDeclinedAndRatingOnTheThird() {
        // The starts share stored state: the first shows no survey, the second offers it and
        // counts the decline, the third brings the pre-rate and rate dialogs, and the fourth shows
        // no survey.
        assertNull(dialog(startMain().get(), "survey"));

        MainActivity second = startMain().get();
        press(dialog(second, "survey"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, MainActivity.surveyDeclines);

        MainActivity third = startMain().get();
        press(dialog(third, "pre_rate"), AlertDialog.BUTTON_POSITIVE);
        press(dialog(third, "rate"), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + third.getPackageName(), store.getDataString());

        assertNull(dialog(startMain().get(), "survey"));
    }

    @Test
    public void faqPageListsTheQuestionsAndATapShowsItsAnswer() {
        MainActivity main = startMain().get();
        MainActivity.viewPager.setCurrentItem(3);
        ListView faqs = main.findViewById(R.id.faqList);
        waitFor("FAQs", () -> faqs.getAdapter().getCount() == 3);
        assertEquals("How often can I vote?", faqs.getAdapter().getItem(2));

        faqs.performItemClick(null, 2, 2);
        waitFor("FAQ dialog", () -> dialog(main, "faq_dialog") != null && dialog(main, "faq_dialog").getDialog() != null);
        TextView answer = dialog(main, "faq_dialog").getDialog().findViewById(R.id.textmsg);
        assertEquals("Once a day for each server.", answer.getText().toString());
    }

    @Test
    public void backgroundListenerNotifiesEachServerNotificationOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // first_boot is set to 0 before the service is started twice, with start ids 0 and 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("first_boot", 0).commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int start = 0; start < 2; start++) {
            ServiceController<BackgroundListener> service = Robolectric.buildService(BackgroundListener.class).create().startCommand(0, start);
            // Each run waits for a notification and then sleeps so a duplicate would have time to
            // appear; after both runs the count must still be one.
            waitFor("notification", () -> shadowOf(notifications).size() == 1);
            Thread.sleep(300);
            service.destroy();
        }
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("New servers", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void startRecordsItsTimeAndADayWithoutAStartBringsTheReminder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        startMain();
        assertTrue(app.getSharedPreferences("last_boot", 0).getLong("last_boot", 0) >= before);

        // Moving last_boot back 25 hours (25 × 3,600,000 = 90,000,000 ms) puts it more than a day
        // in the past, so the next service start posts the reminder.
        app.getSharedPreferences("last_boot", 0).edit().putLong("last_boot", before - 25 * 3600000L).commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<BackgroundListener> service = Robolectric.buildService(BackgroundListener.class).create().startCommand(0, 0);
        waitFor("reminder", () -> shadowOf(notifications).size() == 1);
        service.destroy();
        assertEquals("Minecraft PE Servers", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }
}
