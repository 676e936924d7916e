/*
 * Adds every entry in the client's headers map to each outgoing request, reading the map at send
 * time so later changes take effect.
 */
package io.card.payment;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Intercepts HTTP requests to include custom headers
 * 
 */
final class HeaderInterceptor implements HttpRequestInterceptor {
	private Client client;

	HeaderInterceptor(Client client) {
		this.client = client;
	}

	@Override
	public final void process(HttpRequest request, HttpContext context) {
		// addHeader appends, so a name already on the request ends up present twice rather than
		// replaced.
		for (String key : client.headers.keySet())
			request.addHeader(key, client.headers.get(key));
	}
}
