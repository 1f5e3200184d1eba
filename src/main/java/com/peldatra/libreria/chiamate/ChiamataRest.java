package com.peldatra.libreria.chiamate;

import android.app.Activity;
import android.os.AsyncTask;

import ansa.app.R;

import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.utilita.AlertUtility;

/**
 * Runs a REST call behind a Caricamento. doInBackground returns false for success and true for
 * error.
 */
public abstract class ChiamataRest extends
		AsyncTask<Void, Void, Boolean> {

	protected static final String ERROR = "error";
	
	protected String url = "";
	protected String errore = "";
	protected Caricamento caricamento;
	protected OnCallListener onCallListener;
	
	protected Activity activity;
	
	public ChiamataRest(Activity activity, String url) {
		this.activity = activity ;
		this.url = url;
	}	
	
	@Override
	protected void onPreExecute() {
		// The dialog is always created so the listener and onPostExecute have one, but it is only
		// shown while the activity is alive.
		caricamento = new Caricamento(activity);
		if(!activity.isFinishing()) {
			caricamento.show();
		}
		if(onCallListener != null) {
			onCallListener.onPreCall(caricamento);
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Cancelled dialogs and finishing activities get no callbacks.
		if (!caricamento.isCancellato() && !activity.isFinishing()) {
			if (!result) {
				if(onCallListener != null) {
					onCallListener.onPostCall();
				}
			} else {
				// The default onError clears onErrorOverridden, which lets the generic alert run.
				// An override that skips super suppresses it. The flag is set again before each
				// call, so a reused listener is asked anew; with no listener the alert runs too.
				if (onCallListener != null) {
					onCallListener.onErrorOverridden = true;
					onCallListener.onError();
				}
				if (onCallListener == null || !onCallListener.onErrorOverridden) {
					if(!activity.isFinishing()){
						if (errore.length() > 0) {
							AlertUtility.getInstance().showAlert(activity,
									errore, null);
						} else {
							AlertUtility.getInstance().showAlert(
									activity,
									activity.getResources().getString(
											R.string.si_verificato_un_errore_di_rete),
									null);
						}
					}
				}
			}
		}
		// Dismissing a dialog of a finishing activity is skipped.
		if(!activity.isFinishing()){
			caricamento.dismiss();
		}
	}

	public OnCallListener getOnCallListener() {
		return onCallListener;
	}

	public void setOnCallListener(OnCallListener onCallListener) {
		this.onCallListener = onCallListener;
	}

}
