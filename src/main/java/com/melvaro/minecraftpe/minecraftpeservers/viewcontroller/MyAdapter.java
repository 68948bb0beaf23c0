/*
 * Feeds a RecyclerView with server rows and native-ad rows, and is used both on the server list
 * and on the favourites list; whether a row's layout has a remove-from-favourites button tells
 * which screen it belongs to. Binding fills the text labels and wires the vote, open-details and
 * remove clicks through the static instance fields of the two fragments. The banner is resolved in
 * stages: a one-time disk read through BannerUtil, then the GIF bytes or bitmap cached on the
 * server, then a shared no-banner drawable, or else an HTTP download that is saved to disk and
 * shown on the UI thread.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.gif.GifImageView;
import com.melvaro.minecraftpe.minecraftpeservers.io.BannerUtil;
import com.melvaro.minecraftpe.minecraftpeservers.io.FavouriteServers;
import com.melvaro.minecraftpe.minecraftpeservers.net.HttpDispatcher;
import com.melvaro.minecraftpe.minecraftpeservers.net.RawCallback;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServerNativeAd;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.view.ServerVoteDialog;

import java.util.ArrayList;

/**
 * Items live in mDataset, and add and clear change it while notifying the view; view type 1 marks
 * a PocketServerNativeAd and 0 marks any other server.
 */
public final class MyAdapter extends RecyclerView.Adapter {

    /**
     * Holds the view references for one row. Server rows get all their widgets looked up, while ad
     * rows only set container. A null removeFromFavsButton is how the rest of the adapter tells
     * that the row is on the server list rather than the favourites list.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        ImageView banner;
        GifImageView bannerGIF;
        TextView title, ip, port, players, votes;
        Button voteButton;
        Button removeFromFavsButton;
        boolean fetching = false;
        View container;


        public ViewHolder(View v)
        {
            super(v);
            container = v;
        }
    }

    /**
     * Public, so code that changes it directly must also call a notify method itself.
     */
    public ArrayList<PocketServer> mDataset = new ArrayList<PocketServer>();
    /**
     * The layout inflated for server rows is chosen by the caller, so the same adapter serves
     * layouts with and without the remove button.
     */
    public int resource;

    public MyAdapter(int resource) {
        this.resource = resource;
    }

    public final void add(PocketServer pe)
    {
        mDataset.add(pe);
        // The new item is last, so with 3 items already present it is announced at index 3 without
        // rebinding the others.
        notifyItemInserted(mDataset.size() - 1);
    }

    public final void clear()
    {
        mDataset.clear();
        notifyDataSetChanged();
    }


    @Override
    public final int getItemViewType(int position) {
        final PocketServer server = mDataset.get(position);
        // Returns 1 for native ads and 0 for servers; onCreateViewHolder uses these same numbers
        // to pick a layout.
        return server instanceof PocketServerNativeAd ? 1 : 0;
    }

// Create new views (invoked by the layout manager)
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder;
        if(viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(resource, parent, false);
            viewHolder = new ViewHolder(v);
            // findViewById returns null when the layout has no such id, which leaves
            // removeFromFavsButton null for the server-list layout.
            viewHolder.banner = v.findViewById(R.id.server_cell_banner);
            viewHolder.bannerGIF = v.findViewById(R.id.server_cell_banner_gif);
            viewHolder.title = v.findViewById(R.id.server_cell_title);
            viewHolder.ip = v.findViewById(R.id.server_cell_ip);
            viewHolder.port = v.findViewById(R.id.server_cell_port);
            viewHolder.players = v.findViewById(R.id.server_cell_players);
            viewHolder.votes = v.findViewById(R.id.server_cell_votes);
            viewHolder.voteButton = v.findViewById(R.id.server_cell_vote);
            viewHolder.removeFromFavsButton = v.findViewById(R.id.remove_from_favs_button);
        }
        else
        {
            // Ad rows use a fixed layout and get no widget lookups; onBindViewHolder finds the ad
            // view through container.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_view, parent, false);
            viewHolder = new ViewHolder(v);
        }

        return viewHolder;
    }

// Replace the contents of a view (invoked by the layout manager)
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holderIn, final int position) {
        // Every holder is created as this ViewHolder, so the cast holds for both view types.
        final ViewHolder viewHolder = (ViewHolder) holderIn;
        // Any exception while binding is printed, and the row is left as far as binding got.
        try {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final PocketServer server = mDataset.get(position);
            if(server instanceof PocketServerNativeAd)
            {
                NativeAd nativeAd = ((PocketServerNativeAd)server).nativeAd;
                final NativeAdViewAppWall adView =
                        viewHolder.container.findViewById(R.id.native_ad_view_app_wall);

                // A loaded ad is put into the view now; otherwise the view is stored on the item
                // instead.
                if (nativeAd != null) {
                    adView.setNativeAd(nativeAd);
                } else {
                    ((PocketServerNativeAd)server).nativeAdView = adView;
                }
                // Ad rows have none of the server widgets, so binding stops here.
                return;
            }
            // Listeners are set on every bind because holders are reused for other servers; each
            // closure captures the server and position of this bind.
            viewHolder.voteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The vote dialog is hosted by whichever fragment owns this list, with a
                    // separate tag for each screen; the same tag goes to removeFrag and then to
                    // show.
                    if(viewHolder.removeFromFavsButton == null)
                    {
                        // Returns without a dialog when the list fragment, its activity or its
                        // fragment manager is not available.
                        if (ServerListFragment.instance == null || ServerListFragment.instance.getActivity() == null || ServerListFragment.instance.getActivity().getFragmentManager() == null)
                            return;
                        FragmentUtil.removeFrag(ServerListFragment.instance.getActivity(), "voted_load");
                        new ServerVoteDialog(ServerListFragment.instance, server).show(ServerListFragment.instance.getActivity().getFragmentManager(), "voted_load");
                    }
                    else
                    {
                        FragmentUtil.removeFrag(FavouriteServersFragment.instance.getActivity(), "voted_load2");
                        new ServerVoteDialog(FavouriteServersFragment.instance, server).show(FavouriteServersFragment.instance.getActivity().getFragmentManager(), "voted_load2");
                    }


                }
            });
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The server is handed over through static fields of ServerDetailActivity
                    // rather than intent extras, and editingServer is reset to false each time.
                    ServerDetailActivity.server = server;
                    ServerDetailActivity.editingServer = false;
                    Intent i = new Intent(viewHolder.removeFromFavsButton == null ? ServerListFragment.instance.getActivity() : FavouriteServersFragment.instance.getActivity(), ServerDetailActivity.class);
                    if(viewHolder.removeFromFavsButton == null)
                        ServerListFragment.instance.startActivity(i);
                    else
                        FavouriteServersFragment.instance.startActivity(i);

                }
            });

            if(viewHolder.removeFromFavsButton != null)
            {
                viewHolder.removeFromFavsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The ID is boxed so that, if the collection is a List, it is removed as a
                        // value and not used as an index.
                        FavouriteServers.instance.favouriteServers.remove(new Integer(server.getID()));
                        FavouriteServers.instance.writeFile();

                        mDataset.remove(position);
                        // A full refresh rebinds all rows, so every remaining row's listeners
                        // capture their new positions.
                        notifyDataSetChanged();
                        // When no favourites remain, the empty-list label is shown.
                        if(FavouriteServers.instance.favouriteServers.size() == 0)
                            FavouriteServersFragment.instance.noServersLabel.setVisibility(View.VISIBLE);


                    }
                });
            }

            // The context for string lookups comes from the hosting fragment's activity, picked
            // the same way as for clicks.
            Context activity = viewHolder.removeFromFavsButton == null ? ServerListFragment.instance.getActivity() : FavouriteServersFragment.instance.getActivity();
            viewHolder.title.setText(server.getName());
            // Each line is a localized label, a colon and the value, so port 19132 shows as the
            // port_raw text followed by ": 19132".
            viewHolder.ip.setText(activity.getString(R.string.ip_raw) + ": " + server.getIP());
            viewHolder.port.setText(activity.getString(R.string.port_raw) + ": " + server.getPort());
            viewHolder.players.setText(activity.getString(R.string.players) + ": " + server.getPlayers());
            viewHolder.votes.setText(activity.getString(R.string.votes) + ": " + server.getVotes());

            // fileChecked makes the disk read happen at most once per server object, and servers
            // without a banner skip it.
            if(!server.fileChecked && !server.getBanner().equals("nobanner")) {
                server.fileChecked = true;
                byte[] imageBytes = BannerUtil.instance.readBanner(server.getBanner());
                if (imageBytes != null) {
                    // The banner name decides the format: a name ending in gif keeps raw bytes for
                    // GifImageView, and any other name is decoded into a bitmap drawable.
                    if (server.getBanner().endsWith("gif")) {
                        server.gifData = imageBytes;
                    } else
                        server.cachedBannerImage = new BitmapDrawable(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                }
            }

            final byte[] gifData = server.gifData;
            // Display order is GIF bytes first, then a cached bitmap, then the shared no-banner
            // image, and otherwise a download.
            if(server.gifData != null)
            {
                // A GIF that fails to load is only logged, and the GIF view is still made visible.
                try {
                    viewHolder.bannerGIF.setScaleType(ImageView.ScaleType.FIT_XY);
                    viewHolder.bannerGIF.setBytes(gifData);
                    viewHolder.bannerGIF.startAnimation();
                }
                catch (Exception e)
                {
                    Log.d("app", "Faulty gif");
                }
                viewHolder.bannerGIF.setVisibility(View.VISIBLE);
                // Only one of the two image views is visible at a time; INVISIBLE keeps the row's
                // layout size.
                viewHolder.banner.setVisibility(View.INVISIBLE);
            }
            else if(server.cachedBannerImage != null)
            {
                viewHolder.banner.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.banner.setImageDrawable(server.cachedBannerImage);
                viewHolder.banner.setVisibility(View.VISIBLE);
                viewHolder.bannerGIF.setVisibility(View.INVISIBLE);
            }
            else if(server.getBanner().equals("nobanner"))
            {
                // The placeholder drawable is loaded once and kept in a static field shared by all
                // servers, taken from whichever fragment hosts this row.
                if(PocketServer.noBannerImage == null) {
                    if(viewHolder.removeFromFavsButton != null)
                        PocketServer.noBannerImage = FavouriteServersFragment.instance.getResources().getDrawable(R.drawable.no_banner);
                    else
                        PocketServer.noBannerImage = ServerListFragment.instance.getResources().getDrawable(R.drawable.no_banner);
                }

                viewHolder.banner.setScaleType(ImageView.ScaleType.FIT_XY);
                viewHolder.banner.setImageDrawable(PocketServer.noBannerImage);
                viewHolder.banner.setVisibility(View.VISIBLE);
                viewHolder.bannerGIF.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.banner.getWidth();
                // Until its own banner arrives, the row shows no other server's.
                viewHolder.banner.setImageDrawable(null);
                viewHolder.bannerGIF.setVisibility(View.INVISIBLE);
                // fetchingImage is set before the request starts, so a later bind does not start a
                // second download for the same server.
                if(server.getBanner().equals("nobanner") || server.fetchingImage)
                {
                    //It is already being fetched
                    return;
                }
                server.fetchingImage = true;

                // The banner base address can be overridden by the serverlist.banners system
                // property, and the banner name is appended after /banners/.
                HttpDispatcher.rawDownload(System.getProperty("serverlist.banners", "http://cdn.servers.example") + "/banners/" + server.getBanner(), new RawCallback() {
                    @Override
                    public void onDownload(final byte[] data) {
                        // The bytes are saved first, so the disk read in a later bind finds them.
                        BannerUtil.instance.writeBanner(data, server.getBanner());

                        final boolean gif = server.getBanner().endsWith("gif");
                        // Bitmap decoding happens in the callback before switching threads, and
                        // GIF bytes are kept undecoded.
                        final Drawable drawable = gif ? null : new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
                        ((viewHolder.removeFromFavsButton == null) ? ServerListFragment.instance : FavouriteServersFragment.instance).getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // The cache fields are written on the UI thread, the same thread
                                // that reads them in onBindViewHolder; the catch keeps a bad image
                                // from skipping the refresh below.
                                try {
                                    if (gif)
                                        server.gifData = data;
                                    else
                                        server.cachedBannerImage = drawable;

                                    if(server.gifData != null)
                                    {
                                        viewHolder.bannerGIF.setScaleType(ImageView.ScaleType.FIT_XY);
                                        viewHolder.bannerGIF.setBytes(server.gifData);
                                        viewHolder.bannerGIF.startAnimation();
                                        viewHolder.banner.setVisibility(View.INVISIBLE);
                                    }
                                    else if(server.cachedBannerImage != null)
                                    {
                                        viewHolder.banner.setScaleType(ImageView.ScaleType.FIT_XY);
                                        viewHolder.banner.setImageDrawable(server.cachedBannerImage);
                                        viewHolder.banner.setVisibility(View.VISIBLE);
                                        viewHolder.bannerGIF.setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();


                                }

                                // A full refresh rebinds every visible row, so whichever holder
                                // now shows this server draws it from the new cache.
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onException(Exception e) {
                        // A failed download is logged, and a later bind asks again.
                        e.printStackTrace();
                        server.fetchingImage = false;
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final int getItemCount() {
        return mDataset.size();
    }
}
