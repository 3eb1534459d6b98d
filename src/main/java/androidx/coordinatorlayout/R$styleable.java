/*
 * Resource-id arrays for the coordinator layout's own attributes and for its children's layout
 * attributes, plus index constants naming each array slot for reading styled attributes.
 */
package androidx.coordinatorlayout;

public abstract class R$styleable {
    public static final int[] CoordinatorLayout = {2130903203, 2130903282};
    public static final int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, 2130903207, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212};
    public static final int CoordinatorLayout_keylines = 0;
    public static final int CoordinatorLayout_statusBarBackground = 1;
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    /**
     * Layout indices follow the array order, so layout_behavior = 3 picks the fourth id, and slot
     * 0 is the platform layout_gravity attribute.
     */
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
}
