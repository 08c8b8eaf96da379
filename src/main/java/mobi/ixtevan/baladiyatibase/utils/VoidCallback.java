/*
 * Callback with no arguments and no result.
 */
package mobi.ixtevan.baladiyatibase.utils;

public interface VoidCallback {
	void invoke();
}
