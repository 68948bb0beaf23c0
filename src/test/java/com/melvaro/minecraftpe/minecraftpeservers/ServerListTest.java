/*
 * Checks the main server list against the local backend: paging on scroll, the ordering segments,
 * search, opening on a given server, where native ad rows go, a reply that arrives after the
 * activity is gone, banners cached on disk and animated GIF banners. Rows are read through the
 * titles and row helpers, and server finds a loaded PocketServer by name in the ServerManager
 * singleton. Some steps call the list fragment or the adapter directly to feed rows without a
 * request.
 */
package com.melvaro.minecraftpe.minecraftpeservers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServerNativeAd;
import com.melvaro.minecraftpe.minecraftpeservers.servers.ServerManager;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MyAdapter;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerDetailActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerListTest extends AppTestBase {

    @Test
    public void listLoadsPageZeroThenPageOneOnScrollingToItsEnd() {
        startMain();
        // The first start loads page zero, ten servers in the default order.
        assertEquals(Arrays.asList("Lifeboat Survival", "Mineplex PE", "Creative Corner", "Hunger Island", "Sky Wars Arena",
                "Prison Break", "Parkour Paradise", "Kitpvp Legends", "Cops & Robbers", "Factions Empire"), titles(serverList()));

        // A RecyclerView scrolls only once it has a size, so the list is measured and laid out at
        // 480 × 800 before the long scroll takes it to its end.
        serverList().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        serverList().layout(0, 0, 480, 800);
        serverList().scrollBy(0, 100000);
        // Reaching the end loads page one, whose three servers bring the count to 13.
        waitFor("page 1", () -> serverList().getAdapter().getItemCount() == 13);
        List<String> titles = titles(serverList());
        assertEquals(Arrays.asList("Bed Wars Club", "Village Life"), titles.subList(10, 12));
    }

    @Test
    public void eachSegmentSelectsTheOrderItIsLabelledWith() {
        MainActivity main = startMain().get();
        // Each row gives a segment's id name, the label it must show and the first three titles
        // expected after the click; id name and label differ, and the expected order follows the
        // label.
        String[][] orders = {
                {"orderBySegmentVotes", "Players", "Mineplex PE", "Bed Wars Club", "Kitpvp Legends"},
                {"orderBySegmentVersion", "Version", "Sky Wars Arena", "Factions Empire", "Mineplex PE"},
                {"orderBySegmentPlayers", "Votes", "Lifeboat Survival", "Mineplex PE", "Creative Corner"}};
        for (String[] order : orders) {
            // The id is looked up by name at run time, which lets the table hold ids as strings.
            View segment = main.findViewById(main.getResources().getIdentifier(order[0], "id", main.getPackageName()));
            assertEquals(order[1], ((android.widget.TextView) segment).getText().toString());
            click(segment);
            // Waiting for ten rows and the expected first title keeps the check from passing on
            // the previous order's list.
            waitFor(order[1] + " order", () -> titles(serverList()).size() == 10 && titles(serverList()).get(0).equals(order[2]));
            assertEquals(Arrays.asList(order[2], order[3], order[4]), titles(serverList()).subList(0, 3));
        }
    }

    @Test
    public void searchListsServersByNameAndAnEmptySearchListsThemAll() {
        MainActivity main = startMain().get();
        // The lower-case query matches names written with a capital W, so matching ignores case.
        type(main, R.id.searchServersField, "wars");
        click(main.findViewById(R.id.searchButton));
        waitFor("search result", () -> titles(serverList()).equals(Arrays.asList("Sky Wars Arena", "Bed Wars Club")));

        // The query holds "&", which has to reach the backend whole for the single match to come
        // back.
        type(main, R.id.searchServersField, "& Robbers");
        click(main.findViewById(R.id.searchButton));
        waitFor("search with a reserved character", () -> titles(serverList()).equals(Arrays.asList("Cops & Robbers")));

        type(main, R.id.searchServersField, "");
        click(main.findViewById(R.id.searchButton));
        waitFor("every server", () -> titles(serverList()).size() == 10);
        assertEquals("Lifeboat Survival", titles(serverList()).get(0));
    }

    @Test
    public void serverIdInTheStartingIntentShowsThatServer() {
        // With server id 7 in the starting intent, the list holds only that server.
        startMain(new Intent(Intent.ACTION_MAIN).putExtra(MainActivity.EXTRA_SERVER_ID, 7));
        assertEquals(Arrays.asList("Parkour Paradise"), titles(serverList()));
    }

    @Test
    public void nativeAdRowsStandBeforeThe5th15thAnd25thServer() {
        startMain();
        ArrayList<PocketServer> more = new ArrayList<>();
        // Twenty more servers, ids 111 to 130, are handed to the fragment as a loaded page.
        for (int i = 11; i <= 30; i++) {
            more.add(new PocketServer(100 + i, "Server " + i, "ip", 19132, "nobanner", 0, 0, "", "1.0", 0, null, 0));
        }
        ServerListFragment.instance.onServersLoaded(more);
        // 33 rows are the 30 servers plus three ad rows.
        waitFor("second page", () -> serverList().getAdapter().getItemCount() == 33);

        List<Integer> adRows = new ArrayList<>();
        List<PocketServer> rows = ((MyAdapter) serverList().getAdapter()).mDataset;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof PocketServerNativeAd) {
                adRows.add(i);
            }
        }
        // Server 5 is row 5, server 15 row 16, server 25 row 27: each with its ad row just before.
        assertEquals(Arrays.asList(4, 15, 26), adRows);
    }

    @Test
    public void replyArrivingAfterTheListHasLeftItsActivityIsDropped() {
        ActivityController<MainActivity> main = startMain();
        // The fragment singleton is kept before the activity is destroyed; the test passes as long
        // as the late call does not throw.
        ServerListFragment list = ServerListFragment.instance;
        main.pause().stop().destroy();
        list.onServersLoaded(new ArrayList<PocketServer>());
    }

    @Test
    public void bannersCachedOnDiskAreReadBackInsteadOfDownloaded() throws Exception {
        // A 3 × 3 PNG is written as blue.png in the banner cache before the start, so a banner of
        // width 3 shows the disk copy was used.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "banners");
        cache.mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (FileOutputStream out = new FileOutputStream(new File(cache, "blue.png"))) {
            out.write(png.toByteArray());
        }

        startMain();
        titles(serverList());
        PocketServer cached = server("Creative Corner");
        assertEquals(3, ((BitmapDrawable) cached.cachedBannerImage).getBitmap().getWidth());

        // A banner that is not on disk yet is downloaded and then kept there.
        File green = new File(cache, "green.png");
        // green.png is not on disk yet, so the test waits until the downloaded file is written and
        // then compares it byte for byte with the source.
        waitFor("green banner on disk", () -> green.length() > 0 && server("Lifeboat Survival").cachedBannerImage != null);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/backend/banners/green.png").toPath()), Files.readAllBytes(green.toPath()));

        // A row that is bound again for a server whose banner is still coming shows no other banner.
        MyAdapter adapter = (MyAdapter) serverList().getAdapter();
        // The holder is first bound to the cached server so its image view holds a banner; binding
        // it next to a server whose banner has not loaded must leave the view empty.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(serverList(), 0);
        adapter.onBindViewHolder(holder, adapter.mDataset.indexOf(cached));
        adapter.mDataset.add(new PocketServer(99, "Late Banner", "late.test", 19132, "late.png", 0, 0, "", "1.0", 0, null, 0));
        adapter.onBindViewHolder(holder, adapter.mDataset.size() - 1);
        assertNull(((ImageView) holder.itemView.findViewById(R.id.server_cell_banner)).getDrawable());
    }

    @Test
    public void gifBannerIsAnimatedInItsRowAndOnTheDetailScreen() {
        MainActivity main = startMain().get();
        // The GIF goes to its own view; gifData holds its bytes and no still image is cached for
        // that server.
        waitFor("GIF banner in its row", () -> row(serverList(), "Mineplex PE").findViewById(R.id.server_cell_banner_gif).getVisibility() == View.VISIBLE);
        assertTrue(server("Mineplex PE").gifData.length > 0);
        assertNull(server("Mineplex PE").cachedBannerImage);

        click(row(serverList(), "Mineplex PE"));
        ServerDetailActivity detail = started(main, ServerDetailActivity.class).get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.serverDetailBannerGif).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.serverDetailBanner).getVisibility());
    }

    /**
     * Linear search by exact name; a missing name fails the test with an AssertionError.
     */
    private static PocketServer server(String name) {
        for (PocketServer server : ServerManager.instance.getPocketServers()) {
            if (server.getName().equals(name)) {
                return server;
            }
        }
        throw new AssertionError("no server " + name);
    }
}
