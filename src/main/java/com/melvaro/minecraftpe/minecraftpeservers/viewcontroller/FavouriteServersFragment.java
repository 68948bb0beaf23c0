/*
 * Lists the user's favourite servers. Each onResume empties the list, shows the empty label when
 * FavouriteServers holds no ids, and requests each favourite id on its own, passing the fragment
 * to HttpHelper. Servers come back through onServersLoaded, which merges them into the adapter on
 * the UI thread. The static instance points at the latest fragment that was created or resumed.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.io.FavouriteServers;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;

import java.util.ArrayList;

/**
 * The favourites page: the servers whose ids FavouriteServers holds, fetched again each time the
 * page comes back, so it shows the favourites as they are now.
 */
public final class FavouriteServersFragment extends Fragment {
    /**
     * Set in both onCreateView and onResume, so it refers to whichever fragment last did either.
     */
    public static FavouriteServersFragment instance;

    public LoadingDialog spinner = new LoadingDialog();
    public TextView noServersLabel;
    private MyAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_servers_fragment, container, false);
        instance = this;

        noServersLabel = view.findViewById(R.id.noFavouritesLabel);
        RecyclerView listView = view.findViewById(R.id.favouriteServersList);
        listAdapter = new MyAdapter(R.layout.favourite_server_row);
        listView.setAdapter(listAdapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        instance = this;
        listAdapter.clear();
        // The label follows the stored ids only and is set before any reply, so it stays hidden
        // while favourites are still loading.
        noServersLabel.setVisibility(FavouriteServers.instance.favouriteServers.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        // One request per id: with favourites 4 and 9 there are two requests, and rows are
        // appended in the order their replies are handled.
        for (int id : FavouriteServers.instance.favouriteServers) {
            HttpHelper.getSpecificServer(this, id);
        }
    }

    public final void onServersLoaded(final ArrayList<PocketServer> servers) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                for (PocketServer pe : servers) {
                    // A reply that comes after the favourite was removed, or twice, is left out.
                    boolean listed = false;
                    // Duplicates are matched by getID, not by object identity: a second reply for
                    // server 9 while 9 is shown sets listed, and that server is skipped.
                    for (PocketServer shown : listAdapter.mDataset) {
                        listed |= shown.getID() == pe.getID();
                    }
                    // The contains check means a server unfavourited between the request and its
                    // reply never reaches the list.
                    if (!listed && FavouriteServers.instance.favouriteServers.contains(pe.getID())) {
                        listAdapter.add(pe);
                    }
                }
            }
        });
    }
}
