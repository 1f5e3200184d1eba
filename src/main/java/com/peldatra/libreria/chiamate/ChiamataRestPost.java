/*
 * Works like the GET task but passes the map to RestMethod.doPost. The response goes to
 * onCallDone, and its return value decides how ChiamataRest.onPostExecute reacts: true means
 * error.
 */
package com.peldatra.libreria.chiamate;

import android.app.Activity;

import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.rest.RestMethod;
import com.peldatra.libreria.utilita.MyDebugger;

import java.net.URI;
import java.util.Map;

public class ChiamataRestPost extends
		ChiamataRest {

	
	/**
	 * Logged entry by entry before sending; a null map throws inside the outer try and ends in the
	 * error result.
	 */
	private Map<String, String> mappa;
	
	public ChiamataRestPost(Activity activity, String url, Map<String, String> mappa) {
		super(activity, url);
		this.mappa = mappa;
	}

	@Override
	protected void onPreExecute() {
		caricamento = new Caricamento(activity);
		if(!activity.isFinishing()){
			caricamento.show();
		}		
		if(onCallListener != null) {
			onCallListener.onPreCall(caricamento);
		}

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		try {
			MyDebugger.print("POST " + url);

			for (String key : mappa.keySet()) {
				MyDebugger.print("POST " + key + " " + mappa.get(key));
			}

			MyDebugger.print("GET " + url);

			RestMethod metodo = new RestMethod();

			String chiamata = metodo.doPost(
					URI.create(url), mappa);

			try {

				MyDebugger.print("PARSING " + chiamata);
				if (onCallListener != null) {
					return onCallListener.onCallDone(chiamata);
				}	

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		// Any exception, or having no listener, returns true, which ChiamataRest treats as an
		// error.
		return true;
	}

	

}
