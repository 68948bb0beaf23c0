/*
 * Form for submitting a server. When the static editing server is set, the form is filled from it.
 * A picked image is read through the content resolver into a Base64 banner and an extension.
 * Submit checks every field, then shows a spinner and passes the values, with the current
 * session's key and username, to HttpHelper. Whether editServer or addServer is called depends
 * only on editing at the moment of the click. Nothing in this class handles the reply or hides the
 * spinner.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Session;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.util.Keyboard;
import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adds a server of the logged-in user, or, with editing set, changes that server.
 */
public class AddServerActivity extends AppCompatActivity
{
	/**
	 * Request code that onActivityResult matches to know a result comes from the image picker.
	 */
	private static final int PICK_BANNER = 1;

	/**
	 * The server being edited, else null. ServerDetailActivity sets it before opening this screen.
	 */
	public static PocketServer editing;
	public LoadingDialog spinner = new LoadingDialog();

	EditText nameField;
	EditText ipField;
	EditText portField;
	EditText descriptionField;
	/**
	 * Base64 of the picked banner's bytes, or "nobanner".
	 */
	String banner = "nobanner";
	/**
	 * Stays "" until an image is picked, and is sent along with banner.
	 */
	String extension = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_server);
		Keyboard.keyboardDismiss(findViewById(R.id.addServerContainer), this);

		nameField = findViewById(R.id.addServerNameField);
		ipField = findViewById(R.id.addServerIPField);
		portField = findViewById(R.id.addServerPortField);
		descriptionField = findViewById(R.id.addServerDescriptionField);
		if (editing != null)
		{
			nameField.setText(editing.getName());
			ipField.setText(editing.getIP());
			// Appending "" turns the int port into text for the field.
			portField.setText(editing.getPort() + "");
			descriptionField.setText(editing.getDescription());
		}

		findViewById(R.id.addServerBannerButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_BANNER);
			}
		});

		findViewById(R.id.addServerSubmitButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = nameField.getText().toString();
				String ip = ipField.getText().toString();
				String description = descriptionField.getText().toString();
				// -1 stays when the field is empty or not a number, so the range check below
				// reports it.
				int port = -1;
				try
				{
					port = Integer.parseInt(portField.getText().toString());
				} catch (NumberFormatException e)
				{
					// Checked below.
				}
				String errorMessage = "";
				if (name.length() <= 0)
				{
					errorMessage += "Please enter the server's name.\n";
				}
				if (ip.length() <= 0)
				{
					errorMessage += "Please enter the server's IP.\n";
				}
				// "70000" parses but fails this check, and "abc" fails it as -1.
				if (port < 1 || port > 65535)
				{
					errorMessage += "Please enter a port from 1 to 65535.\n";
				}
				if (description.length() <= 0)
				{
					errorMessage += "Please enter a description.\n";
				}
				// Every problem found is collected, one per line, into a single toast instead of
				// stopping at the first one.
				if (!errorMessage.equals(""))
				{
					ToastUtil.createToast(errorMessage, AddServerActivity.this);
					return;
				}

				// A spinner left under this tag by an earlier submit is removed before the same
				// instance is shown again.
				FragmentUtil.removeFrag(AddServerActivity.this, "add_server_loading");
				spinner.show(getFragmentManager(), "add_server_loading");
				// The session is read at click time, not when the screen opens.
				Session session = Session.currentSession;
				if (editing != null)
				{
					HttpHelper.editServer(AddServerActivity.this, editing.getID(), name, ip, port, description, banner,
							session.getKey(), session.getUsername(), extension);
				} else
				{
					HttpHelper.addServer(AddServerActivity.this, name, ip, port, description, banner,
							session.getKey(), session.getUsername(), extension);
				}
			}
		});

		findViewById(R.id.addServerBackButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick, and a result that carries no URI.
		if (requestCode != PICK_BANNER || resultCode != RESULT_OK || data == null || data.getData() == null)
		{
			return;
		}
		Uri uri = data.getData();
		try
		{
			InputStream in = getContentResolver().openInputStream(uri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the stream in 8 KB chunks until read returns -1.
			for (int n; (n = in.read(buffer)) != -1; )
			{
				bytes.write(buffer, 0, n);
			}
			in.close();
			String type = getContentResolver().getType(uri);
			// The MIME type is preferred; the URI path is used only when the resolver reports no
			// type.
			String name = type != null ? type : uri.getPath();
			// Takes the text after whichever comes later, the last '/' or the last '.'.
			// "image/png" gives "png" and "/x/pic.jpg" gives "jpg". With neither character
			// present, -1 + 1 = 0 keeps the whole string.
			extension = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('.')) + 1);
			// NO_WRAP yields one line with no line breaks.
			banner = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e)
		{
			// The failure happens before banner or extension is assigned, so both keep their
			// earlier values.
			ToastUtil.createToast("We couldn't read that image.", this);
		}
	}
}
