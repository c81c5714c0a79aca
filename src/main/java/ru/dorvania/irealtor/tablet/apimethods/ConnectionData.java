/*
 * Holds one request's base URL, method name and query pairs, fixed at construction. It turns them
 * into a full URL and a UTF-8 form-encoded query string.
 */
package ru.dorvania.irealtor.tablet.apimethods;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * Class to got all query data
 */
public class ConnectionData {
	private final String apiURL;
	private final String apiMethod;
	private final NameValuePair[] queries;

	public ConnectionData(String apiURL, String apiMethod, NameValuePair... queries) {
		this.apiURL = apiURL;
		this.apiMethod = apiMethod;
		this.queries = queries;
	}

	public ConnectionData(String apiURL) {
		this.apiURL = apiURL;
		this.apiMethod = null;
		// No method and no pairs, so getQuery cannot be used with this constructor.
		this.queries = null;
	}

	/**
	 * Builds the URL-encoded query string for GET requests, skipping pairs
	 * without a value.
	 * 
	 * @return query string
	 */
	public String getQuery() throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean isFirst = true;
		// Pairs with a null value are skipped, and isFirst keeps a leading & out: (a,"1"),
		// (b,null), (c,"x y") gives a=1&c=x+y.
		for (NameValuePair pair : queries) {
			if (pair.getValue() != null) {
				if (isFirst) {
					isFirst = false;
				} else {
					result.append("&");
				}
				result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		Log.d("api", result.toString());
		return result.toString();
	}

	/**
	 * Merge api url and api method
	 */
	public String getFullApiURL() {
		// Plain concatenation with no separator added, so apiURL must already end with a slash.
		return apiMethod == null ? apiURL : apiURL + apiMethod;
	}

	public String getApiURL() {
		return apiURL;
	}

	public String getApiMethod() {
		return apiMethod;
	}

	public NameValuePair[] getQueries() {
		return queries;
	}
}
