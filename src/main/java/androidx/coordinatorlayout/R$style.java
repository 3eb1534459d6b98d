/*
 * Exposes one style resource id as a compile-time int constant.
 */
package androidx.coordinatorlayout;

public abstract class R$style {
    public static final int Widget_Support_CoordinatorLayout = 2131689482;
}
