/*
 * Shows the FAQ questions as a list and opens the tapped one's answer in a dialog. onCreateView
 * builds an empty list, shows a loading spinner and passes the fragment to HttpHelper.getFAQs. The
 * questions then arrive through onFAQsLoaded, which posts its update to the UI thread. The faqs
 * list and the adapter are filled in the same order, so a tapped row's position indexes the
 * matching FAQ.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.FAQ;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.view.FAQDialog;
import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;

import java.util.ArrayList;

/**
 * The FAQ page: the questions, each opening its answer in a FAQDialog.
 */
public final class FAQFragment extends Fragment {

    public LoadingDialog spinner = new LoadingDialog();
    /**
     * Runs parallel to listAdapter's rows: element i holds the FAQ whose question is row i, which
     * is what the click listener relies on.
     */
    private final ArrayList<FAQ> faqs = new ArrayList<FAQ>();
    private ArrayAdapter<String> listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView view = (ListView) inflater.inflate(R.layout.faq_fragment, container, false);
        listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        view.setAdapter(listAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FragmentUtil.removeFrag(getActivity(), "faq_dialog");
                new FAQDialog(faqs.get(position)).show(getFragmentManager(), "faq_dialog");
            }
        });

        FragmentUtil.removeFrag(getActivity(), "faq_load");
        spinner.show(getActivity().getFragmentManager(), "faq_load");
        HttpHelper.getFAQs(this);
        return view;
    }

    public final void onFAQsLoaded(final ArrayList<FAQ> found) {
        // A reply that comes after the fragment has left its activity is dropped, since there is
        // no activity to post the update to.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Both lists are cleared before the refill, so a second load replaces the rows
                // rather than appending to them.
                faqs.clear();
                faqs.addAll(found);
                listAdapter.clear();
                for (FAQ faq : found) {
                    listAdapter.add(faq.question);
                }
                // Any exception from dismiss is swallowed, so the rows stay filled even when the
                // spinner cannot be dismissed.
                try {
                    spinner.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }
}
