package io.card.payment;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the custom headers that HeaderInterceptor adds to each request.
 */
final class Client {
	/**
	 * One value per header name; putting the same name again replaces the value.
	 */
	Map<String, String> headers = new HashMap<String, String>();
}
