// Starts the app: the backend stand-in on 127.0.0.1, then MainActivity under Robolectric (the
// host), with the setting pointing at the stand-in; prints what the first screen shows once the
// first page of servers has loaded. Run with: mvn -q test -Dtest=StartApp
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.viewcontroller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Runs as one JUnit test so that Robolectric supplies MainActivity's Android environment. The test
 * starts the backend, points both app settings at it, and then drives the main looper until the
 * list has rows. It then lays the list out and prints each bound row as the text gathered by
 * texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free one; the seed folder is resolved against the working
        // directory.
        BackendServer backend = new BackendServer("127.0.0.1", Integer.getInteger("backend.port", 0), new File("stubs/server/backend"));
        String base = "http://127.0.0.1:" + backend.port();
        // Both settings share one base because the backend also serves banners under /banners/ on
        // the same port.
        System.setProperty("serverlist.api", base);
        System.setProperty("serverlist.banners", base);
        System.out.println("Backend stand-in on " + base);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.serversListView);
        // Each pass runs the work posted to the main looper, then sleeps 50 ms so background
        // loading can finish. The loop stops at the first non-zero count or after 20 s, when 0
        // rows are printed.
        for (long end = System.currentTimeMillis() + 20000; list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A tall layout binds every row of the page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        System.out.println("First screen: " + list.getAdapter().getItemCount() + " rows");
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            System.out.println(row.length() == 0 ? "  (ad row)" : "  " + row);
        }
        backend.stop();
    }

    private static void texts(View view, StringBuilder out) {
        // Button extends TextView, so it is excluded here; empty texts are skipped, and " | " goes
        // only between two texts.
        if (view instanceof TextView && !(view instanceof android.widget.Button) && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        // Walks depth-first, so texts appear in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
