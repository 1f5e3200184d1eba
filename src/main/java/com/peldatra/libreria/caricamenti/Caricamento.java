/*
 * A progress dialog with no title that shows its loading text when it appears and, when cancelled,
 * shows a toast and records the cancellation. Set the texts and the toast gravity before calling
 * show. ChiamataRest reads isCancellato after the background work finishes, so a cancelled call
 * skips all result handling.
 */
package com.peldatra.libreria.caricamenti;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

public class Caricamento extends ProgressDialog {

	/**
	 * Applied in onShow, so changing it while the dialog is already on screen does not update the
	 * visible text.
	 */
	private String messaggioCaricamento;
	private String messaggioCancellazione;
	/**
	 * Used only for the cancellation toast, not for the dialog.
	 */
	private int messaggioGravity;
	/**
	 * Set true by the cancel listener and never reset for this instance.
	 */
	private boolean cancellato;
	
	public Caricamento(Context context) {
		super(context);
		this.messaggioCaricamento = "Caricamento...";
		this.messaggioCancellazione = "Caricamento annullato.";
		this.messaggioGravity = Gravity.BOTTOM;
		this.cancellato = false;
		// Must run before the dialog builds its content view, which happens when it is first
		// shown.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.init(context);
	}
	
 
	private void init(final Context context) {
		
		this.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				Toast toast = Toast.makeText(context, messaggioCancellazione, Toast.LENGTH_LONG);
		        toast.setGravity(messaggioGravity, 0, 0);
		        toast.show();		        
		        cancellato = true;
			}
		});
		this.setOnKeyListener(new OnKeyListener() {
			@Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Consuming only the search key lets the back key still cancel the dialog and
	            // reach onCancel.
	            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	            	return true; //ignore the search button
	            }
	            return false; //in all other cases behave normally
	        }
	    });
		this.setCanceledOnTouchOutside(false);
		
		this.setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				setMessage(messaggioCaricamento);			
			}
		});
	}

	
	/*
	 * GETTERS AND SETTERS
	 * 
	 */
	public boolean isCancellato() {
		return cancellato;
	}

	public void setMessaggioCancellazione(String messaggioCancellazione) {
		this.messaggioCancellazione = messaggioCancellazione;
	}

	public void setMessaggioCaricamento(String messaggioCaricamento) {
		this.messaggioCaricamento = messaggioCaricamento;
	}

	public void setMessaggioGravity(int messaggioGravity) {
		this.messaggioGravity = messaggioGravity;
	}
	
}
