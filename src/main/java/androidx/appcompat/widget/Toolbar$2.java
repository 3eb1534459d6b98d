/*
 * Runs one frame of list auto-scrolling when built with classId 6 and a ListViewAutoScrollHelper;
 * any other id returns at once. Each run restarts the scroller if mNeedsReset is set, and ends
 * once the scroller has finished or shouldAnimate() is false. Otherwise it scrolls the target by
 * the scroller's delta and posts itself for the next frame, so the loop lasts while mAnimating
 * stays true.
 */
package androidx.appcompat.widget;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.widget.AutoScrollHelper$ClampedScroller;
import androidx.core.widget.ListViewAutoScrollHelper;

public final class Toolbar$2 implements Runnable {
    public final int $r8$classId;
    public final Object this$0;

    public Toolbar$2(int classId, Object obj) {
        this.$r8$classId = classId;
        this.this$0 = obj;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            case 6:
                // One frame of a ListViewAutoScrollHelper's scrolling.
                ListViewAutoScrollHelper helper = (ListViewAutoScrollHelper) this.this$0;
                if (!helper.mAnimating) {
                    return;
                }
                AutoScrollHelper$ClampedScroller scroller = helper.mScroller;
                // The flag is cleared as it is used, so the ramp restarts from this frame's time
                // just once per request.
                if (helper.mNeedsReset) {
                    helper.mNeedsReset = false;
                    scroller.start();
                }
                // Ending here clears mAnimating and posts nothing, so no further frames run.
                if (scroller.isFinished() || !helper.shouldAnimate()) {
                    helper.mAnimating = false;
                    return;
                }
                if (helper.mNeedsCancel) {
                    // The list stops handling the touch that it had, now that it scrolls itself.
                    helper.mNeedsCancel = false;
                    long now = SystemClock.uptimeMillis();
                    MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                    helper.mTarget.onTouchEvent(cancel);
                    cancel.recycle();
                }
                scroller.computeScrollDelta();
                helper.mTarget.scrollListBy(scroller.mDeltaY);
                // Reposting only at the end means any earlier return stops the loop.
                helper.mTarget.postOnAnimation(this);
                return;
            default:
                return;
        }
    }
}
