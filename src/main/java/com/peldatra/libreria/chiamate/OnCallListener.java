/*
 * Callbacks for a ChiamataRest task; an onError override that skips super suppresses the generic
 * error alert.
 */
package com.peldatra.libreria.chiamate;

import com.peldatra.libreria.caricamenti.Caricamento;

public abstract class OnCallListener {
	
	public boolean onErrorOverridden = true;
	
	public void onError(){
		onErrorOverridden = false;
	}
	public abstract void onPostCall();
	public abstract void onPreCall(Caricamento caricamento);
	public abstract boolean onCallDone(String risultato);
	
	}
