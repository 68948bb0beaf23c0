/*
 * Drives the account features of the manage page, page 2 of the main pager, against the local
 * backend that AppTestBase starts. It covers registering with form checks, password reset
 * requests, listing, adding, editing and deleting the user's servers, changing the password, and
 * error replies. Helpers fetch the page's views again on each use, because the login, register and
 * logged-in states swap the page's contents. Each step clicks or types, then waits for a toast or
 * a list count, since replies come back later and are posted to the main looper.
 */
package com.melvaro.minecraftpe.minecraftpeservers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Session;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.AddServerActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ChangePasswordActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ManageServersFragment;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ManageServersPlaceholder;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.ServerDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountTest extends AppTestBase {

    /**
     * Kept so that started() can find the activities the manage page launches from it.
     */
    private MainActivity main;

    /**
     * Looked up on each call rather than stored, since the placeholder's view shows different
     * fields as the user logs in and out.
     */
    private static View page() {
        return ManageServersPlaceholder.instance.getView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private void openManagePage() {
        main = startMain().get();
        // Index 2 is the manage page in MainActivity's pager. Idling runs the work the page switch
        // posted before any field is looked up.
        MainActivity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn(String username, String password) {
        type(page(), R.id.usernameLoginField, username);
        type(page(), R.id.passwordLoginField, password);
        click(page().findViewById(R.id.loginButton));
    }

    /** Logs in and waits for the user's servers. */
    private ListView myServers(String username, String password, int count) {
        logIn(username, password);
        // The list is null-checked first because it only appears once the login reply has switched
        // the page. A count of 0 is valid, for a user with no servers.
        waitFor("my servers", () -> page().findViewById(R.id.myServersList) != null
                && ((ListView) page().findViewById(R.id.myServersList)).getAdapter().getCount() == count);
        return page().findViewById(R.id.myServersList);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a KeyValueHolderMyServer that wraps its PocketServer in pe.
            names.add(((ManageServersFragment.KeyValueHolderMyServer) list.getAdapter().getItem(i)).pe.getName());
        }
        return names;
    }

    /** Leaves the manage page and comes back, which loads the user's servers anew. */
    private ListView reopenManagePage(int count) {
        // Moving to page 0 and idling first is what makes the return to page 2 load again, so the
        // list shows what the backend holds now.
        MainActivity.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.viewPager.setCurrentItem(2);
        waitFor("my servers again", () -> ((ListView) page().findViewById(R.id.myServersList)).getAdapter().getCount() == count);
        return page().findViewById(R.id.myServersList);
    }

    @Test
    public void registerChecksItsFormThenTheNewUserLogsInAndOut() {
        openManagePage();
        // The first click only opens the register form; the second submits it with no password and
        // with emails that do not match.
        click(page().findViewById(R.id.registerButton));
        type(page(), R.id.registerUsernameField, "kim");
        type(page(), R.id.registerEmailField, "kim@example.test");
        type(page(), R.id.confirmEmailField, "kim@other.test");
        click(page().findViewById(R.id.registerButton));
        // Both form errors arrive in one toast, each line ending in a newline, in the order they
        // are checked.
        waitForToast("Please enter your password.\nThe email addresses do not match.\n");

        type(page(), R.id.confirmEmailField, "kim@example.test");
        type(page(), R.id.registerPasswordField, "secret");
        click(page().findViewById(R.id.registerButton));
        waitForToast("You have successfully registered");
        // A successful registration returns to the login form instead of logging the user in.
        assertNotNull(page().findViewById(R.id.loginButton));

        // A new user has no servers, so the wait is for a count of 0.
        myServers("kim", "secret", 0);
        assertEquals("kim", Session.currentSession.getUsername());
        click(page().findViewById(R.id.logoutButton));
        assertNotNull(page().findViewById(R.id.usernameLoginField));
    }

    @Test
    public void forgotPasswordNeedsAnEmailThenMailsInstructions() {
        openManagePage();
        View panel = page().findViewById(R.id.forgot_pass_view);
        // The reset panel starts hidden and is shown by the forgot button; a successful request
        // hides it again.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        click(page().findViewById(R.id.forgot_pass_button));
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(page().findViewById(R.id.requestPassChangeButton));
        waitForToast("Please enter your email address.");

        type(page(), R.id.forgotpassemail, "steve@example.test");
        click(page().findViewById(R.id.requestPassChangeButton));
        waitForToast("Instruction to change your password have been mailed to your email address");
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void myServersAreListedAndAddedWithAndWithoutABanner() throws Exception {
        openManagePage();
        ListView list = myServers("steve", "diamond1", 2);
        assertEquals(Arrays.asList("Lifeboat Survival", "Bed Wars Club"), names(list));

        // A 7 by 2 PNG whose width is checked later on the downloaded banner, which shows that the
        // uploaded image is what comes back.
        File png = File.createTempFile("banner", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(7, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String name : new String[]{"Castle Siege", "Farm & Friends"}) {
            click(page().findViewById(R.id.addServerButton));
            AddServerActivity add = started(main, AddServerActivity.class).get();
            click(add.findViewById(R.id.addServerSubmitButton));
            // The empty form is submitted first on each pass, to check all four validation
            // messages together, including the port range.
            waitForToast("Please enter the server's name.\nPlease enter the server's IP.\nPlease enter a port from 1 to 65535.\nPlease enter a description.\n");

            type(add, R.id.addServerNameField, name);
            type(add, R.id.addServerIPField, "castle.test");
            type(add, R.id.addServerPortField, "19140");
            type(add, R.id.addServerDescriptionField, "Sieges every night.");
            if (name.equals("Castle Siege")) {
                click(add.findViewById(R.id.addServerBannerButton));
                // The banner button starts a GET_CONTENT pick for a result, which the test answers
                // with the temp file's URI.
                ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
                assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
                shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            }
            click(add.findViewById(R.id.addServerSubmitButton));
            waitForToast("Your server has been added.");
            // A successful submit finishes the add form.
            assertTrue(add.isFinishing());
        }

        // The new servers follow the two existing ones, in the order they were added.
        list = reopenManagePage(4);
        assertEquals(Arrays.asList("Lifeboat Survival", "Bed Wars Club", "Castle Siege", "Farm & Friends"), names(list));
        PocketServer castle = ((ManageServersFragment.KeyValueHolderMyServer) list.getAdapter().getItem(2)).pe;
        assertTrue(castle.getBanner().endsWith(".png"));
        // The banner image loads after the list appears, so it is waited for on its own.
        waitFor("uploaded banner", () -> castle.cachedBannerImage != null);
        assertEquals(7, castle.cachedBannerImage.getIntrinsicWidth());
        // A server added without a banner carries "nobanner" as its banner value.
        assertEquals("nobanner", ((ManageServersFragment.KeyValueHolderMyServer) list.getAdapter().getItem(3)).pe.getBanner());
    }

    @Test
    public void myServerIsEditedThenShowsItsNewValuesAndIsDeleted() {
        openManagePage();
        ListView list = myServers("steve", "diamond1", 2);
        // Row 1 is Bed Wars Club; the row view the adapter builds is clicked directly.
        click(list.getAdapter().getView(1, null, list));
        ServerDetailActivity detail = started(main, ServerDetailActivity.class).get();
        assertEquals(9, ((ListView) detail.findViewById(R.id.serverDetailList)).getAdapter().getCount());
        TextView edit = detail.findViewById(R.id.addToMinecraft);
        // For the user's own server, the button with id addToMinecraft is labelled Edit.
        assertEquals("Edit", edit.getText().toString());
        click(edit);

        AddServerActivity form = started(detail, AddServerActivity.class).get();
        // The edit form opens filled with the server's current values, shown here by its IP.
        assertEquals("bedwars.club.test", ((TextView) form.findViewById(R.id.addServerIPField)).getText().toString());
        type(form, R.id.addServerNameField, "Bed Wars Deluxe");
        type(form, R.id.addServerPortField, "19200");
        click(form.findViewById(R.id.addServerSubmitButton));
        waitForToast("Your server has been modified.");

        list = reopenManagePage(2);
        click(list.getAdapter().getView(1, null, list));
        ServerDetailActivity again = started(main, ServerDetailActivity.class).get();
        assertEquals("Bed Wars Deluxe", ((TextView) again.findViewById(R.id.serverDetailTitle)).getText().toString());
        // Row 3 of the detail list holds the port. It is built with a null parent since only its
        // text is read.
        View port = ((ListView) again.findViewById(R.id.serverDetailList)).getAdapter().getView(3, null, null);
        assertEquals("19200", ((TextView) port.findViewById(R.id.serverDetailValue)).getText().toString());

        // Uses the delete button of row 0 in the list that reopenManagePage returned. That list
        // drops the row in place, and the final reopen checks that the backend removed it too.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.deleteServerButton));
        waitForToast("Your server has been removed.");
        assertEquals(Arrays.asList("Bed Wars Deluxe"), names(list));
        assertEquals(Arrays.asList("Bed Wars Deluxe"), names(reopenManagePage(1)));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLongerDoes() {
        openManagePage();
        myServers("steve", "diamond1", 2);
        click(page().findViewById(R.id.modifyPassButton));
        ChangePasswordActivity change = started(main, ChangePasswordActivity.class).get();
        click(change.findViewById(R.id.changePasswordButton));
        // An empty submit reports both missing passwords in one toast.
        waitForToast("Please enter your password.\nPlease enter a new password.\n");

        type(change, R.id.oldPasswordField, "diamond1");
        type(change, R.id.newPasswordField, "emerald2");
        click(change.findViewById(R.id.changePasswordButton));
        waitForToast("Your password has been changed.");
        assertTrue(change.isFinishing());

        click(page().findViewById(R.id.logoutButton));
        // The old password is refused after the change, while logging in with the new one lists
        // the same two servers.
        logIn("steve", "diamond1");
        waitForToast("Wrong username or password.");
        myServers("steve", "emerald2", 2);
    }

    @Test
    public void errorRepliesShowTheirDescriptionAsTheToast() {
        openManagePage();
        // The empty login form is checked before any request and gives both messages.
        click(page().findViewById(R.id.loginButton));
        waitForToast("Please enter your username.\nPlease enter your password.\n");

        click(page().findViewById(R.id.registerButton));
        type(page(), R.id.registerUsernameField, "steve");
        type(page(), R.id.registerEmailField, "s@example.test");
        type(page(), R.id.confirmEmailField, "s@example.test");
        type(page(), R.id.registerPasswordField, "x");
        click(page().findViewById(R.id.registerButton));
        // The backend refuses a username that is taken, and its description is shown as the toast.
        waitForToast("That username is taken.");

        // With the backend stopped, the next submit cannot connect, and the register form stays
        // open.
        backend.stop();
        click(page().findViewById(R.id.registerButton));
        waitForToast("We couldn't connect to our servers\nMake sure your internet is working!");
        assertNotNull(page().findViewById(R.id.registerCancelButton));
    }
}
