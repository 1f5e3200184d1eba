/*
 * Shows a notification dialog without a frame, filling the area title, the alert and the message
 * from the arguments; each text is set only when its argument is non-null, so a missing one keeps
 * the layout's default text.
 */
package it.ansa.www.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import it.ansa.www.R;

public class NotificaDialog extends DialogFragment {

    public NotificaDialog(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.notifica_dialog_layout, container, false);

        TextView titoloDialog = (TextView)v.findViewById(R.id.text_titolo_dialog);
        TextView textAlert = (TextView)v.findViewById(R.id.text_alert);
        TextView textMessage = (TextView)v.findViewById(R.id.text_dialog_message);


        String sTitoloDialog = getArguments().getString("area");
        if(sTitoloDialog!=null){
            titoloDialog.setText(sTitoloDialog);
        }

        String sTextAlert = getArguments().getString("alert");
        if(sTextAlert!=null){
            textAlert.setText(sTextAlert);
        }

        String sMessage = getArguments().getString("message");
        if(sMessage!=null){
            textMessage.setText(sMessage);
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is created; STYLE_NO_FRAME with
        // theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
