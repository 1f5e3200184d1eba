/*
 * Sends GET, POST, PUT and DELETE requests through a client obtained from
 * ThreadSafeHttpClientFactory and returns the response body as a string. Each public method builds
 * its request, copies headersMap onto it with RestMethodUtility, adds form parameters for POST and
 * PUT, and then executes it. A status other than 200 is logged, its body is drained and a
 * RestMethodException is thrown. Any IOException is turned into a RestMethodException the same
 * way. Successful bodies go through handleResponse, which reads the whole stream into memory.
 */
package com.peldatra.libreria.chiamate.rest;

import com.peldatra.libreria.utilita.MyDebugger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.util.EntityUtils;

public class RestMethod {
	/**
	 * Headers added to every request this instance sends; all four methods share the same map.
	 */
	private final Map<String, String> headersMap = new HashMap<String, String>();

	public static final String POST = "POST";
	public static final String GET = "GET";
	public static final String PUT = "PUT";
	public static final String DELETE = "DELETE";

	/**
	 * Constructor
	 */
	public RestMethod() {
	}

	/**
	 * Executes a get request to the target url and returns a string
	 * 
	 * @param uri
	 * @return
	 * @throws RestMethodException
	 */
	public String doGet(URI uri) throws RestMethodException {
		final HttpGet httpGet = new HttpGet();
		httpGet.setURI(uri);
		RestMethodUtility.addHeaderToRequest(httpGet, headersMap);
		String result;
		try {
			HttpClient client = ThreadSafeHttpClientFactory.INSTANCE
					.getThreadSafeHttpClient();
			HttpResponse response = client.execute(httpGet);

			int status = response.getStatusLine().getStatusCode();
			// Only 200 counts as success, so 201 Created or 204 No Content also end in a
			// RestMethodException.
			if (status != HttpStatus.SC_OK) {
				RestMethodException e = new RestMethodException(
						"Http response had status code :" + status);
				MyDebugger.print("Error accessing Url " + uri
						+ " with code " + status);
				// Reads the unread body to its end so the underlying connection is released before
				// the exception leaves the method.
				EntityUtils.consumeQuietly(response.getEntity());
				// This is thrown inside the try, but RestMethodException is not an IOException, so
				// the catch below does not wrap it again.
				throw e;
			}
			result = handleResponse(response);
			MyDebugger.print("Data got with success!! " + result);
			return result;
		} catch (IOException e) {
			RestMethodException restMethodException = new RestMethodException(
					e.getMessage());
			e.printStackTrace();
			MyDebugger.print(e.getMessage());
			throw restMethodException;
		}

	}

	/**
	 * Executes a post request to the target url and returns a string response
	 * 
	 * @param uri
	 * @param parameters
	 * @return
	 * @throws RestMethodException
	 */
	public String doPost(URI uri, Map<String, String> parameters)
			throws RestMethodException {
		HttpClient client = ThreadSafeHttpClientFactory.INSTANCE
				.getThreadSafeHttpClient();
		HttpPost httpPost = new HttpPost();
		httpPost.setURI(uri);
		RestMethodUtility.addHeaderToRequest(httpPost, headersMap);
		try {
			// Sets a UTF-8 form-encoded body; with null parameters the request goes out with no
			// body.
			RestMethodUtility.addParameterToRequest(httpPost, parameters);
			HttpResponse response = client.execute(httpPost);

			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				RestMethodException e = new RestMethodException(
						"Http response had status code :" + status);
				MyDebugger.print("Error accessing Url " + uri
						+ " with code " + status);
				EntityUtils.consumeQuietly(response.getEntity());
				throw e;
			}
			String result = handleResponse(response);
			MyDebugger.print("Data got with success!! " + result);
			return result;
		} catch (IOException e) {
			RestMethodException restMethodException = new RestMethodException(
					e.getMessage());
			e.printStackTrace();
			MyDebugger.print(e.getMessage());
			throw restMethodException;
		}

	}

	/**
	 * Executes a put request to the target url and returns a string response
	 * 
	 * @param uri
	 * @param parameters
	 * @return
	 * @throws RestMethodException
	 */
	public String doPut(URI uri, Map<String, String> parameters)
			throws RestMethodException {
		HttpClient client = ThreadSafeHttpClientFactory.INSTANCE
				.getThreadSafeHttpClient();
		HttpPut httpPut = new HttpPut();
		httpPut.setURI(uri);
		RestMethodUtility.addHeaderToRequest(httpPut, headersMap);
		try {
			// As in POST, the map becomes an application/x-www-form-urlencoded body: for example,
			// a=1 and b="x y" give a=1&b=x+y, in the map's iteration order.
			RestMethodUtility.addParameterToRequest(httpPut, parameters);
			HttpResponse response = client.execute(httpPut);

			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				RestMethodException e = new RestMethodException(
						"Http response had status code :" + status);
				MyDebugger.print("Error accessing Url " + uri
						+ " with code " + status);
				EntityUtils.consumeQuietly(response.getEntity());
				throw e;
			}
			String result = handleResponse(response);
			MyDebugger.print("Data got with success!! " + result);
			return result;
		} catch (IOException e) {
			RestMethodException restMethodException = new RestMethodException(
					e.getMessage());
			e.printStackTrace();
			MyDebugger.print(e.getMessage());
			throw restMethodException;
		}

	}
	
	/**
	 * Executes a delete request to the target url and returns a string response
	 * 
	 * @param uri
	 * @return
	 * @throws RestMethodException
	 */
	public String doDelete(URI uri)
			throws RestMethodException {
		HttpClient client = ThreadSafeHttpClientFactory.INSTANCE
				.getThreadSafeHttpClient();
		HttpDelete httpDelete = new HttpDelete();
		httpDelete.setURI(uri);
		RestMethodUtility.addHeaderToRequest(httpDelete, headersMap);
		try {
			// DELETE carries no body, so only the headers are applied.
			HttpResponse response = client.execute(httpDelete);

			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				RestMethodException e = new RestMethodException(
						"Http response had status code :" + status);
				MyDebugger.print("Error accessing Url " + uri
						+ " with code " + status);
				EntityUtils.consumeQuietly(response.getEntity());
				throw e;
			}
			String result = handleResponse(response);
			MyDebugger.print("Data got with success!! " + result);
			return result;
		} catch (IOException e) {
			RestMethodException restMethodException = new RestMethodException(
					e.getMessage());
			e.printStackTrace();
			MyDebugger.print(e.getMessage());
			throw restMethodException;
		}

	}

	/**
	 * Handles the http response Method that actually converts the response to a
	 * string
	 * 
	 * @param response
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private String handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		// There are three outcomes: "" when getContent fails (including a response with no entity,
		// where getEntity gives null), null when the stream yields zero bytes, and otherwise the
		// bytes decoded as a string.
		HttpEntity entity = response.getEntity();
		InputStream instream;

		/* no entity or no content: nothing to read */
		try {
			instream = entity.getContent();
		} catch (Exception e) {
			MyDebugger.print("Nothing to read");
			return "";
		}

		int bytesRead;
		// Copies in chunks of up to 1024 bytes until read returns -1, so a 2500-byte body is read
		// as 1024 + 1024 + 452.
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			while ((bytesRead = instream.read(buffer)) != -1)
				outputStream.write(buffer, 0, bytesRead);
		} finally {
			// Closing in finally releases the stream even when a read fails and the IOException
			// reaches the caller's catch.
			instream.close();
		}
		// new String without a charset decodes with the platform default, whatever encoding the
		// server declared.
		return outputStream.toByteArray().length > 0 ? new String(
				outputStream.toByteArray()) : null;
	}

}
