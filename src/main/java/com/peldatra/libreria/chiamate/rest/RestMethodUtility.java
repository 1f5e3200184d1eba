package com.peldatra.libreria.chiamate.rest;

import com.peldatra.libreria.utilita.MyDebugger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;

public class RestMethodUtility {

	/**
	 * Private constructor --> static methods only.
	 */
	private RestMethodUtility() {
		// Throwing here also blocks instantiation through reflection.
		throw new AssertionError("Non instanziare classi con soli metodi statici!");
	}

	/**
	 * 
	 * Aggiungo tutti gli headers mappati nel parametro headers
	 */
	public static void addHeaderToRequest(AbstractHttpMessage httpMessage,
			Map<String, String> headers) {
		String headerValue = null;

		// nessun headers da aggiungere
		if (headers == null) {
			MyDebugger.print("Nessun header da aggiungere");
			return;
		}

		// nessun httpMessage da gestire
		if (httpMessage == null) {
			MyDebugger.print("Nessun httpMessage da gestire");
			return;
		}

		// aggiungo tutti gli headers
		for (String key : headers.keySet()) {
			headerValue = headers.get(key);
			httpMessage.addHeader(key, headerValue);
			MyDebugger.print(String.format(
					"Assegnato il valore %s come header di nome %s",
					headerValue, key));
		}

	}

	/**
	 * Aggiungo tutti i parametri mappati nel parametro parameters
	 */
	public static void addParameterToRequest(
			HttpEntityEnclosingRequestBase httpPostPut,
			Map<String, String> parameters) {
		// nessun parametro da aggiungere
		if (parameters == null) {
			MyDebugger.print("Nessun parametro da aggiungere");
			return;
		}

		// nessun httpMessage da gestire
		if (httpPostPut == null) {
			MyDebugger.print("Nessun httpMessage da gestire");
			return;
		}

		// aggiungo tutti i parametri
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(
				parameters.size());
		for (String key : parameters.keySet()) {
			nameValuePairs.add(new BasicNameValuePair(key, parameters
					.get(key)));
		}
		try {
			// An empty map still sets an entity, giving an empty form body. If UTF-8 is rejected,
			// the exception is only logged and the request keeps whatever entity it already had.
			httpPostPut.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			MyDebugger.print(e.getMessage());
		}
	}

}
