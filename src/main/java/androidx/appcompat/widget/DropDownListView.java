package androidx.appcompat.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.core.widget.ListViewAutoScrollHelper;

public class DropDownListView extends ListView {
    public ListViewAutoScrollHelper mScrollHelper;

    public DropDownListView(Context context) {
        super(context);
    }

    /**
     * Takes a drag forwarded from the view that opened this list. While the drag goes on, the
     * helper scrolls the list when the touch is held near its top or bottom edge; a release, a
     * cancel or a lost pointer stops it.
     */
    public boolean onForwardedEvent(MotionEvent event, int activePointerId) {
        int actionMasked = event.getActionMasked();
        boolean handledEvent = actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL
                && event.findPointerIndex(activePointerId) >= 0;
        if (handledEvent) {
            if (this.mScrollHelper == null) {
                this.mScrollHelper = new ListViewAutoScrollHelper(this);
            }
            this.mScrollHelper.mEnabled = true;
            this.mScrollHelper.onTouch(this, event);
        } else if (this.mScrollHelper != null && this.mScrollHelper.mEnabled) {
            this.mScrollHelper.requestStop();
            this.mScrollHelper.mEnabled = false;
        }
        return handledEvent;
    }
}
