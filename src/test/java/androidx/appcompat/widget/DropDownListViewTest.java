/*
 * Checks DropDownListView's autoscroll of forwarded drags under Robolectric. The choreographer is
 * paused, so frames run only when frames() moves the main looper's clock on. listView builds the
 * list in a fresh activity, drag forwards a one-pointer event to onForwardedEvent, and offset with
 * movedDuring turns positions into pixels scrolled over a time window. The last test calls the
 * helper's velocity and edge methods directly.
 */
package androidx.appcompat.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.core.widget.ListViewAutoScrollHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class DropDownListViewTest {

    /** A laid-out list of 100 rows, more than fit. */
    private static DropDownListView listView() {
        // Frames come as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DropDownListView list = new DropDownListView(activity);
        String[] rows = new String[100];
        for (int i = 0; i < rows.length; i++) rows[i] = "row " + i;
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        // Runs pending frames so the list has a height and child views before use.
        frames(50);
        return list;
    }

    private static boolean drag(DropDownListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain makes one pointer with id 0, so pointer id 0 is found and the event
        // counts as handled unless it is an up or a cancel.
        return list.onForwardedEvent(MotionEvent.obtain(now, now, action, 10, y, 0), 0);
    }

    private static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void dragHeldNearAnEdgeScrollsTheListTowardIt() {
        DropDownListView list = listView();
        assertTrue(drag(list, MotionEvent.ACTION_DOWN, list.getHeight() - 2));
        frames(1000);
        // Two pixels above the bottom lies in the edge zone, so a second of frames moves the first
        // visible row past 0.
        assertTrue(list.getFirstVisiblePosition() > 0);

        DropDownListView top = listView();
        drag(top, MotionEvent.ACTION_DOWN, 2);
        frames(1000);
        // At the top edge the list is already at row 0 and can go no higher, so nothing moves.
        assertEquals(0, top.getFirstVisiblePosition());
        assertEquals(0, top.getChildAt(0).getTop());
    }

    /** How far the list has scrolled, in pixels. */
    private static int offset(DropDownListView list) {
        View first = list.getChildAt(0);
        // Assumes rows of equal height: first visible 3, row height 48 and top -10 give 3 * 48 +
        // 10 = 154.
        return list.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    private static int movedDuring(DropDownListView list, long millis) {
        int before = offset(list);
        frames(millis);
        return offset(list) - before;
    }

    @Test
    public void scrollingRampsUpWhileHeldAndDownOnRelease() {
        DropDownListView list = listView();
        int bottom = list.getHeight() - 2;
        drag(list, MotionEvent.ACTION_DOWN, bottom);
        frames(300);
        int early = movedDuring(list, 100);
        frames(300);
        // While held, the ramp value v climbs to 0.5 and the speed scale is 4v(1 - v), so the
        // later window moves more: v = 0.25 gives 0.75 of full speed, v = 0.5 all of it.
        assertTrue(early > 0 && early < movedDuring(list, 100));

        assertFalse(drag(list, MotionEvent.ACTION_UP, bottom));
        assertFalse(list.mScrollHelper.mEnabled);
        // After the release the helper ramps down rather than stopping, so some scrolling still
        // happens.
        assertTrue(movedDuring(list, 200) > 0);
        frames(400);
        // By now the ramp-down has run out: v reaches 1, the scale 4v(1 - v) is 0 and the frame
        // loop has ended.
        assertEquals(0, movedDuring(list, 1000));
        assertFalse(list.mScrollHelper.mAnimating);

        // Released before the activation delay is over: it never scrolls.
        DropDownListView tapped = listView();
        drag(tapped, MotionEvent.ACTION_DOWN, bottom);
        drag(tapped, MotionEvent.ACTION_CANCEL, bottom);
        assertEquals(0, movedDuring(tapped, 1000));
    }

    @Test
    public void targetVelocityGrowsTowardEachEdgeWithinTheLimits() {
        ListViewAutoScrollHelper helper = new ListViewAutoScrollHelper(listView());
        // A 500 px view has 100 px edge zones.
        assertEquals(0f, helper.computeTargetVelocity(250, 500, 1000, 1), 0f);
        float near = helper.computeTargetVelocity(450, 500, 1000, 1);
        float edge = helper.computeTargetVelocity(500, 500, 1000, 1);
        assertTrue(0 < near && near < edge);
        assertEquals(-edge, helper.computeTargetVelocity(0, 500, 1000, 1), 0f);
        assertEquals(helper.mMaximumVelocity[1], helper.computeTargetVelocity(500, 500, 1e6f, 1), 0f);
        // Very large and very small third arguments give the helper's maximum and minimum
        // velocities at index 1.
        assertEquals(helper.mMinimumVelocity[1], helper.computeTargetVelocity(500, 500, 1, 1), 0f);
        // Outside the view the edge counts in full only while scrolling.
        assertEquals(0f, helper.constrainEdgeValue(-10, 100), 0f);
        helper.mAnimating = true;
        assertEquals(1f, helper.constrainEdgeValue(-10, 100), 0f);
    }
}
