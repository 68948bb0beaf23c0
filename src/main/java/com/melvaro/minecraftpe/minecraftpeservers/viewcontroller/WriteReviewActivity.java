/*
 * Form for writing a review of the server held in the static currentServer, which must be set
 * before the send button is pressed. The send button checks the name, title and text; on any
 * failure it shows a single toast listing every problem and stops. Otherwise it hides the
 * keyboard, shows a spinner and passes the fields to HttpHelper.sendReview. reviewSuccess then
 * closes the form and adds the review to ReviewsActivity if that screen is open. Tapjoy is told
 * when the activity starts and stops.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melvaro.minecraftpe.minecraftpeservers.AnalyticsTrackers;
import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.net.impl.HttpHelper;
import com.melvaro.minecraftpe.minecraftpeservers.servers.PocketServer;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Review;
import com.melvaro.minecraftpe.minecraftpeservers.util.FragmentUtil;
import com.melvaro.minecraftpe.minecraftpeservers.util.Keyboard;
import com.melvaro.minecraftpe.minecraftpeservers.view.LoadingDialog;
import com.tapjoy.Tapjoy;

public class WriteReviewActivity extends AppCompatActivity
{
    /**
     * Static, so the caller sets it before opening this screen; both the send step and
     * reviewSuccess read it.
     */
    public static PocketServer currentServer;
    EditText nameField;
    EditText reviewField;
    EditText titleField;
    public LoadingDialog spinner = new LoadingDialog();

    @Override
    protected void onStart() {
        super.onStart();
        Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        // The stop notice is sent before super.onStop(), mirroring onStart, where it is sent after
        // super.onStart().
        Tapjoy.onActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_review);

        Keyboard.keyboardDismiss(findViewById(R.id.reviewActivityContainer), this);

        Keyboard.keyboardDismiss(findViewById(R.id.reviewContainer), this);

        this.nameField = findViewById(R.id.reviewNameField);
        this.titleField = findViewById(R.id.reviewTitleField);
        this.reviewField = findViewById(R.id.reviewTextField);

        findViewById(R.id.sendReviewButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String str_name = nameField.getText().toString();
                String str_title = titleField.getText().toString();
                String str_review = reviewField.getText().toString();
                // Problems are added up as lines of one message. Example: an empty name and the
                // title "ab" give two lines in a single toast.
                String errorMessage = "";

                if (str_name.length() <= 0)
                {
                    errorMessage += "Please enter your name.\n";
                }

                // Example: "ab" fails and "abc" passes. The review text needs at least 10
                // characters.
                if (str_title.length() < 3)
                {
                    errorMessage += "Please enter a title of at least 3 characters.\n";
                }

                if (str_review.length() < 10)
                {
                    errorMessage += "Please enter a review of at least 10 characters.\n";
                }

                if (!(errorMessage.equals("")))
                {
                    ToastUtil.createToast(errorMessage, WriteReviewActivity.this);
                    return;
                }

                // The keyboard is hidden for each of the three fields, since any one of them may
                // hold focus.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(titleField.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(reviewField.getWindowToken(), 0);


                // Any spinner left under this tag is removed before a new one is shown.
                FragmentUtil.removeFrag(WriteReviewActivity.this, "send_review_loading");
                WriteReviewActivity.this.spinner.show(getFragmentManager(), "send_review_loading");

                HttpHelper.sendReview(WriteReviewActivity.this, currentServer, str_name, str_title, str_review);
            }
        });

        findViewById(R.id.reviewBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Tracker mTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        mTracker.setScreenName(getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Finishes a successful send: runs on the UI thread, dismisses the spinner, shows a toast,
     * calls addComment on currentServer and closes the form. finish() doesn't end run(), so the
     * open ReviewsActivity, if any, still gets the new review appended and its empty-list view
     * hidden.
     */
    public final void reviewSuccess(final Review review)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                WriteReviewActivity.this.spinner.dismiss();
                ToastUtil.createToast("Your review has been added!", WriteReviewActivity.this);
                currentServer.addComment();
                finish();

                if (ReviewsActivity.instance != null) {
                    ReviewsActivity.instance.noReviews.setVisibility(View.INVISIBLE);
                    ReviewsActivity.instance.listAdapter.add(review);
                }
            }
        });
    }
}
