/*
 * Wraps the platform's default X509 trust manager for a given key store, passing client checks and
 * accepted issuers straight through. For server checks it first reorders the received array in
 * place so each certificate is followed by its issuer, then hands that array to the default
 * verifier.
 */
package mobi.ixtevan.tls;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManager implements X509TrustManager {

	private X509TrustManager delegate = null;

	/**
	 * A null store makes the factory use the platform default trust store; only the first manager
	 * is kept, and the cast throws if it is not an X509TrustManager.
	 */
	public DefaultTrustManager (KeyStore store) throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(store);
		TrustManager[] tm = factory.getTrustManagers();
		if (tm.length == 0) throw new NoSuchAlgorithmException("no trust manager found");
		delegate = (X509TrustManager) tm[0];
	}

	@Override
	public void checkClientTrusted (X509Certificate[] x509Certificates, String authType) throws CertificateException {
		delegate.checkClientTrusted(x509Certificates, authType);
	}

	@Override
	public void checkServerTrusted (X509Certificate[] x509Certificates, String authType) throws CertificateException {
		int originallen = x509Certificates.length;
		if (x509Certificates.length > 1) {
			// reorder the chain in place so that each certificate is followed by its issuer
			int i;
			// Issuers are matched by distinguished name only, and signatures are left to the
			// delegate. Example: with [leaf, root, intermediate], the leaf's issuer is found at
			// index 2 and swapped to index 1, giving [leaf, intermediate, root]; at index 2
			// nothing follows, so the loop stops.
			for (i = 0; i < x509Certificates.length; ++i) {
				boolean fixedOrder = false;
				for (int j = i + 1; j < x509Certificates.length; ++j) {
					if (x509Certificates[i].getIssuerDN().equals(x509Certificates[j].getSubjectDN())) {
						if (j != i + 1) {
							X509Certificate tmp = x509Certificates[j];
							x509Certificates[j] = x509Certificates[i + 1];
							x509Certificates[i + 1] = tmp;
						}
						fixedOrder = true;
						break;
					}
				}
				if (!fixedOrder) {
					// no issuer found in the rest of the chain
					break;
				}
			}
			// After the break, i-1 points at the certificate where no issuer was found.
			i++;
			X509Certificate root = x509Certificates[i - 1];//from the last iteration
			Date now = new Date();
			// expired self-signed root; the result is not used
			if (root.getSubjectDN().equals(root.getIssuerDN()) && now.after(root.getNotAfter())) {
				--i;
			}
		}
		// pass result to default verifier.
		delegate.checkServerTrusted(x509Certificates, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers () {
		return delegate.getAcceptedIssuers();
	}
}
