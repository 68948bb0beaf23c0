/*
 * Wraps every backend call the app makes. Each method builds a path or a map of POST fields and
 * hands them, with an anonymous HttpCallback, to HttpDispatcher. The callback parses the JSONArray
 * reply into PocketServer, Review or FAQ objects, or reads a "result" string from its first
 * element. Parsed lists go back to the requesting screen, and UI work such as dismissing the
 * spinner, toasts and finishing is posted through runOnUiThread. Failures arrive in
 * handleException, which mostly goes to showError. Static state shared here includes
 * Session.currentSession, PagerAdapter.manageFragmentState, ServerManager.instance,
 * AddServerActivity.editing, ManageServersPlaceholder.instance and MainActivity.instance.
 */
package com.melvaro.minecraftpe.minecraftpeservers.net.impl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.melvaro.minecraftpe.minecraftpeservers.constants.AppConstants;
import com.melvaro.minecraftpe.minecraftpeservers.exceptions.APIException;
import com.melvaro.minecraftpe.minecraftpeservers.io.BannerUtil;
import com.melvaro.minecraftpe.minecraftpeservers.net.HttpCallback;
import com.melvaro.minecraftpe.minecraftpeservers.net.HttpDispatcher;
import com.melvaro.minecraftpe.minecraftpeservers.servers.FAQ;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Review;
import com.melvaro.minecraftpe.minecraftpeservers.servers.ServerManager;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Session;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.view.InfoDialog;
import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.AddServerActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ChangePasswordActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.FAQFragment;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.FavouriteServersFragment;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.LoginFragment;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ManageServersFragment;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ManageServersPlaceholder;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.PagerAdapter;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.RegisterFragment;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ReviewsActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerListFragment;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ToastUtil;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.WriteReviewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains helper methods for performing HTTP requests to the backend API.
 */
public final class HttpHelper {
	
	/**
	 * Posts the credentials to /session/start. On a reply it reads session_key from the first
	 * element and stores a new Session in Session.currentSession. Only then does it post the UI
	 * switch that dismisses the spinner and moves the manage tab to its MANAGE state.
	 */
	public static void generateSessionKey(final LoginFragment fragment, final String username, String password){
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("username", username);
		postMap.put("password", password);
		HttpDispatcher.unauthenticatedPostRequest("/session/start", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				// Errors are shown through ManageServersPlaceholder.instance's activity rather
				// than the fragment's own, so that static instance must be set when this callback
				// fires.
				showError(ManageServersPlaceholder.instance.getActivity(), fragment.spinner, ex);
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					// An empty array or a missing session_key throws JSONException here. That ends
					// in the catch below without touching Session.currentSession or the UI.
					String key = arr.getJSONObject(0).getString("session_key");
					Session.currentSession = new Session(key, username);
					ManageServersPlaceholder.instance.getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							fragment.spinner.dismiss();
							// Both the static pager state and the placeholder's view are changed
							// together inside this UI-thread runnable, state first, then
							// setManage.
							PagerAdapter.manageFragmentState = PagerAdapter.ManageFragmentState.MANAGE;

							ManageServersPlaceholder.instance.setManage();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap);
	}
	
	/**
	 * Authenticated GET of the user's own servers. session_key and username go to the dispatcher
	 * as separate arguments, not into the path. Every element becomes a PocketServer that also
	 * carries api_key; the list and single-server calls below build theirs with a null key.
	 */
	public static void getMyServers(final ManageServersFragment fragment, String username, String session_key){
		HttpDispatcher.authenticatedGetRequest("/servers/myservers/", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(ManageServersPlaceholder.instance.getActivity(),fragment.spinner,ex);
				
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				ArrayList<PocketServer> foundServer = new ArrayList<PocketServer>();
				// Each element has its own try, so one malformed entry is dropped without losing
				// the rest. For example, three elements where the second lacks "votes" deliver a
				// list of two.
				for (int i =0;i < arr.length();i++){
					try {
						JSONObject obj = arr.getJSONObject(i);
						int id = obj.getInt("id");
						String serverName = obj.getString("name");
						String ip = obj.getString("ip");
						int port = obj.getInt("port");
						int players = obj.getInt("players");
						int slots = obj.getInt("slots");
						String banner = obj.getString("banner");
						String description = obj.getString("description");
						String version = obj.getString("version");
						int votes = obj.getInt("votes");
						String apikey = obj.getString("api_key");
						int commentCount = obj.getInt("commentCount");
						PocketServer pe = new PocketServer(id, serverName, ip, port, banner, players, slots, description, version, votes, apikey, commentCount);
						foundServer.add(pe);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Called even when the reply is empty. These servers are not registered in
				// ServerManager.instance, unlike those from getServers.
				fragment.onServersLoaded(foundServer);
				
			}
		}, session_key, username);
	}
	
	/**
	 * Fetches one page of the public server list. Each parsed server is registered in
	 * ServerManager.instance and gets a one-time look in the banner cache before the whole page
	 * goes to onServersLoaded.
	 */
	public static void getServers(final ServerListFragment fragment, int pageNumber, String sortby, String filter){
		// A null filter drops the query string; another is URL-encoded. Example: page 2, sortby
		// "votes", filter "a&b" gives "/servers/list/2/votes?thename=a%26b".
		HttpDispatcher.unauthenticatedGetRequest("/servers/list/" + pageNumber + "/" + sortby + (filter != null ? ("?thename=" + Uri.encode(filter)): ""), new HttpCallback() {
			
			
			@Override
			public void handleException(APIException ex) {
				showError(fragment.getActivity(), fragment.spinner,ex);
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				ArrayList<PocketServer> foundServer = new ArrayList<PocketServer>();
				for (int i =0;i < arr.length();i++){
					try {
						JSONObject obj = arr.getJSONObject(i);
						int id = obj.getInt("id");
						String serverName = obj.getString("name");
						String ip = obj.getString("ip");
						int port = obj.getInt("port");
						int players = obj.getInt("players");
						int slots = obj.getInt("slots");
						String banner = obj.getString("banner");
						String description = obj.getString("description");
						String version = obj.getString("version");
						int votes = obj.getInt("votes");
						int commentCount = obj.getInt("commentCount");

						PocketServer pe = new PocketServer(id, serverName, ip, port, banner, players, slots, description, version, votes, null, commentCount);
						// The server is registered before the banner check, so the cached image or
						// gif bytes are set on the same object that was just added.
						ServerManager.instance.addServer(pe);
						// fileChecked gates the cache read so it happens at most once per
						// PocketServer object. A banner named "nobanner" is never looked up.
						if (!pe.fileChecked && !pe.getBanner().equals("nobanner")){
							pe.fileChecked = true;
							// readBanner can return null, which is checked below. In that case
							// neither gifData nor cachedBannerImage is set, but fileChecked is
							// already true, so this object is not retried.
							byte[] data = BannerUtil.instance.readBanner(pe.getBanner());
							if (data != null){
								// A name ending in "gif" keeps its raw bytes in gifData; any other
								// is decoded to a bitmap now. For example, "b.gif" fills gifData
								// and "b.png" fills cachedBannerImage.
								if (pe.getBanner().endsWith("gif")){
									pe.gifData = data;
								}
								else {
									// Decoding runs inside the callback for each server whose
									// banner was found in the cache, once per object because of
									// fileChecked.
									pe.cachedBannerImage = new BitmapDrawable(BitmapFactory.decodeByteArray(data,0,data.length));
								}
							}
						}
						foundServer.add(pe);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				fragment.onServersLoaded(foundServer);
			}
		});
	}
	
	/**
	 * Loads the reviews for server id. The error path still calls onReviewsLoaded with an empty
	 * list, so the activity gets a load result on both success and failure.
	 */
	public static void getReviews(final int id, final ReviewsActivity activity) {
		HttpDispatcher.unauthenticatedGetRequest("/servers/comments/" +id, new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				Log.d("app", "eror",ex);
				showError(activity,activity.spinner, ex);
				activity.onReviewsLoaded(new ArrayList<Review>());
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				ArrayList<Review> response = new ArrayList<Review>();
				for (int i =0;i < arr.length();i++){
					try {
						JSONObject obj = arr.getJSONObject(i);

						String title = obj.getString("title");
						String comment = obj.getString("comment");
						String poster = obj.getString("poster");
						// The timestamp is kept as the string the server sent. sendReview builds
						// its local copy as whole seconds in a string.
						String stamp = obj.getString("timestamp");
						Review r = new Review(title, poster, stamp, comment);
						response.add(r);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				activity.onReviewsLoaded(response);
			}
		});
	}
	
	/**
	 * Loads the FAQ list. Entries missing question or answer are skipped one by one, while a
	 * request error only shows the toast and never calls onFAQsLoaded.
	 */
	public static void getFAQs(final FAQFragment fragment) {
		HttpDispatcher.unauthenticatedGetRequest("/user/faq", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(fragment.getActivity(), fragment.spinner, ex);
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				ArrayList<FAQ> response = new ArrayList<FAQ>();
				for (int i =0;i < arr.length();i++){

					try {
						JSONObject obj = arr.getJSONObject(i);

						String question = obj.getString("question");
						String answer = obj.getString("answer");
						FAQ faq = new FAQ(question, answer);
						response.add(faq);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				fragment.onFAQsLoaded(response);
			}
		});
	}
	/**
	 * Fetches a single server by id for the list fragment. Only the first array element is read
	 * and any others are ignored. Here "description" is required, unlike in the
	 * FavouriteServersFragment overload.
	 */
	public static void getSpecificServer(final ServerListFragment fragment,int id){
		HttpDispatcher.unauthenticatedGetRequest("/servers/server/" + id, new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(fragment.getActivity(), fragment.spinner,ex);					
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					ArrayList<PocketServer> foundServer = new ArrayList<PocketServer>();
					JSONObject obj = arr.getJSONObject(0);
					// Inside this callback the id read from the reply shadows the method's id
					// parameter, so the server's own id is what gets stored.
					int id = obj.getInt("id");
					String serverName = obj.getString("name");
					String ip = obj.getString("ip");
					int port = obj.getInt("port");
					int players = obj.getInt("players");
					int slots = obj.getInt("slots");
					String banner = obj.getString("banner");
					String description = obj.getString("description");
					String version = obj.getString("version");
					int votes = obj.getInt("votes");
					int commentCount = obj.getInt("commentCount");
					PocketServer pe = new PocketServer(id, serverName, ip, port, banner, players, slots, description, version, votes, null, commentCount);
					ServerManager.instance.addServer(pe);
					foundServer.add(pe);
					// The fragment receives a one-element list. This path does no banner cache
					// lookup, unlike getServers.
					fragment.onServersLoaded(foundServer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/**
	 * Same single-server fetch for the favourites screen, except that a missing description
	 * becomes "" instead of failing the whole parse.
	 */
	public static void getSpecificServer(final FavouriteServersFragment fragment,int id){
		HttpDispatcher.unauthenticatedGetRequest("/servers/server/" + id, new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(fragment.getActivity(), fragment.spinner,ex);					
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					ArrayList<PocketServer> foundServer = new ArrayList<PocketServer>();
					JSONObject obj = arr.getJSONObject(0);
					int id = obj.getInt("id");
					String serverName = obj.getString("name");
					String ip = obj.getString("ip");
					int port = obj.getInt("port");
					int players = obj.getInt("players");
					int slots = obj.getInt("slots");
					String banner = obj.getString("banner");
					String description = "";
					// With this has() check, a reply without "description" still yields a
					// PocketServer and reaches onServersLoaded.
					if (obj.has("description")){
						description = obj.getString("description");
					}
					String version = obj.getString("version");
					int votes = obj.getInt("votes");
					int commentCount = obj.getInt("commentCount");
					PocketServer pe = new PocketServer(id, serverName, ip, port, banner, players, slots, description, version, votes, null, commentCount);
					ServerManager.instance.addServer(pe);
					foundServer.add(pe);
					fragment.onServersLoaded(foundServer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/**
	 * poster, title and comment go into the map as typed (HttpDispatcher URL-encodes every POST
	 * value), and the id is sent as plain digits.
	 */
	public static void sendReview(final WriteReviewActivity activity,final PocketServer ps,final String poster, final String title, final String comment) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("id", Integer.toString(ps.getID()));
		postMap.put("poster", poster);
		postMap.put("title", title);
		postMap.put("comment", comment);
		HttpDispatcher.unauthenticatedPostRequest("/servers/comments/add", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(activity, activity.spinner, ex);
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					String result = arr.getJSONObject(0).getString("result");
					// Only the exact string "success" calls reviewSuccess; any other result calls
					// nothing on the activity.
					if (result.equals("success")){
						// Long division truncates to whole seconds. For example, 1700000000123 ms
						// gives "1700000000". The locally echoed review uses device time, not a
						// server-issued stamp.
						long timestamp = System.currentTimeMillis() / 1000l;
						String stamp = timestamp + "";
						activity.reviewSuccess(new Review(title, poster, stamp, comment));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap);
	}		
	
	/**
	 * Posts a vote for ps from the favourites screen. The email argument is sent under the
	 * "username" field and the server id as decimal digits under "server".
	 */
	public static void voteForServer(final FavouriteServersFragment fragment,PocketServer ps, String email) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("server", Integer.toString(ps.getID()));
		postMap.put("username", email);
		HttpDispatcher.unauthenticatedPostRequest("/servers/vote", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(fragment.getActivity(), fragment.spinner, ex);
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					String result = arr.getJSONObject(0).getString("result");
					if (result.equals("success")){
						// On success the spinner is dismissed, a toast shown and then the
						// interstitial requested, all in one UI-thread runnable; other results
						// leave the UI as it was.
						fragment.getActivity().runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								fragment.spinner.dismiss();
								ToastUtil.createToast("Your vote has been registered!", fragment.getActivity());
								AppConstants.showInterstitial(fragment.getActivity(), true);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap);
	}
	
	/**
	 * Same vote request and success handling as the FavouriteServersFragment overload, for the
	 * server list screen.
	 */
	public static void voteForServer(final ServerListFragment fragment,PocketServer ps, String email) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("server", Integer.toString(ps.getID()));
		postMap.put("username", email);
		HttpDispatcher.unauthenticatedPostRequest("/servers/vote", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(fragment.getActivity(), fragment.spinner, ex);
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					String result = arr.getJSONObject(0).getString("result");
					if (result.equals("success")){
						fragment.getActivity().runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								fragment.spinner.dismiss();
								ToastUtil.createToast("Your vote has been registered!", fragment.getActivity());
								AppConstants.showInterstitial(fragment.getActivity(), true);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap);
	}
 
	
	/**
	 * Posts the error display to the UI thread. Any exception from dismissing or toasting, such as
	 * a null spinner, is caught and printed inside the runnable rather than propagated. The
	 * activity itself must be non-null because runOnUiThread is called outside that try.
	 */
	public static void showError(final Activity activity, final LoadingDialog spinner, final APIException apiEx) {
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try {
					spinner.dismiss();
					// The toast text is whatever APIException.getDescription returns for this
					// failure.
					ToastUtil.createToast(apiEx.getDescription(), activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});	
	}


	/**
	 * Registers the device's uuid and os string. Errors are ignored entirely; on success the
	 * running app's versionCode is saved in the default SharedPreferences.
	 */
	public static void registerDevice(final MainActivity activity,String deviceID, String os) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("uuid", deviceID);
		postMap.put("device",os);
		HttpDispatcher.unauthenticatedPostRequest("/user/device/create", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					String result = arr.getJSONObject(0).getString("result");
					if (result.equals("success")){
						// The preference key is the literal string "1", and any code reading this
						// value must use the same key.
						String KEY_PREF_VER_CODE = "1";
						final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
						try {
				        // Looks up this app's own package. If that lookup fails, a warning is
				        // logged and the preference is left unchanged.
				        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				        // commit() writes the preference synchronously on the callback's thread
				        // and its boolean result is not checked.
				        prefs.edit().putInt(KEY_PREF_VER_CODE,  info.versionCode).commit();
				    } catch (PackageManager.NameNotFoundException e) {
				        Log.w("app", "Unable to determine current app version from pacakge manager.");
				    }
 					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap);
	}
	
	/**
	 * Creates an account from username, password and email. On "success" it dismisses the spinner,
	 * closes the register screen through the static RegisterFragment.close and shows a toast via
	 * the placeholder's activity.
	 */
	public static void registerUser(final RegisterFragment fragment,String username, String password, String email) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("username", username);
		postMap.put("password",password);
		postMap.put("email", email);
		HttpDispatcher.unauthenticatedPostRequest("/user/create", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(ManageServersPlaceholder.instance.getActivity(), fragment.spinner, ex);

			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					String result = arr.getJSONObject(0).getString("result");
					if (result.equals("success")){
						ManageServersPlaceholder.instance.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								fragment.spinner.dismiss();
								RegisterFragment.close();
								ToastUtil.createToast("You have successfully registered", ManageServersPlaceholder.instance.getActivity());
							}
						});
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap);
	}

	/**
	 * Authenticated POST whose map holds only the new and old passwords; session and username are
	 * passed to the dispatcher separately. On "success" it toasts, dismisses the spinner and
	 * finishes the activity.
	 */
	public static void changePassword(final ChangePasswordActivity activity,String oldpassword, String newpassword,String session, String username) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("password", newpassword);
		postMap.put("oldpassword", oldpassword);
		HttpDispatcher.authenticatedPostRequest("/user/modify", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(activity, activity.spinner, ex);

			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					String result = arr.getJSONObject(0).getString("result");
					if (result.equals("success")){
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.createToast("Your password has been changed.", activity);
								activity.spinner.dismiss();
								activity.finish();
							}
						});
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap,session,username);
	}

	/**
	 * input is sent as given under "input". On success the forgot-password view is hidden with
	 * INVISIBLE, so it keeps its layout space.
	 */
	public static void forgotPassword(final LoginFragment fragment,String input) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("input", input);
		HttpDispatcher.unauthenticatedPostRequest("/user/forgotten", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(ManageServersPlaceholder.instance.getActivity(), fragment.spinner, ex);
			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					String result = arr.getJSONObject(0).getString("result");
					if (result.equals("success")){
						ManageServersPlaceholder.instance.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								fragment.spinner.dismiss();
								ToastUtil.createToast("Instruction to change your password have been mailed to your email address", ManageServersPlaceholder.instance.getActivity());
								fragment.forgotPasswordView.setVisibility(View.INVISIBLE);
							}
						});
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap);
	}

	/**
	 * Removes the server held by the given holder, sending only its numeric id. On "success" the
	 * same KeyValueHolderMyServer instance that was passed in is handed back to
	 * fragment.removeServer.
	 */
	public static void removeServer(final ManageServersFragment fragment,final ManageServersFragment.KeyValueHolderMyServer server, String session, String username) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("id", Integer.toString(server.pe.getID()));
		HttpDispatcher.authenticatedPostRequest("/servers/remove", new HttpCallback() {
			
			@Override
			public void handleException(APIException ex) {
				showError(ManageServersPlaceholder.instance.getActivity(), fragment.spinner, ex);

			}
			
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					String result = arr.getJSONObject(0).getString("result");
					if (result.equals("success")){
						ManageServersPlaceholder.instance.getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								fragment.spinner.dismiss();
								ToastUtil.createToast("Your server has been removed.", ManageServersPlaceholder.instance.getActivity());
								fragment.removeServer(server);
							}
						});
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap,session,username);
	}

	/**
	 * Creates a server listing. The port is sent as decimal text, for example 19132 becomes
	 * "19132", and "os" is always "Android". Banner and extension are sent exactly as given.
	 */
	public static void addServer(final AddServerActivity activity,String servername,String ip, int port, String description, String banner, String session, String username,String extension) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("name", servername);
		postMap.put("ip", ip);
		postMap.put("port", Integer.toString(port));
		postMap.put("description", description);
		postMap.put("banner", banner);
		postMap.put("extension", extension);
		postMap.put("os", "Android");

		HttpDispatcher.authenticatedPostRequest("/servers/add", new HttpCallback() {
			
			@Override
			public void handleException(final APIException ex) {
				// showError posts its own runnable, so the error display runs one posted step
				// after this one.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showError(activity, activity.spinner, ex);
						
					}
				});
			}
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					final String result = arr.getJSONObject(0).getString("result");
					// The spinner dismissal is queued for any result string. The success runnable
					// is queued after it, so on "success" the dismiss runs before the toast and
					// finish.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							activity.spinner.dismiss();
						}
					});
					if (result.equals("success")){
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.createToast("Your server has been added.", activity);
								activity.finish();
							}
						});
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap,session,username);
	}

	/**
	 * Same request as addServer plus the server id, sent to /servers/edit. On "success" the name,
	 * ip, port and description are copied into the static AddServerActivity.editing before the
	 * activity finishes.
	 */
	public static void editServer(final AddServerActivity activity,int id,final String servername,final String ip, final int port, final String description, String banner, String session, String username,String extension) {
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("id", Integer.toString(id));
		postMap.put("name", servername);
		postMap.put("ip", ip);
		postMap.put("port", Integer.toString(port));
		postMap.put("description", description);
		postMap.put("banner", banner);
		postMap.put("extension", extension);
		postMap.put("os", "Android");

		HttpDispatcher.authenticatedPostRequest("/servers/edit", new HttpCallback() {
			
			@Override
			public void handleException(final APIException ex) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showError(activity, activity.spinner, ex);
						
					}
				});
			}
			@Override
			public void handleCallback(JSONArray arr) {
				try {
					final String result = arr.getJSONObject(0).getString("result");
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							activity.spinner.dismiss();
						}
					});
					if (result.equals("success")){
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.createToast("Your server has been modified.", activity);
								// AddServerActivity.editing must be non-null when an edit
								// succeeds. Banner and extension are not copied back to it.
								AddServerActivity.editing.setName(servername);
								AddServerActivity.editing.setIP(ip);
								AddServerActivity.editing.setPort(port);
								AddServerActivity.editing.setDescription(description);
								activity.finish();
							}
						});
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, postMap,session,username);
	}
	
	/**
	 * Asks the backend for platform messages keyed by device model. Each element whose message is
	 * not "All good" opens an InfoDialog tagged "info_platform" on MainActivity.instance. Request
	 * errors are ignored.
	 */
	public static void grabPlatformMessage(final Activity activity){
		try {
			// The model is URL-encoded into one path segment. For example, "Model X 2" becomes
			// "Model%20X%202".
			HttpDispatcher.unauthenticatedGetRequest("/message/android/" + Uri.encode(Build.MODEL) +  "/51", new HttpCallback() {
	
	
				@Override
				public void handleException(final APIException ex) {
				}
	
				@Override
				public void handleCallback(JSONArray arr) {
						for (int i =0;i < arr.length();i++){
							try {
								JSONObject obj = arr.getJSONObject(i);
								final String message = obj.getString("message");
								// The match ignores case, so "ALL GOOD" also shows no dialog.
								if (!message.equalsIgnoreCase("All good")){
									activity.runOnUiThread(new Runnable() {				
										@Override
										public void run() {
											InfoDialog dialog = new InfoDialog();
											dialog.title = "Attention!";
											dialog.message = message;
											dialog.type = 1;
											try {
												// The dialog is attached to MainActivity.instance's
												// fragment manager, not to the activity passed in,
												// which is used only for runOnUiThread. The
												// removeFrag call uses the same tag as show.
												FragmentUtil.removeFrag(MainActivity.instance,"info_platform");
												dialog.show(MainActivity.instance.getFragmentManager(),"info_platform");
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
				}
			});
		} catch (Exception e) {
			// This outer catch only covers exceptions thrown while building the path or calling
			// the dispatcher; parsing errors are caught inside the callback.
			e.printStackTrace();
		}
	
	}
 }
