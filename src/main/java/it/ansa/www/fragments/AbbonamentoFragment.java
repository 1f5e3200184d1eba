package it.ansa.www.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.ansa.www.HomeActivity;
import it.ansa.www.R;
import it.ansa.www.utils.Controller;

/**
 * Subscription page: shows whether the user is subscribed (Controller.abbonato) and starts the
 * purchase through HomeActivity.
 */
public class AbbonamentoFragment extends Fragment {
	private TextView textStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.abbonamento_fragment, container, false);
		textStatus = (TextView) v.findViewById(R.id.text_status_abbonamento);
		v.findViewById(R.id.button_abbonati).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				((HomeActivity) getActivity()).startPurchase();
			}
		});
		cambiaTextStatus();
		return v;
	}

	/**
	 * Shows the current value of Controller.abbonato; HomeActivity calls it after a purchase.
	 */
	public void cambiaTextStatus() {
		textStatus.setText(Controller.getInstance().abbonato ? "Sei abbonato" : "Non sei abbonato");
	}
}
