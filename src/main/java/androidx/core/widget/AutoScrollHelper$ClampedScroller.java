package androidx.core.widget;

import android.view.animation.AnimationUtils;

/**
 * Scroll speed over time: ramps up after start(), down after the helper's requestStop().
 */
public final class AutoScrollHelper$ClampedScroller {
    public int mRampUpDuration;
    public int mRampDownDuration;
    public float mTargetVelocityX;
    public float mTargetVelocityY;
    public long mStartTime;
    public long mDeltaTime;
    public int mDeltaY;
    public long mStopTime;
    public float mStopValue;
    public int mEffectiveRampDown;

    public final void start() {
        long now = AnimationUtils.currentAnimationTimeMillis();
        this.mStartTime = now;
        this.mStopTime = -1L;
        this.mDeltaTime = now;
        this.mStopValue = 0.5f;
        this.mDeltaY = 0;
    }

    public final boolean isFinished() {
        return this.mStopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > this.mStopTime + this.mEffectiveRampDown;
    }

    /**
     * Runs from 0 to 0.5 over mRampUpDuration after the start, then from 1 - mStopValue to 1 over
     * mEffectiveRampDown after the stop.
     */
    public final float getValueAt(long currentTime) {
        if (currentTime < this.mStartTime) {
            return 0.0f;
        }
        if (this.mStopTime < 0 || currentTime < this.mStopTime) {
            return ListViewAutoScrollHelper.constrain((currentTime - this.mStartTime) / (float) this.mRampUpDuration, 0.0f, 1.0f) * 0.5f;
        }
        float stopValue = this.mStopValue;
        return (1.0f - stopValue) + stopValue * ListViewAutoScrollHelper.constrain((currentTime - this.mStopTime) / (float) this.mEffectiveRampDown, 0.0f, 1.0f);
    }

    /**
     * Sets mDeltaY to the pixels to scroll since the last call: the time passed, times the target
     * velocity, scaled by 4v(1 - v) of the ramp value v, which peaks at v = 0.5.
     */
    public final void computeScrollDelta() {
        long now = AnimationUtils.currentAnimationTimeMillis();
        float value = getValueAt(now);
        float scale = 4.0f * value * (1.0f - value);
        long elapsed = now - this.mDeltaTime;
        this.mDeltaTime = now;
        this.mDeltaY = (int) (elapsed * scale * this.mTargetVelocityY);
    }
}
