/*
 * Base for the REST helpers: builds GET, POST and PUT requests against a base URL, adds Basic
 * authentication from the User and a JSON content type, and returns the reply body as a string.
 * Each request creates its own HTTP client, with a proxy chosen for the base URL, and closes it
 * afterwards. Any status other than 200, and any I/O or parse error, becomes a WSException.
 * Subclasses change the endpoint by overriding getBaseURL, and setTestURL points a helper
 * elsewhere.
 */
package com.norvidor.client.webservices.rest;

import com.norvidor.client.arch.common.User;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;
import com.norvidor.client.util.proxy.SimpleProxySettings;
import com.norvidor.client.webservices.WSException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class RestService {

	private static final Log log = LogFactory.getLog(RestService.class);
	
	/**
	 * When set, this takes priority over the connection's web service address in getBaseURL.
	 */
	private String testURL;
	
	private static String getAuthString(String username, String password) {
		// Username and password are joined by a colon, encoded as UTF-8 and then Base64, and
		// placed after the word Basic, which is the standard HTTP Basic scheme.
		String userDataToEncode = username + ":" + password;
		return "Basic " + new String(new Base64().encode(userDataToEncode.getBytes(StandardCharsets.UTF_8)));
	}
	
	/**
	 * The body is sent in ISO-8859-1, so characters beyond it go as JSON unicode escapes instead of '?'.
	 */
	private static StringEntity jsonEntity(String body) {
		StringBuilder sb = new StringBuilder(body.length());
		for (char c : body.toCharArray()) {
			if (c > 0xFF) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return new StringEntity(sb.toString());
	}
	
	private CloseableHttpClient createHttpClient() {
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();		
		SimpleProxySettings proxySettings = SimpleProxySettings.instance();
		// A null result means no proxy applies, and the client connects directly.
		SimpleProxySettings.ProxyData data = proxySettings.getActiveRestProxy(getBaseURL());
		if (data != null) {
			clientBuilder.setProxy(new HttpHost(data.host, data.port));			
		}
		return clientBuilder.build();		
	}
	
	protected String sendGetRequest(String path, User user, boolean writeLog) throws WSException {
		// The path is appended with no separator, so the base URL must end with a slash; separate
		// can add one.
		String urlStr = getBaseURL() + path;
		HttpGet get = new HttpGet(urlStr);
		if (writeLog) {
			log.info(get);
		}
		// Without a user the request goes out unauthenticated.
		if (user != null) {			
			String authorizationString = getAuthString(user.getName(), user.getPassword());
			get.addHeader("Authorization", authorizationString);
		}
		get.addHeader("Content-Type", "application/json");
		CloseableHttpClient httpClient = createHttpClient();
		String contents = null;
		try {
			CloseableHttpResponse resp = httpClient.execute(get);
			int status = resp.getCode();
			HttpEntity entity = resp.getEntity();
			// A reply with no entity gives null, and the caller gets that null back when the
			// status is 200.
			contents = entity != null ? EntityUtils.toString(entity) : null;
			// Only a status of exactly 200 counts as success, so 201 or 204 also throw, carrying
			// the status and the body.
			if (status != 200) {
				if (writeLog) {
					log.info("Request failed" + dumpRequestAndResult(urlStr, null, contents, status));
				};
				throw new WSException(status, contents);
			}
		} catch (IOException | org.apache.hc.core5.http.ParseException e) {
			throw new WSException(e);
		} finally {
			// The client is closed whether the request succeeded or threw. A close failure is only
			// logged, so it does not replace the result or the exception already on its way out.
			try {
				httpClient.close();
			} catch (IOException e) {
				log.error("",e);
			}
		}
		return contents;
	}
	
	/**
	 * This default form logs the request and any failure.
	 */
	protected String sendGetRequest(String path, User user) throws WSException {
		return sendGetRequest(path, user, true);
	}
	
	protected String sendPostRequest(String path, User user, String body, Boolean needAuth) throws WSException {
		String url = getBaseURL() + path;
		HttpPost post = new HttpPost(url);
		post.addHeader("Content-Type", "application/json");
		// Both conditions must hold: with needAuth false no credentials are sent, even when there
		// is a user.
		if (needAuth && user != null) {			
			String authorizationString = getAuthString(user.getName(), user.getPassword());
			post.addHeader("Authorization", authorizationString);
		} 
		post.setEntity(jsonEntity(body));
		CloseableHttpClient httpClient = createHttpClient();
		String contents = null;
		try {
			CloseableHttpResponse resp = httpClient.execute(post);
			int status = resp.getCode();
			HttpEntity entity = resp.getEntity();
			contents = entity != null ? EntityUtils.toString(entity) : null;
			if (status != 200) {
				// Unlike the GET, a failure here is always logged, and the log includes the
				// request body.
				log.info("Request failed" + dumpRequestAndResult(url, body, contents, status));
				throw new WSException(status, contents);
			}
		} catch (ClientProtocolException e) {
			throw new WSException(e);
		} catch (IOException e) {
			throw new WSException(e);
		} catch (ParseException e) {
			throw new WSException(e);
		} finally {
			try {
				httpClient.close();
			} catch (IOException e) {
				log.error("",e);
			}
		}
		return contents;
	}

	private String dumpRequestAndResult(String uri, String body, String contents, int status) {
		StringBuilder sb = new StringBuilder();
		sb.append(System.lineSeparator());
		sb.append("URI:       ").append(uri).append(System.lineSeparator());
		if (body != null) {
			sb.append("Req. Body: ").append(body).append(System.lineSeparator());
		}
		sb.append("Status:    ").append(status).append(System.lineSeparator());
		sb.append("Contents:  ").append(contents).append(System.lineSeparator());		
		return sb.toString();
	}
	
	/**
	 * Same flow as the POST, except that credentials depend only on the user being non-null.
	 */
	protected String sendPutRequest(String path, User user, String body) throws WSException {
		String url = getBaseURL() + path;
		HttpPut put = new HttpPut(url);
		put.addHeader("Content-Type", "application/json");
		if (user != null) {			
			String authorizationString = getAuthString(user.getName(), user.getPassword());
			put.addHeader("Authorization", authorizationString);
		}
		put.setEntity(jsonEntity(body));			
		CloseableHttpClient httpClient = createHttpClient();
		String contents = null;
		try {
			CloseableHttpResponse resp = httpClient.execute(put);
			int status = resp.getCode();
			HttpEntity entity = resp.getEntity();
			contents = entity != null ? EntityUtils.toString(entity) : null;
			if (status != 200) {
				log.info("Request failed" + dumpRequestAndResult(url, body, contents, status));
				throw new WSException(status, contents);
			}			
		} catch (ClientProtocolException e) {
			throw new WSException(e);
		} catch (IOException e) {
			throw new WSException(e);
		} catch (org.apache.hc.core5.http.ParseException e) {
			throw new WSException(e);
		} finally {
			try {
				httpClient.close();
			} catch (IOException e) {
				log.error("",e);
			}
		}
		return contents;
	}

	public String getBaseURL() {
		return testURL != null ? testURL : ConnectionLineManager.getWs();
	}
	
	public String getTestURL() {
		return testURL;
	}

	public void setTestURL(String testURL) {
		this.testURL = testURL;
	}
		
	/**
	 * In this class it gives the same value as getBaseURL. The two differ only where a subclass
	 * overrides getBaseURL and a test URL is set.
	 */
	public String getURL() {
		return testURL != null ? testURL : getBaseURL();
	}
	
	/**
	 * Adds a trailing slash when it is missing, e.g. "rest" becomes "rest/", while "rest/" is
	 * returned unchanged.
	 */
	public static String separate(String url) {
		return !url.endsWith("/") ? url + "/" : url;
	}
	
}
