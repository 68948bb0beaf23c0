/*
 * Shows one server's details and the actions for it: add it to the game's server list, open the
 * game, view reviews, mark it as a favourite, or edit it. The server arrives through the static
 * field server, and onCreate finishes when it is null. The static editingServer switches the add
 * button into an edit button and adds ID and API key rows to the detail list. The details are
 * shown by ServerDetailAdapter in a ListView whose height is sized to fit every row. Both game
 * actions first call verifyStoragePermissions and stop when it returns false. Editing goes through
 * AddServerActivity.editing. When this activity resumes with that field still set, onResume clears
 * it and finishes.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melvaro.minecraftpe.minecraftpeservers.AnalyticsTrackers;
import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.constants.AppConstants;
import com.melvaro.minecraftpe.minecraftpeservers.constants.IntersitialManager;
import com.melvaro.minecraftpe.minecraftpeservers.gif.GifImageView;
import com.melvaro.minecraftpe.minecraftpeservers.io.FavouriteServers;
import com.melvaro.minecraftpe.minecraftpeservers.servers.MinecraftUtil;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.tapjoy.Tapjoy;

public class ServerDetailActivity extends AppCompatActivity
{
	/**
	 * Both storage permissions are requested together, with request code 1, when write access is
	 * missing.
	 */
	private static String[] PERMISSIONS_STORAGE =
			{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

	public static ServerDetailActivity instance;
	private ImageView bannerImage;
	private GifImageView bannerImageGIF;
	private TextView titleLabel;
	private Button addToFavButton;
	private ListView listView;
	private ListAdapter listAdapter;
	/**
	 * Set by the launching screen before this activity starts; the buttons read it at click time.
	 */
	public static PocketServer server;

	/**
	 * Set to true by the open-in-game button after the server entry is added; this class only
	 * writes it.
	 */
	public static boolean launchMinecraftAfter = false;
	/**
	 * When true, the add button reads as edit and opens AddServerActivity, and the detail list
	 * gains ID and API key rows.
	 */
	public static boolean editingServer = false;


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
	/**
	 * Returns true only when write permission is already granted. Otherwise it starts the
	 * asynchronous permission request and returns false, so the calling click handler stops and
	 * the user must tap again after granting.
	 */
	public static boolean verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					activity,
					PERMISSIONS_STORAGE,
					1
			);
			return false;
		}
		return true;
	}
	public NativeAdViewAppWall nativeAdView;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
	    instance = this;
        setContentView(R.layout.server_detail);

	    if (server == null)
	    {
		    finish();
		    return;
	    }
		nativeAdView = findViewById(R.id.native_ad_view_app_wall);
		NativeAd nativeAd = AppConstants.getNativeAd();
		// With a cached ad the view is filled now, unless ads are removed. With none, the view is
		// pushed onto a queue held in AppConstants so it can be filled later.
		if(nativeAd != null)
		{
			if(!MainActivity.adsRemoved)
			{
				nativeAdView.setNativeAd(nativeAd);
			}
		}
		else
		{
			AppConstants.queuedNativeAdView.push(nativeAdView);
		}
	    bannerImage = findViewById(R.id.serverDetailBanner);
	    bannerImageGIF = findViewById(R.id.serverDetailBannerGif);
	    titleLabel = findViewById(R.id.serverDetailTitle);
	    listView = findViewById(R.id.serverDetailList);

	    findViewById(R.id.openInMinecraft).setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v)
		    {
				if(!verifyStoragePermissions(ServerDetailActivity.this))
			        return;

				System.out.println("Reaching click listener...");


			    if (MinecraftUtil.checkMCPE(ServerDetailActivity.this))
			    {
				    // Adds the server to the game's list, starts an interstitial and sets
				    // launchMinecraftAfter for later use.
				    MinecraftUtil.instance.addServer(server.getName(), server.getIP(), server.getPort());
				    IntersitialManager.startIntersitial(ServerDetailActivity.this, false);

				    System.out.println("Scheduling MCPE launch");


				    launchMinecraftAfter = true;
			    } else
			    {
				    ToastUtil.createToast("You don't have Minecraft Pocket Edition installed.", ServerDetailActivity.this);
			    }
		    }
	    });
	    findViewById(R.id.how_to_join_button).setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v)
		    {
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=twEDppQOydw")));
		    }
	    });
		findViewById(R.id.how_to_register_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=D3KhOCnR26c")));
			}
		});

	    bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
	    bannerImageGIF.setScaleType(ImageView.ScaleType.FIT_XY);

	    titleLabel.setText(server.getName());
		// Banner priority: animated GIF bytes first, then a cached drawable, then the placeholder
		// when the banner value is "nobanner". If none apply, both image views keep their layout
		// defaults.
		if (server.gifData != null)
		{
			bannerImageGIF.setBytes(server.gifData);
			bannerImageGIF.startAnimation();
			bannerImageGIF.setVisibility(View.VISIBLE);
			bannerImage.setVisibility(View.INVISIBLE);
		}
	    else if (server.cachedBannerImage != null)
	    {
			bannerImage.setImageDrawable(server.cachedBannerImage);
			bannerImage.setVisibility(View.VISIBLE);
		    bannerImageGIF.setVisibility(View.INVISIBLE);
		}
		else if (server.getBanner().equals("nobanner"))
		{
			bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.no_banner));
			bannerImageGIF.setVisibility(View.INVISIBLE);
		}


	    findViewById(R.id.serverDetailBackButton).setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v)
		    {
			    finish();
		    }
	    });

	    final Button addToMinecraft = findViewById(R.id.addToMinecraft);

	    if (editingServer)
	    {
		    addToMinecraft.setText(getResources().getString(R.string.edit));
	    }
	    Button openUserReviews = findViewById(R.id.openUserReviews);

	    openUserReviews.setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v)
		    {
			    ReviewsActivity.currentServer = server;
			    Intent i = new Intent(ServerDetailActivity.this, ReviewsActivity.class);
			    startActivity(i);
		    }
	    });
	    // The label text is followed by the comment count in parentheses; a count of 12 appends
	    // "(12)".
	    openUserReviews.setText(getResources().getString(R.string.user_reviews) + "(" + server.getCommentCount() + ")");
	    addToMinecraft.setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v)
		    {

				// In edit mode the server goes to AddServerActivity through its static field. The
				// handler returns before any permission check or add.
				if(editingServer)
				{
					AddServerActivity.editing = server;
					Intent intent = new Intent(ServerDetailActivity.this, AddServerActivity.class);
						startActivity(intent);
					return;
				}

				if(!verifyStoragePermissions(ServerDetailActivity.this))
					return;

			    if (MinecraftUtil.checkMCPE(ServerDetailActivity.this))
			    {
				    // addServer reports success as a boolean; on false the user is told to add the
				    // server by hand.
				    if (MinecraftUtil.instance.addServer(server.getName(), server.getIP(), server.getPort()))
				    {
					    ToastUtil.createToast("Succesfully added the server " + server.getName() + " to your Servers List in Minecraft! If it doesn't appear for you\n please restart Minecraft.",
							    ServerDetailActivity.this);
					    if(AppConstants.shouldShowInterstitial(true))
					    {
						    AppConstants.showInterstitial(ServerDetailActivity.this, true);
					    }
				    } else
				    {
					    ToastUtil.createToast("We couldn't add the server to your server list, please add it manually.", ServerDetailActivity.this);
				    }
			    } else
			    {
				    ToastUtil.createToast("You don't have Minecraft Pocket Edition installed.", ServerDetailActivity.this);
			    }
		    }
	    });
	    addToFavButton = findViewById(R.id.add_to_fav_button);


	    // Scans every favourite ID and disables the button when this server's ID is already
	    // present.
	    for (int i : FavouriteServers.instance.favouriteServers)
	    {
		    if (i == server.getID())
			    addToFavButton.setEnabled(false);
	    }
	    addToFavButton.setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v)
		    {
			    // The ID is added and then persisted with writeFile. Disabling the button keeps
			    // this screen from adding the same ID twice.
			    FavouriteServers.instance.favouriteServers.add(server.getID());
			    FavouriteServers.instance.writeFile();
			    addToFavButton.setEnabled(false);

		    }
	    });
	    // The line flags alternate true and false from row to row, so getView alternates the row_0
	    // and row_1 colours.
	    final KeyValueHolder[] data;
	    if (editingServer)
	    {

		    data = new KeyValueHolder[]
				    {
						    new KeyValueHolder(getResources().getString(R.string.ID), server.getID() + "", false),
						    new KeyValueHolder(getResources().getString(R.string.api_key), server.getApiKey(), true),
						    new KeyValueHolder(getResources().getString(R.string.ip_raw), server.getIP(), false),
						    new KeyValueHolder(getResources().getString(R.string.port_raw), server.getPort() + "", true),
						    new KeyValueHolder(getResources().getString(R.string.votes), server.getVotes() + "", false),
						    new KeyValueHolder(getResources().getString(R.string.players_online), server.getPlayers() + "", true),
						    new KeyValueHolder(getResources().getString(R.string.slots), server.getSlots() + "", false),
						    new KeyValueHolder(getResources().getString(R.string.version), server.getVersion(), true),
						    new KeyValueHolder(getResources().getString(R.string.description), server.getDescription(), false)
				    };
	    } else
	    {
		    data = new KeyValueHolder[]
				    {
						    new KeyValueHolder(getResources().getString(R.string.ip_raw), server.getIP(), false),
						    new KeyValueHolder(getResources().getString(R.string.port_raw), server.getPort() + "", true),
						    new KeyValueHolder(getResources().getString(R.string.votes), server.getVotes() + "", false),
						    new KeyValueHolder(getResources().getString(R.string.players_online), server.getPlayers() + "", true),
						    new KeyValueHolder(getResources().getString(R.string.slots), server.getSlots() + "", false),
						    new KeyValueHolder(getResources().getString(R.string.version), server.getVersion(), true),
						    new KeyValueHolder(getResources().getString(R.string.description), server.getDescription(), false)
				    };
	    }
	    // Fixes the list height so every row shows without scrolling. The height is the row count
	    // times 70.714 dp, truncated to int and then converted to pixels. For 7 rows: 7 × 70.714 =
	    // 494.998, giving 494 dp. For the 9 edit rows it gives 636 dp.
	    double size = data.length * 70.714;
	    int heightDp = (int)size;
	    float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());

	    Log.d("app", size + "   " + listView.getLayoutParams().height);
	    listView.getLayoutParams().height = (int) heightPx;



	    // Setting the params again makes the view lay out with the new height.
	    listView.setLayoutParams(listView.getLayoutParams());
	    listAdapter = new ServerDetailAdapter(this, data);
	    listView.setAdapter(listAdapter);
	    // In edit mode the interstitial is never shown from here.
	    if(!editingServer && AppConstants.shouldShowInterstitial(false))
	    {
		    AppConstants.showInterstitial(this, true);
	    }

	    // Any analytics failure is printed and ignored, so it cannot stop the screen from
	    // finishing setup.
	    try
	    {
		    // Get tracker.
		    Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
		    // Set screen name.
		    // Where path is a String representing the screen name.
		    t.setScreenName("Server Detail Activity");

		    // Send a screen view.
		    t.send(new HitBuilders.ScreenViewBuilder().build());
	    } catch (Exception e)
	    {
		    e.printStackTrace();
	    }
	    // The banner is hidden first and then requested again through AppConstants with the extra
	    // true flag.
	    Appodeal.hide(this, Appodeal.BANNER_BOTTOM);
	    AppConstants.showAppodealAd(Appodeal.BANNER_BOTTOM, this, true);
	}

    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onResume()
    {
        // A non-null value means an edit flow was started from this screen. Clearing it and
        // finishing returns the user past this activity.
        if(AddServerActivity.editing != null)
        {
            AddServerActivity.editing = null;
            finish();
        }
        Appodeal.onResume(this, Appodeal.BANNER);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    /**
     * One detail row: a label, its value, and the line flag that picks the row background colour.
     */
    final class KeyValueHolder
    {
        public String key;
        public String value;
		public boolean line;

        public KeyValueHolder(String key, String value, boolean line)
        {
            this.key = key;
            this.value = value;
	        this.line = line;
        }


    }

    /**
     * Row view holder stored as the row's tag, so recycled rows skip findViewById.
     */
    public final class ServerDetailRow
    {
        TextView key;
        TextView value;
    }

    /**
     * Serves rows straight from the data array; getCount, getItem and getItemId all index it by
     * position.
     */
    final class ServerDetailAdapter
			extends ArrayAdapter
    {
        Context context;
        KeyValueHolder[] data = null;

        public ServerDetailAdapter(Context context, KeyValueHolder[] data)
        {
            super(context, R.layout.server_detail_row, data);
            this.context = context;
            this.data = data;
        }

        @Override
        public final int getCount()
        {
            return data.length;
        }

        @Override
        public final Object getItem(int position)
        {
            return data[position];
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates a row and its holder only when no view is recycled; otherwise it reuses the
         * holder stored in the tag. Text and colour are set on every call, so a recycled row never
         * shows the previous row's data.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            ServerDetailRow holder = null;
            LayoutInflater inflater;

            inflater = ServerDetailActivity.this.getLayoutInflater();
            View row = convertView;

            if(row == null)
            {
                row = convertView = inflater.inflate(R.layout.server_detail_row, null, false);
                holder = new ServerDetailRow();
                holder.key = row.findViewById(R.id.serverDetailKey);
                holder.value = row.findViewById(R.id.serverDetailValue);
                row.setTag(holder);
            }
            else
            {
                holder = (ServerDetailRow)convertView.getTag();
            }



            holder.key.setText(data[position].key);
            holder.value.setText(data[position].value);
	        // The background is set on every call because a recycled view keeps its old colour.
	        convertView.setBackgroundColor(data[position].line ? getResources().getColor(R.color.row_0) : getResources().getColor(R.color.row_1));

            return convertView;
        }
    }
}
