/*
 * Apache HttpClient socket factory producing TLS sockets verified by DefaultTrustManager over the
 * platform default trust store, with no pinning. The SSLContext is created on first use and cached
 * per instance. connectSocket connects the given socket or a new one, optionally bound to a local
 * address, using the connection and read timeouts from the HTTP parameters.
 */
package mobi.ixtevan.tls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SslSocketFactory implements LayeredSocketFactory, SocketFactory {

	private SSLContext sslContext = null;

	private static SSLContext createSslContext () throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// A null store makes DefaultTrustManager fall back to the platform's default trusted
			// certificates.
			ctx.init(null, new TrustManager[]{new DefaultTrustManager(null)}, null);
			return ctx;
		} catch (Exception e) {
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
		// A supplied socket that is not an SSLSocket fails this cast.
		SSLSocket sslSock = (SSLSocket) ((sock != null) ? sock : createSocket());

		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"

			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslSock.bind(isa);
		}

		sslSock.connect(remoteAddress, connectionTimeout);
		// The read timeout is set only after connecting, whose own limit is the connection
		// timeout.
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
		// Every instance equals every other, and all share one hash code.
		return ((o != null) && o.getClass().equals(SslSocketFactory.class));
	}

	@Override
	public int hashCode () {
		return SslSocketFactory.class.hashCode();
	}

}
