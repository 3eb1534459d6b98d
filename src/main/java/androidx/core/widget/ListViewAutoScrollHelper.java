/*
 * Scrolls a drop-down list automatically while a touch is held near its edges. onTouch turns each
 * down or move position into X and Y target velocities on the clamped scroller. If the list can
 * still scroll vertically, it marks the scroll as animating and runs or posts a runnable. Up and
 * cancel go to requestStop. Per-axis arrays use index 0 for horizontal and 1 for vertical,
 * matching onTouch's direction argument.
 */
package androidx.core.widget;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.appcompat.widget.DropDownListView;
import androidx.appcompat.widget.Toolbar$2;

public final class ListViewAutoScrollHelper implements View.OnTouchListener {
    public static final int DEFAULT_ACTIVATION_DELAY;
    public boolean mAlreadyDelayed;
    public boolean mAnimating;
    public boolean mEnabled;
    public boolean mNeedsCancel;
    public boolean mNeedsReset;
    public Toolbar$2 mRunnable;
    public final AutoScrollHelper$ClampedScroller mScroller;
    public final AccelerateInterpolator mEdgeInterpolator = new AccelerateInterpolator();
    public final float[] mRelativeEdges = {0.0f, 0.0f};
    public final float[] mMaximumEdges = {Float.MAX_VALUE, Float.MAX_VALUE};
    public final float[] mRelativeVelocity = {0.0f, 0.0f};
    public final float[] mMinimumVelocity = {0.0f, 0.0f};
    public final float[] mMaximumVelocity = {Float.MAX_VALUE, Float.MAX_VALUE};
    public final ListView mListView;
    public final int mEdgeType;
    public final int mActivationDelay;
    public final DropDownListView mTarget;

    static {
        // The delay comes from the platform tap timeout, read once at class load and used before
        // the first scroll start of a gesture.
        DEFAULT_ACTIVATION_DELAY = ViewConfiguration.getTapTimeout();
    }

    public ListViewAutoScrollHelper(DropDownListView listView) {
        AutoScrollHelper$ClampedScroller scroller = new AutoScrollHelper$ClampedScroller();
        scroller.mStartTime = Long.MIN_VALUE;
        scroller.mStopTime = -1L;
        scroller.mDeltaTime = 0L;
        this.mScroller = scroller;
        this.mListView = listView;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Velocities are pixels per millisecond: dp per second scaled by density, rounded, then
        // divided by 1000. At density 2 the maximum is 3150 / 1000 = 3.15 and the minimum is 630 /
        // 1000 = 0.63.
        float maxVelocity = ((int) ((1575.0f * density) + 0.5f)) / 1000.0f;
        this.mMaximumVelocity[0] = maxVelocity;
        this.mMaximumVelocity[1] = maxVelocity;
        float minVelocity = ((int) ((density * 315.0f) + 0.5f)) / 1000.0f;
        this.mMinimumVelocity[0] = minVelocity;
        this.mMinimumVelocity[1] = minVelocity;
        this.mEdgeType = 1;
        this.mMaximumEdges[0] = Float.MAX_VALUE;
        this.mMaximumEdges[1] = Float.MAX_VALUE;
        // Each edge zone is 20% of the view's size, and the unclamped target speed is 0.001 times
        // the list's size.
        this.mRelativeEdges[0] = 0.2f;
        this.mRelativeEdges[1] = 0.2f;
        this.mRelativeVelocity[0] = 0.001f;
        this.mRelativeVelocity[1] = 0.001f;
        this.mActivationDelay = DEFAULT_ACTIVATION_DELAY;
        scroller.mRampUpDuration = 500;
        scroller.mRampDownDuration = 500;
        this.mTarget = listView;
    }

    public static float constrain(float value, float min, float max) {
        // Clamps to [min, max], checking max first: constrain(5, 0, 3) gives 3 and constrain(-1,
        // 0, 3) gives 0.
        return value > max ? max : value < min ? min : value;
    }

    public final float computeTargetVelocity(float coordinate, float srcSize, float dstSize, int direction) {
        float edgeSize = constrain(this.mRelativeEdges[direction] * srcSize, 0.0f, this.mMaximumEdges[direction]);
        float leadingValue = constrainEdgeValue(coordinate, edgeSize);
        // Closeness to the far edge minus closeness to the near edge: positive near the bottom or
        // right, negative near the top or left, and zero in the middle band.
        float edgeValue = constrainEdgeValue(srcSize - coordinate, edgeSize) - leadingValue;
        // The default accelerate curve squares the magnitude and keeps the sign, so speed grows
        // slowly at the zone's inner border and fast at the edge.
        float interpolation = edgeValue < 0.0f ? -this.mEdgeInterpolator.getInterpolation(-edgeValue) : edgeValue > 0.0f ? this.mEdgeInterpolator.getInterpolation(edgeValue) : 0.0f;
        float value = interpolation == 0.0f ? 0.0f : constrain(interpolation, -1.0f, 1.0f);
        if (value != 0.0f) {
            float relativeVelocity = this.mRelativeVelocity[direction];
            float minimumVelocity = this.mMinimumVelocity[direction];
            float maximumVelocity = this.mMaximumVelocity[direction];
            float targetVelocity = relativeVelocity * dstSize;
            // Example with a 500 px view and list: y = 450 gives an edge of 100 and a trailing
            // value of 1 - 50/100 = 0.5. Squared that is 0.25, times 0.5 gives 0.125, which is
            // then raised to the minimum, e.g. 0.63 at density 2.
            return value > 0.0f ? constrain(value * targetVelocity, minimumVelocity, maximumVelocity) : -constrain((-value) * targetVelocity, minimumVelocity, maximumVelocity);
        }
        return 0.0f;
    }

    public final float constrainEdgeValue(float current, float leading) {
        // A zero-size edge zone yields no scroll and avoids dividing by zero.
        if (leading == 0.0f) {
            return 0.0f;
        }
        int edgeType = this.mEdgeType;
        if (edgeType != 0 && edgeType != 1) {
            if (edgeType != 2 || current >= 0.0f) {
                return 0.0f;
            }
            return current / (-leading);
        }
        if (current >= leading) {
            return 0.0f;
        }
        if (current >= 0.0f) {
            return 1.0f - (current / leading);
        }
        // Past the edge, type 1 keeps full strength only while a scroll is already animating, so a
        // touch outside the view alone starts nothing.
        return (this.mAnimating && edgeType == 1) ? 1.0f : 0.0f;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (!this.mEnabled) {
            return false;
        }
        // Every path returns false, so the list still receives the touch.
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_UP) {
                requestStop();
                return false;
            }
            if (actionMasked != MotionEvent.ACTION_MOVE) {
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                requestStop();
                return false;
            }
        } else {
            // A new gesture clears mAlreadyDelayed so its first start waits for the activation
            // delay. Down then falls through to compute velocities like a move.
            this.mNeedsCancel = true;
            this.mAlreadyDelayed = false;
        }
        this.mScroller.mTargetVelocityX = computeTargetVelocity(motionEvent.getX(), view.getWidth(), this.mListView.getWidth(), 0);
        this.mScroller.mTargetVelocityY = computeTargetVelocity(motionEvent.getY(), view.getHeight(), this.mListView.getHeight(), 1);
        if (!this.mAnimating) {
            if (shouldAnimate()) {
                if (this.mRunnable == null) {
                    this.mRunnable = new Toolbar$2(6, this);
                }
                this.mAnimating = true;
                this.mNeedsReset = true;
                if (this.mAlreadyDelayed || this.mActivationDelay <= 0) {
                    this.mRunnable.run();
                } else {
                    this.mListView.postOnAnimationDelayed(this.mRunnable, this.mActivationDelay);
                }
                this.mAlreadyDelayed = true;
            }
        }
        return false;
    }

    public final void requestStop() {
        // While a requested start still has mNeedsReset set, stopping only clears mAnimating and
        // leaves the scroller untouched.
        if (this.mNeedsReset) {
            this.mAnimating = false;
            return;
        }
        AutoScrollHelper$ClampedScroller clampedScroller = this.mScroller;
        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        // The ramp-down lasts as long as the scroll has run, capped at the ramp-down duration: 200
        // ms in gives 200, and 900 ms in gives 500.
        int elapsed = (int) (currentAnimationTimeMillis - clampedScroller.mStartTime);
        int rampDownDuration = clampedScroller.mRampDownDuration;
        if (elapsed > rampDownDuration) {
            elapsed = rampDownDuration;
        } else if (elapsed < 0) {
            elapsed = 0;
        }
        clampedScroller.mEffectiveRampDown = elapsed;
        clampedScroller.mStopValue = clampedScroller.getValueAt(currentAnimationTimeMillis);
        clampedScroller.mStopTime = currentAnimationTimeMillis;
    }

    public final boolean shouldAnimate() {
        float velocityY = this.mScroller.mTargetVelocityY;
        // This is the sign of the vertical velocity. At zero the division gives NaN, which casts
        // to 0, so no scroll starts. Only the vertical axis decides.
        int direction = (int) (velocityY / Math.abs(velocityY));
        if (direction == 0) {
            return false;
        }
        DropDownListView dropDownListView = this.mTarget;
        int count = dropDownListView.getCount();
        if (count == 0) {
            return false;
        }
        int childCount = dropDownListView.getChildCount();
        int firstVisiblePosition = dropDownListView.getFirstVisiblePosition();
        if (direction > 0) {
            // Scrolling down is possible if items lie past the last visible row or the last child
            // is cut off at the bottom.
            return firstVisiblePosition + childCount < count || dropDownListView.getChildAt(childCount - 1).getBottom() > dropDownListView.getHeight();
        }
        return direction < 0 && (firstVisiblePosition > 0 || dropDownListView.getChildAt(0).getTop() < 0);
    }
}
