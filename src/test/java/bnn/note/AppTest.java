/*
 * Base for the Robolectric tests. Before every test it resets the service state and reports a
 * connected Wi-Fi network. It also gives subclasses helpers to drain the main looper, follow the
 * activity that an activity started, and read the visible text of a view tree. JUnit runs this
 * @Before ahead of any subclass @Before, so data that a subclass seeds sits on top of the reset.
 */
package bnn.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.b_2;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Plays the device and the services for each test: a connected network, empty stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetDevice() {
        FirebaseAuth.resetForTest();
        FirebaseDatabase.reset();
        Tracker.HITS.clear();
        b_2.setPurchasesForTest();
        // Background tasks run at once, so their results reach the main looper in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an available, connected Wi-Fi network as active, so code that checks
        // connectivity takes its online path in every test.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs the tasks already due on the paused main looper; work posted with a delay stays queued
     * until its time.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Drains the looper first, so that an activity start posted there has been recorded before
        // it is taken.
        idle();
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An implicit intent has no component and fails here, as does the start of a different
        // class; the message carries the intent and its extras.
        if (intent == null || intent.getComponent() == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent + (intent == null ? "" : " " + intent.getExtras()));
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** The texts that the screen shows, one per line. */
    static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not shown, because it or an ancestor is hidden, adds nothing, and neither
        // do its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped. Buttons and edit fields are TextViews too, so their labels and
        // contents are included, depth first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
