/*
 * Gives shared code the app's petition_public_keys array id through a constant it can reference.
 */
package mobi.ixtevan.baladiyatibase;

/**
 * Mirror of the app-level R entries the shared code reads.
 */
public final class AppResourceIds {
    public static final class ArrayIds {
        public static final int petition_public_keys = R.array.petition_public_keys;
    }
}
