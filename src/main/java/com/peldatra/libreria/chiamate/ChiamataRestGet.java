/*
 * Runs a GET on the url off the main thread and passes the response body to the listener's
 * onCallDone, whose boolean becomes the task result.
 */
package com.peldatra.libreria.chiamate;

import android.app.Activity;

import com.peldatra.libreria.chiamate.rest.RestMethod;
import com.peldatra.libreria.utilita.MyDebugger;

import java.net.URI;

public class ChiamataRestGet extends ChiamataRest {

	
	public ChiamataRestGet(Activity activity, String url) {
		super(activity, url);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {

			MyDebugger.print("GET " + url);

			RestMethod metodo = new RestMethod();

			String chiamata = metodo.doGet(URI.create(url));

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

		// Any exception, or having no listener, ends here; true sends onPostExecute down its error
		// path.
		return true;

	}

	
	

}
