/*
 * Exposes one resource id as an int constant for style lookups.
 */
package androidx.coordinatorlayout;

public abstract class R$attr {
    public static final int coordinatorLayoutStyle = 2130771985;
}
