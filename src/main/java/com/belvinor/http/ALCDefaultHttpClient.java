package com.belvinor.http;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The one HTTP client the request queue shares. Its connection pool serves as many requests at
 * once as ConnectionManager runs; redirects are followed and cookies kept between requests.
 * <p>
 * Android's own class path holds old copies of a few org.apache.http classes (conn.ssl, and
 * ConnectTimeoutException), which the library's SSLConnectionSocketFactory and its connect time-out
 * report can't work with. The sockets are therefore made here: plain ones by PlainSocketFactory,
 * https ones with the platform's TLS socket factory and host name check by TlsSocketFactory, and a
 * connect time-out is reported as a plain IOException.
 */
public class ALCDefaultHttpClient {

	/** Time allowed to connect, and to wait for data, in milliseconds. */
	public static final int CONNECT_TIMEOUT_MS = 20000;
	public static final int SOCKET_TIMEOUT_MS = 30000;

	private static HttpClient instance;

	public static synchronized HttpClient getIntance(Context context) {
		if (instance == null) {
			Registry<ConnectionSocketFactory> factories = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", new PlainSocketFactory())
					.register("https", new TlsSocketFactory())
					.build();
			PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager(factories);
			pool.setMaxTotal(ConnectionManager.MAX_CONNECTIONS * 2);
			pool.setDefaultMaxPerRoute(ConnectionManager.MAX_CONNECTIONS * 2);
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT_MS)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT_MS)
					.setSocketTimeout(SOCKET_TIMEOUT_MS)
					.build();
			instance = HttpClients.custom()
					.setConnectionManager(pool)
					.setDefaultRequestConfig(config)
					.setUserAgent("BelviNor-Android")
					.build();
		}
		return instance;
	}

	/** Connects a plain socket; a time-out becomes an IOException naming the host. */
	private static class PlainSocketFactory implements ConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			Socket plain = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				plain.bind(localAddress);
			}
			try {
				plain.connect(remoteAddress, connectTimeout);
			} catch (SocketTimeoutException e) {
				plain.close();
				throw new IOException("Connect to " + host.toHostString() + " timed out", e);
			}
			return plain;
		}
	}

	/**
	 * Opens a plain connection and lays TLS over it with the platform's default socket factory
	 * (which sends the host name, SNI), then checks the certificate's host name.
	 */
	private static class TlsSocketFactory extends PlainSocketFactory implements LayeredConnectionSocketFactory {

		private final SSLSocketFactory mFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		private final HostnameVerifier mVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			Socket plain = super.connectSocket(connectTimeout, socket, host, remoteAddress,
					localAddress, context);
			if (plain instanceof SSLSocket) {
				return verified((SSLSocket) plain, host.getHostName());
			}
			return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			return verified((SSLSocket) mFactory.createSocket(socket, target, port, true), target);
		}

		private Socket verified(SSLSocket socket, String host) throws IOException {
			socket.startHandshake();
			if (!mVerifier.verify(host, socket.getSession())) {
				socket.close();
				throw new SSLPeerUnverifiedException("Certificate does not match " + host);
			}
			return socket;
		}
	}
}
