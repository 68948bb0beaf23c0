/*
 * Exercises the server detail screen and the screens reached from it against the local backend:
 * the detail table, writing the server into the game's external server list, starting the game,
 * adding and removing a favourite, voting and posting a review. Tests open their server from the
 * main list, and openDetail keeps the main activity in a field for later steps. installGame
 * prepares what the game buttons need: the storage permission, an installed game package with a
 * launcher activity, and a server list file seeded with one entry.
 */
package com.melvaro.minecraftpe.minecraftpeservers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.io.FavouriteServers;
import com.melvaro.minecraftpe.minecraftpeservers.servers.MinecraftUtil;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ReviewsActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerDetailActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.WriteReviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

public class ServerDetailTest extends AppTestBase {

    private static final String GAME = "com.mojang.minecraftpe";

    private MainActivity main;

    private ServerDetailActivity openDetail(String title) {
        main = startMain().get();
        click(row(serverList(), title));
        return started(main, ServerDetailActivity.class).get();
    }

    /** Grants storage and installs the game with a launcher activity. */
    private static File installGame() throws Exception {
        // The launcher ResolveInfo is registered only for the main/launcher intent restricted to
        // the game package, so a lookup of that exact form finds the game's launch activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), launcher);
        // The list path is a private static constant, read by reflection with get(null); its
        // parent directories are created so the file exists before the app reads it.
        Field path = MinecraftUtil.class.getDeclaredField("MINECRAFT_EXTERNAL_SERVERS_FILE");
        path.setAccessible(true);
        File list = new File((String) path.get(null));
        list.getParentFile().mkdirs();
        // One existing entry lets the tests check that an add keeps earlier lines, placed after
        // the new one.
        Files.write(list.toPath(), Arrays.asList("1:Old:old.test:19132"));
        return list;
    }

    @Test
    public void detailTableShowsTheServer() {
        ServerDetailActivity detail = openDetail("Creative Corner");
        assertEquals("Creative Corner", ((TextView) detail.findViewById(R.id.serverDetailTitle)).getText().toString());
        // The heading shows the number of reviews the backend holds for this server.
        assertEquals("User reviews (1)", ((TextView) detail.findViewById(R.id.openUserReviews)).getText().toString());
        ListView table = detail.findViewById(R.id.serverDetailList);
        // Each pair is a key and value the table must show in this row order; the count check
        // first rules out extra rows.
        String[][] expected = {{"IP", "creative.corner.test"}, {"Port", "19133"}, {"Votes", "640"}, {"Players online", "35"},
                {"Slots", "100"}, {"Version", "0.15.10"}, {"Description", "Build anything on huge plots."}};
        assertEquals(expected.length, table.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = table.getAdapter().getView(i, null, table);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.serverDetailKey)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.serverDetailValue)).getText().toString());
        }
    }

    @Test
    public void addToMinecraftNeedsTheGameThenWritesItsServerListOnce() throws Exception {
        ServerDetailActivity detail = openDetail("Sky Wars Arena");
        // With the permission granted but no game installed, the toast reports the missing game.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail.findViewById(R.id.addToMinecraft));
        waitForToast("You don't have Minecraft Pocket Edition installed.");

        File list = installGame();
        // The button is clicked twice; the expected file holds the new server first, the seeded
        // entry after it, and no second copy of the new line.
        click(detail.findViewById(R.id.addToMinecraft));
        click(detail.findViewById(R.id.addToMinecraft));
        // The second add finds its ip:port already in the list and keeps it once.
        assertEquals(Arrays.asList("3:Sky Wars Arena:skywars.arena.test:19134", "2:Old:old.test:19132"), Files.readAllLines(list.toPath()));
    }

    @Test
    public void openInMinecraftAddsTheServerAndStartsTheGame() throws Exception {
        ServerDetailActivity detail = openDetail("Prison Break");
        File list = installGame();
        click(detail.findViewById(R.id.openInMinecraft));
        // peekNextStartedActivity leaves the intent queued, so the poll can look again until the
        // launch intent for the game package appears.
        waitFor("the game's start", () -> {
            Intent next = shadowOf(detail).peekNextStartedActivity();
            return next != null && GAME.equals(next.getComponent().getPackageName());
        });
        assertEquals("2:Prison Break:prison.break.test:19132", Files.readAllLines(list.toPath()).get(0));
        // The flag must be back to false once the game has been started.
        assertFalse(ServerDetailActivity.launchMinecraftAfter);
    }

    @Test
    public void favouriteAddedOnADetailIsListedAndItsRemoveButtonTakesItOut() {
        ActivityController<MainActivity> controller = startMain();
        main = controller.get();
        // Page 1 is the favourites page; draining the looper lets it draw before the empty label
        // is checked.
        MainActivity.viewPager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView none = main.findViewById(R.id.noFavouritesLabel);
        assertEquals(View.VISIBLE, none.getVisibility());

        MainActivity.viewPager.setCurrentItem(0);
        click(row(serverList(), "Hunger Island"));
        // The main activity is paused and stopped while the detail screen is in front and
        // restarted afterwards, so the favourites page is rebuilt from the shared favourites list.
        controller.pause().stop();
        ActivityController<ServerDetailActivity> detail = started(main, ServerDetailActivity.class);
        View add = detail.get().findViewById(R.id.add_to_fav_button);
        click(add);
        assertFalse(add.isEnabled());
        detail.pause().stop().destroy();
        controller.restart().start().resume();

        MainActivity.viewPager.setCurrentItem(1);
        RecyclerView favourites = main.findViewById(R.id.favouriteServersList);
        waitFor("the favourite", () -> titles(favourites).equals(Arrays.asList("Hunger Island")));
        assertEquals(View.INVISIBLE, none.getVisibility());

        // Removing the only row empties the list, shows the empty label again and leaves the
        // shared favourites list empty.
        click(laidOut(favourites).getChildAt(0).findViewById(R.id.remove_from_favs_button));
        assertEquals(0, titles(favourites).size());
        assertEquals(View.VISIBLE, none.getVisibility());
        assertTrue(FavouriteServers.instance.favouriteServers.isEmpty());
    }

    @Test
    public void voteCountsOnceADayAndTheSecondShowsTheBackendsError() {
        ActivityController<MainActivity> controller = startMain();
        main = controller.get();
        // The same server is voted for twice under the same name: the first toast confirms the
        // vote, the second shows the backend's once-a-day error.
        for (String toast : new String[]{"Your vote has been registered!", "You can only vote for a server once a day."}) {
            click(row(serverList(), "Factions Empire").findViewById(R.id.server_cell_vote));
            // The vote dialog is the latest one shown, and the name is typed into it before the
            // positive button sends the vote.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.vote_username)).setText("alex");
            click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            waitForToast(toast);
        }
        // Searching with the empty field reloads the list so the row shows the count the backend
        // now holds, 151.
        click(main.findViewById(R.id.searchButton));
        waitFor("the counted vote", () -> ((TextView) row(serverList(), "Factions Empire").findViewById(R.id.server_cell_votes))
                .getText().toString().equals("Votes: 151"));

        // Turning the device with the vote dialog open recreates the activity, and the dialog closes.
        click(row(serverList(), "Factions Empire").findViewById(R.id.server_cell_vote));
        // recreate rebuilds the activity as a rotation does; after the looper drains, no fragment
        // tagged "voted_load" may remain.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("voted_load"));
    }

    @Test
    public void reviewsAreListedAndANewOneIsAddedAfterTheFormsChecks() {
        ServerDetailActivity detail = openDetail("Lifeboat Survival");
        click(detail.findViewById(R.id.openUserReviews));
        ReviewsActivity reviews = started(detail, ReviewsActivity.class).get();
        waitFor("reviews", () -> reviews.listView.getAdapter().getItemCount() == 2);
        View first = laidOut(reviews.listView).getChildAt(0);
        assertEquals("Great server", ((TextView) first.findViewById(R.id.reviewRowTitle)).getText().toString());
        assertEquals("Alex", ((TextView) first.findViewById(R.id.reviewRowPoster)).getText().toString());
        // Only the year is checked, so the assertion does not depend on the date format.
        assertTrue(((TextView) first.findViewById(R.id.reviewRowDate)).getText().toString().contains("2017"));

        click(reviews.findViewById(R.id.addReviewButton));
        WriteReviewActivity write = started(reviews, WriteReviewActivity.class).get();
        // Only a two-letter title is typed, so all three checks fail together and their messages
        // arrive in one toast, each ending with a newline.
        type(write, R.id.reviewTitleField, "ok");
        click(write.findViewById(R.id.sendReviewButton));
        waitForToast("Please enter your name.\nPlease enter a title of at least 3 characters.\nPlease enter a review of at least 10 characters.\n");

        // The name holds an ampersand, which the last assertion checks after it is sent and read
        // back.
        type(write, R.id.reviewNameField, "Kim & Co");
        type(write, R.id.reviewTitleField, "Loved it");
        type(write, R.id.reviewTextField, "Great builds, kind people.");
        click(write.findViewById(R.id.sendReviewButton));
        waitForToast("Your review has been added!");
        assertTrue(write.isFinishing());
        // The open list and the static current server's comment count both reach 3 without a
        // reload.
        assertEquals(3, reviews.listView.getAdapter().getItemCount());
        assertEquals(3, ReviewsActivity.currentServer.getCommentCount());

        click(detail.findViewById(R.id.openUserReviews));
        ReviewsActivity again = started(detail, ReviewsActivity.class).get();
        // A new reviews screen loads from the backend, where the added review is the third row.
        waitFor("the stored review", () -> again.listView.getAdapter().getItemCount() == 3);
        assertEquals("Kim & Co", ((TextView) laidOut(again.listView).getChildAt(2).findViewById(R.id.reviewRowPoster)).getText().toString());
    }
}
