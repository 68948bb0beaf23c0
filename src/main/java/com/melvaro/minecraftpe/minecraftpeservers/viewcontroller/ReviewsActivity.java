/*
 * Shows the reviews of one server in a scrolling list. The caller must set the static
 * currentServer before starting this activity, or onCreate finishes at once. onCreate builds the
 * list, shows a loading dialog and asks HttpHelper.getReviews to fetch reviews, passing this
 * activity so the result comes back through onReviewsLoaded. onReviewsLoaded switches to the UI
 * thread, appends the reviews, shows the empty-list text when there are none and closes the
 * dialog. The add-review button hands the same server to WriteReviewActivity through that class's
 * static field.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.constants.AppConstants;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Review;
import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;

/**
 * Class containing a list of Reviews
 *
 */
public class ReviewsActivity extends AppCompatActivity
{
	/**
	 * Static handoff from the launching screen; read once in onCreate, where null ends the
	 * activity.
	 */
	public static PocketServer currentServer;
	public ReviewsAdapter listAdapter;
	/**
	 * Points at the most recently created instance, assigned at the start of onCreate.
	 */
	public static ReviewsActivity instance;
	public RecyclerView listView;
	public TextView noReviews;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Shown in onCreate and dismissed by onReviewsLoaded once the fetch reports back.
	 */
	public LoadingDialog spinner = new LoadingDialog();
	private Button addReviewButton;

	@Override
	protected void onStart()
	{
		super.onStart();
		Tapjoy.onActivityStart(this);
	}



	@Override
	protected void onStop()
	{
		Tapjoy.onActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.comments_page);
		noReviews = findViewById(R.id.noReviewsText);
		// Stays hidden until onReviewsLoaded knows whether the list is empty.
		noReviews.setVisibility(View.INVISIBLE);
		addReviewButton = findViewById(R.id.addReviewButton);


		listView = findViewById(R.id.reviewsList);

		listAdapter = new ReviewsAdapter(R.layout.review_row);

		listView.setAdapter(listAdapter);
		mLayoutManager = new LinearLayoutManager(this);
		listView.setLayoutManager(mLayoutManager);

		spinner.show(getFragmentManager(), "load_reviews");
		if(currentServer == null)
		{
			finish();
			return;
		}


		// The fetch runs asynchronously; its result arrives via onReviewsLoaded on this instance.
		HttpHelper.getReviews(currentServer.getID(), this);


		findViewById(R.id.reviewsBackButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		addReviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// WriteReviewActivity reads its own static field, so it must be set before the
				// activity starts.
				WriteReviewActivity.currentServer = ReviewsActivity.currentServer;
				Intent intent = new Intent(ReviewsActivity.this, WriteReviewActivity.class);
				startActivity(intent);
			}
		});
		if(AppConstants.shouldShowInterstitial(false))
		{
			AppConstants.showInterstitial(this,true);
		}

		AppConstants.showAppodealAd(Appodeal.BANNER_BOTTOM, this);
	}

	@Override
	public void onResume()
	{
		Appodeal.onResume(this, Appodeal.BANNER);
		Appodeal.onResume(this, Appodeal.INTERSTITIAL);
		Appodeal.onResume(this, Appodeal.REWARDED_VIDEO);
		super.onResume();
	}

	/**
	 * May be called from a background thread, so all view work is posted to the UI thread. Reviews
	 * are appended to whatever the adapter already holds. For an empty list the text becomes
	 * visible, no rows are added and the dialog is still dismissed.
	 */
	public final void onReviewsLoaded(final ArrayList<Review> found)
	{

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				noReviews.setVisibility(found.size() == 0 ? View.VISIBLE : View.INVISIBLE);
				for (Review r : found)
				{
					listAdapter.add(r);
				}
				// Any exception from dismiss is swallowed, so a dialog that can no longer be
				// dismissed does not stop this callback.
				if (spinner != null)
					try
					{
						spinner.dismiss();
					} catch (Exception e)
					{

					}
			}
		});
	}
}
