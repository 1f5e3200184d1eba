package com.peldatra.libreria.chiamate.rest;

import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Singleton holding the one HttpClient that every RestMethod shares. Its pooling connection
 * manager lets calls run at once on background threads.
 */
public enum ThreadSafeHttpClientFactory {
	INSTANCE;

	// Plain http only: HttpClient's SSLConnectionSocketFactory cannot start here, since the
	// platform's own org.apache.http.conn.ssl classes (without the INSTANCE fields it reads) win
	// over the library's.
	private final HttpClient client = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.build()))
			.build();

	public HttpClient getThreadSafeHttpClient() {
		return client;
	}

}
