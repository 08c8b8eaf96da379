/*
 * Trust manager that accepts a server chain only when every default trust manager for the given
 * store accepts it and the leaf certificate's public key matches one of the pinned Base64 strings.
 * Client checks go to every manager; accepted issuers come from the first.
 */
package mobi.ixtevan.tls;

import android.util.Base64;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinningTrustManager implements X509TrustManager {

	private TrustManager trustManagers[] = null;

	private ArrayList<String> pinnedKeys;

	public PinningTrustManager (ArrayList<String> keys, KeyStore certStore) throws KeyStoreException, NoSuchAlgorithmException {
		pinnedKeys = keys;
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(certStore);
		TrustManager tm[] = factory.getTrustManagers();
		if (tm.length == 0) throw new NoSuchAlgorithmException("no trust manager found");
		trustManagers = tm;
	}

	@Override
	public void checkServerTrusted (X509Certificate[] chain, String authType) throws CertificateException {

		// Null or empty chains raise IllegalArgumentException, not CertificateException.
		if (chain == null) throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");

		if (chain.length <= 0) throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");

		for (TrustManager tm : trustManagers) {
			((X509TrustManager) tm).checkServerTrusted(chain, authType);
		}

		// The leaf must carry an RSA key, or the cast throws. Its encoded key is Base64 with
		// Android's DEFAULT flag, which wraps lines, so newlines are stripped before comparison.
		String receivedEncodedKey = Base64.encodeToString(((RSAPublicKey) chain[0].getPublicKey()).getEncoded(),
		Base64.DEFAULT).replace("\n", "");

		boolean matchingKey = false;

		// Pins are compared ignoring case after removing newlines; an empty pin list matches
		// nothing, so every chain is rejected.
		for (String s: pinnedKeys) {
			matchingKey = s.replace("\n", "").equalsIgnoreCase(receivedEncodedKey);
			if (matchingKey) {
				break;
			}
		}

		if (matchingKey == false) {
			throw new CertificateException("checkServerTrusted: not expected public key, "
					+ "received public key is: " + receivedEncodedKey );
		}
	}

	@Override
	public void checkClientTrusted (X509Certificate[] chain, String authType) throws CertificateException {
		for (TrustManager tm : trustManagers) {
			((X509TrustManager) tm).checkClientTrusted(chain, authType);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers () {
		return ((X509TrustManager) trustManagers[0]).getAcceptedIssuers();
	}
}
