/*
 * Runs one random call between the signed-in app and a second session client, then follows the
 * partner through Moments: the partner's photo file appears on disk, the list shows the partner as
 * the newest entry, a tap opens a profile dialog that leads to ProfileActivity, and edit-mode
 * selection plus delete removes both the entry and the photo. The helpers lay the window out at a
 * fixed size so the RecyclerView has child views, and synthesise a tap from raw touch events.
 */
package com.solmetec.dice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.backend.User2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/** Moments: the partners of random calls, kept on the phone. Facebook ids start with 95. */
@RunWith(Host.Runner.class)
public class MomentsTest {
    @Test
    public void thePartnerOfACallIsKeptInMomentsOpensTheirProfileAndIsDeleted() throws Exception {
        // Mona's account gets a face photo over HTTP before the app signs in as her.
        ProfileTest.account("9501", "Mona", 1, true);
        MainActivity activity = Host.signedIn("9501", "Mona", "female");
        Peer peer = Peer.join("9502", "Nils", 0);
        try {
            // The hang-up in finally is reached even when talking throws.
            InCallTest.talkTo(activity, peer); // the 5 s countdown ends: the partner is saved
        } finally {
            InCallTest.hangUp(activity, peer);
        }
        // The saved moment's photo is expected at the path the app derives for the partner's uid.
        File photo = new File(User2.instance.getPhotoPath(activity, peer.uid));
        // Polls at most 20 rounds of 200 ms of app time, about 4 s, and stops as soon as the file
        // exists.
        for (int i = 0; i < 20 && !photo.exists(); i++) InCallTest.run(activity, 200);
        assertTrue(photo.exists());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_moments));
        // The shadow records the started intent instead of launching it, so the test builds
        // MomentActivity from that intent.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MomentActivity.class.getName(), open.getComponent().getClassName());
        MomentActivity moments = Robolectric.buildActivity(MomentActivity.class, open).setup().get();
        InCallTest.run(activity, 1000); // the first load runs after 300 ms on a worker thread
        RecyclerView list = laidOut(moments);
        assertEquals(peer.uid, moments.items.get(1).id); // the newest, under the day's header
        // Child 1 is the peer's cell, the same entry checked just above.
        tap(list.getChildAt(1));
        Dialog dialog = moments.profileDialog;
        assertEquals("Nils", ((TextView) dialog.findViewById(R.id.textViewName)).getText().toString());
        dialog.findViewById(R.id.btnViewProfile).performClick();
        Intent profile = shadowOf(moments).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(peer.uid, profile.getStringExtra("uid"));
        assertFalse(dialog.isShowing());

        // Edit mode turns the next tap into a selection rather than a profile dialog.
        moments.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        InCallTest.run(activity, 500); // a moment later than the last tap, not a double tap
        tap(laidOut(moments).getChildAt(1));
        InCallTest.run(activity, 200); // the cell shows its check mark
        assertEquals(1, moments.selectedItems.size());
        moments.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // selectionMode going false marks the end of the delete; waits up to 20 × 200 ms.
        for (int i = 0; i < 20 && moments.selectionMode; i++) InCallTest.run(activity, 200); // deleted on a worker thread
        InCallTest.run(activity, 200);
        assertFalse(photo.exists());
        for (MomentActivity.Moment m : moments.items) assertFalse(peer.uid.equals(m.id));
    }

    /** The list as drawn in the activity's window. */
    private static RecyclerView laidOut(MomentActivity moments) {
        // RecyclerView creates and places child views only during layout, so without this exact
        // 1080×1920 measure and layout pass getChildAt would find nothing.
        View decor = moments.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return moments.findViewById(R.id.recyclerView);
    }

    private static void tap(View cell) {
        // Down and up share one downTime and the point (10,10) inside the cell; the up follows 50
        // ms later, a short press the view handles as a click.
        long down = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
