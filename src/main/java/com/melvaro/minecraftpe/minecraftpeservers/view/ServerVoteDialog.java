/*
 * Collects a username and submits a vote for one server, for either the server list or the
 * favourites screen, depending on which constructor built it. The caller fragment and the server
 * stay in fields. Pressing vote shows that caller's spinner under a tag, passes caller, server and
 * name to HttpHelper.voteForServer, and hides the keyboard.
 */
package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.FavouriteServersFragment;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerListFragment;

@SuppressLint("ValidFragment")
public final class ServerVoteDialog extends DialogFragment {

    /**
     * Each two-argument constructor sets only one of fragment and favouritesFragment, and the vote
     * handler picks the caller by checking fragment for null.
     */
    private ServerListFragment fragment;
    private FavouriteServersFragment favouritesFragment;
    private PocketServer votingFor;

    // The framework recreates the dialog through this after a rotation.
    public ServerVoteDialog() {
    }

    @SuppressLint("ValidFragment")
    public ServerVoteDialog(ServerListFragment fragment, PocketServer votingFor) {
        this.fragment = fragment;
        this.votingFor = votingFor;
    }

    @SuppressLint("ValidFragment")
    public ServerVoteDialog(FavouriteServersFragment favouritesFragment, PocketServer votingFor) {
        this.favouritesFragment = favouritesFragment;
        this.votingFor = votingFor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog no longer knows its server, so it closes.
        if (votingFor == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_vote, null);
        String votelabel = getResources().getString(R.string.vote);
        builder.setView(view)
                .setPositiveButton(votelabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        TextView tv = view.findViewById(R.id.vote_username);
                        String name = tv.getText().toString();

                        // With fragment null the favourites path runs, which needs
                        // favouritesFragment to be set. The "favourites" tag is cleared first so
                        // the spinner can be shown under it again.
                        if (fragment == null) {
                            FragmentUtil.removeFrag(favouritesFragment.getActivity(), "favourites");
                            favouritesFragment.spinner.show(favouritesFragment.getActivity().getFragmentManager(), "favourites");
                            HttpHelper.voteForServer(favouritesFragment, votingFor, name);
                        } else {
                            // Only the server-list path is wrapped: any exception there is
                            // printed, and the keyboard is still hidden afterwards.
                            try {
                                FragmentUtil.removeFrag(fragment.getActivity(), "loading_vote_der");
                                fragment.spinner.show(fragment.getActivity().getFragmentManager(), "loading_vote_der");
                                HttpHelper.voteForServer(fragment, votingFor, name);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Hides the soft keyboard opened by the username field, using that field's
                        // window token.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.findViewById(R.id.vote_username).getWindowToken(), 0);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel rather than dismiss, so any cancel listener runs before the
                        // dialog closes.
                        ServerVoteDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }
}
