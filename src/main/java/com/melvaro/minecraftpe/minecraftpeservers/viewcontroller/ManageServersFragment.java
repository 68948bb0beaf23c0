/*
 * Holds the widgets and row data of the signed-in "my servers" screen, which
 * ManageServersPlaceholder creates, fills with views and gives an empty ServerDetailAdapter. When
 * server data arrives, onServersLoaded moves to the UI thread, adds one row holder per server with
 * an alternating colour flag, and starts a banner download for each. Each row opens
 * ServerDetailActivity when tapped and passes its server to HttpHelper.removeServer from its
 * delete button. removeServer takes a holder off the adapter and refreshes the list. Rows reach
 * the activity through the static ManageServersPlaceholder.instance, so that fragment must have
 * created its view first.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.net.HttpDispatcher;
import com.melvaro.minecraftpe.minecraftpeservers.net.RawCallback;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Session;
import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;

public final class ManageServersFragment
{
	public ListView listView;
	public Button addServerButton;
	public Button editPassButton;
	public Button logoutButton;

	public ServerDetailAdapter adapter;
	public LoadingDialog spinner = new LoadingDialog();

	/**
	 * Cached child views of one row, stored as the row view's tag so that recycled rows skip
	 * findViewById.
	 */
	final class ServerDetailRow
	{
		TextView title;
		Button deleteButton;
	}

	public final class KeyValueHolderMyServer
	{
		/**
		 * Picks the row background: true gives row_0, false gives row_1.
		 */
		public boolean line;
		public PocketServer pe;

		public KeyValueHolderMyServer(boolean line, PocketServer pe)
		{
			this.line = line;
			this.pe = pe;
		}
	}

	final class ServerDetailAdapter extends ArrayAdapter
	{
		/**
		 * The list the adapter actually serves: getCount, getItem and getView read this list, not
		 * the array passed to the superclass, so rows must be added and removed through the
		 * overrides below.
		 */
		ArrayList<KeyValueHolderMyServer> data = new ArrayList<KeyValueHolderMyServer>();
		Context context;

		public ServerDetailAdapter(Context context, KeyValueHolderMyServer[] data)
		{
			super(context, R.layout.my_server_row, data);
			this.context = context;
			this.data = new ArrayList<KeyValueHolderMyServer>(Arrays.asList(data));
		}

		@Override
		public final void add(Object o)
		{
			// The cast routes the call to the typed overload, which updates data and redraws the
			// list.
			add((KeyValueHolderMyServer) o);
		}

		@Override
		public final void remove(Object o)
		{
			remove((KeyValueHolderMyServer) o);
		}

		public final void add(KeyValueHolderMyServer object)
		{
			data.add(object);
			this.notifyDataSetChanged();
		}

		public final void remove(KeyValueHolderMyServer object)
		{
			data.remove(object);
			this.notifyDataSetChanged();
		}

		@Override
		public final int getCount()
		{
			return data.size();
		}

		@Override
		public final Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public final long getItemId(int position)
		{
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent)
		{
			ServerDetailRow holder;
			LayoutInflater inflater = ManageServersPlaceholder.instance.getActivity().getLayoutInflater();

			// New rows are inflated and tagged with a fresh holder; recycled rows reuse the holder
			// found in their tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.my_server_row, null, false);

				holder = new ServerDetailRow();
				holder.title = convertView.findViewById(R.id.myServerRowTitle);
				holder.deleteButton = convertView.findViewById(R.id.deleteServerButton);
				convertView.setTag(holder);

			}
			else
			{
				holder = (ServerDetailRow) convertView.getTag();
			}

			final KeyValueHolderMyServer val = data.get(position);
			holder.title.setText(val.pe.getName());

			convertView.setBackgroundColor(
					val.line
						? ManageServersPlaceholder.instance.getResources().getColor(R.color.row_0)
						: ManageServersPlaceholder.instance.getResources().getColor(R.color.row_1));

			// Both listeners are set again on every bind, because a recycled view may still carry
			// the listeners of another position.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View view)
				{
					// The chosen server and edit mode are handed over through static fields, set
					// before the activity starts.
					ServerDetailActivity.server = val.pe;
					ServerDetailActivity.editingServer = true;

					Intent intent = new Intent(ManageServersPlaceholder.instance.getActivity(), ServerDetailActivity.class);
					ManageServersPlaceholder.instance.startActivity(intent);
				}
			});

			holder.deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public final void onClick(View view)
				{
					// Sends the row holder with the session key and username; removeServer below
					// is the method that takes such a holder off the list.
					HttpHelper.removeServer(
							ManageServersFragment.this,
							val,
							Session.currentSession.getKey(),
							Session.currentSession.getUsername());
				}
			});

			return convertView;
		}
	}

	/**
	 * Called once the My Servers have been loaded
	 */
	public final void onServersLoaded(final ArrayList<PocketServer> servers)
	{
		// adapter.add calls notifyDataSetChanged, which must run on the UI thread, so the whole
		// loop is posted there.
		ManageServersPlaceholder.instance.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public final void run()
			{
				// Flips after each row: servers 1, 2 and 3 get false, true and false, so their
				// backgrounds are row_1, row_0 and row_1.
				boolean line = false;
				for (final PocketServer pe : servers)
				{
					adapter.add(new KeyValueHolderMyServer(line, pe));
					line = !line;
					// The banner URL is the serverlist.banners system property, or its default
					// base, followed by /banners/ and the server's banner name.
					HttpDispatcher.rawDownload(System.getProperty("serverlist.banners", "http://cdn.minecraft-pe-servers.com") + "/banners/" + pe.getBanner(), new RawCallback()
					{
						@Override
						public final void onDownload(byte[] response)
						{
							// GIF bytes are kept raw on the server object; any other format is
							// decoded once into a drawable and cached.
							boolean gif = pe.getBanner().endsWith("gif");
							if (gif)
							{
								pe.gifData = response;
							}
							else
							{
								pe.cachedBannerImage = new BitmapDrawable(BitmapFactory.decodeByteArray(response, 0, response.length));
							}
						}

						@Override
						public final void onException(Exception e)
						{

						}
					});
				}

				// Closes the loading dialog that setManage showed before it requested the servers.
				spinner.dismiss();
			}
		});
	}

	public final void removeServer(KeyValueHolderMyServer server)
	{
		adapter.remove(server);
	}
}
