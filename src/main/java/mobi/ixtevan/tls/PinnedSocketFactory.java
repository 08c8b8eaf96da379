/*
 * Apache HttpClient socket factory whose TLS sockets accept a server only if the default trust
 * checks pass and the leaf key matches one of the given pins. The SSLContext is built on the first
 * socket request and reused, so pins and store are fixed from then on. connectSocket uses the
 * given socket or makes an unconnected one, binds it locally when asked, then connects with the
 * timeouts from the HTTP parameters.
 */
package mobi.ixtevan.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PinnedSocketFactory implements LayeredSocketFactory, SocketFactory {

	private ArrayList<String> pinnedKeys;

	private KeyStore keyStore;

	/**
	 * Built on first socket from this instance's pins and store, then kept.
	 */
	private SSLContext sslContext = null;

	public PinnedSocketFactory(ArrayList<String> pinnedKeys, KeyStore keyStore){
		this.pinnedKeys = pinnedKeys;
		this.keyStore = keyStore;
	}

	private SSLContext createSslContext () throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// Only the trust manager is supplied; null key managers and random source leave those
			// to the provider's defaults.
			ctx.init(null, new TrustManager[]{new PinningTrustManager(pinnedKeys, keyStore)}, null);
			return ctx;
		} catch (Exception e) {
			// Every setup failure, such as a bad key store or missing TLS provider, becomes an
			// IOException carrying only the message.
			throw new IOException(e.getMessage());
		}
	}

	private SSLContext getSslContext () throws IOException {
		if (sslContext == null) sslContext = createSslContext();
		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {

		int connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A supplied socket must be an SSLSocket; any other type fails the cast.
		SSLSocket sslSock = (SSLSocket) ((sock != null) ? sock : createSocket());

		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"

			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslSock.bind(isa);
		}

		sslSock.connect(remoteAddress, connectionTimeout);
		sslSock.setSoTimeout(soTimeout);

		return sslSock;
	}

	@Override
	public Socket createSocket () throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure (Socket socket) {
		return true;
	}

	@Override
	public Socket createSocket (Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public boolean equals (Object o) {
		// Any two instances are equal and share one hash code, whatever their pins or store.
		return ((o != null) && o.getClass().equals(PinnedSocketFactory.class));
	}

	@Override
	public int hashCode () {
		return PinnedSocketFactory.class.hashCode();
	}

}
