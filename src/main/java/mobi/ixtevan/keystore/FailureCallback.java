/*
 * Callback the keystore helper invokes when storing or loading a value fails.
 */
package mobi.ixtevan.keystore;

public interface FailureCallback {
	void onFailure();
}
