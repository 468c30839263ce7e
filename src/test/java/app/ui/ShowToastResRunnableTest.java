/*
 * Checks under Robolectric that running a ShowToastResRunnable with an activity and a string
 * resource id shows a toast whose text is that resource's resolved string.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.solmetec.dice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowToastResRunnableTest {
    @Test
    public void showsTheAppsStringResource() {
        // setup() drives the activity through create, start and resume, so it can serve as the
        // runnable's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ShowToastResRunnable(activity, R.string.app_name).run();
        assertEquals(activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // Pins the resource's actual value as well, so a change to the app name string fails this
        // test.
        assertEquals("Dice", ShadowToast.getTextOfLatestToast());
    }
}
