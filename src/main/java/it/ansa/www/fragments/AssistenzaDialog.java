/*
 * Builds the assistance form and wires its send button. A click reads both fields, adds the stored
 * user name from CommonHelpers.getUsername, and posts the three values to the address Controller
 * holds under ASSISTENZA. The dialog closes and the confirmation appears in onPostCall, once the
 * call has finished.
 */
package it.ansa.www.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestPost;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.utilita.AlertUtility;

import it.ansa.www.R;
import it.ansa.www.utils.CommonHelpers;
import it.ansa.www.utils.Controller;

import java.util.HashMap;

/**
 * Assistance request form opened from the info pages: posts email, message and user name to the
 * ASSISTENZA address; an empty message is not sent.
 */
public class AssistenzaDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.assistenza_dialog, container, false);
        final EditText email = (EditText) v.findViewById(R.id.edit_email_assistenza);
        final EditText messaggio = (EditText) v.findViewById(R.id.edit_messaggio_assistenza);

        v.findViewById(R.id.button_invia_assistenza).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Whitespace counts as empty: trim() turns "   " into length 0, so the click does
                // nothing and nothing is posted. The email field is not checked at all.
                if (messaggio.getText().toString().trim().length() == 0)
                    return;

                // Captured before the call so that onPostCall shows its alert on this same
                // Activity, even after dismiss() has removed the fragment.
                final Activity act = getActivity();
                HashMap<String, String> mappaParams = new HashMap<String, String>();
                mappaParams.put("email", email.getText().toString());
                mappaParams.put("messaggio", messaggio.getText().toString());
                mappaParams.put("nomeUtente", CommonHelpers.getUsername(act));

                ChiamataRestPost chiamata = new ChiamataRestPost(act, Controller.getInstance().mappa_urls.get("ASSISTENZA"), mappaParams);
                chiamata.setOnCallListener(new OnCallListener() {
                    @Override
                    public boolean onCallDone(String risultato) {
                        // The response text is ignored; the confirmation depends only on reaching
                        // onPostCall.
                        return false;
                    }

                    @Override
                    public void onPreCall(Caricamento caricamento) {
                    }

                    @Override
                    public void onPostCall() {
                        // On a network error the form stays open and the default error alert shows.
                        dismiss();
                        // dismiss() runs first, so the alert is shown on the Activity and not
                        // inside the dialog being closed.
                        AlertUtility.getInstance().showAlert(act, "Richiesta inviata", null);
                    }
                });
                chiamata.execute();
            }
        });
        return v;
    }
}
