package it.ansa.www.utils;

import android.app.Activity;
import android.widget.ProgressBar;

import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.OnCallListener;
import com.peldatra.libreria.utilita.AlertUtility;
import com.peldatra.libreria.utilita.AlertUtility.OnAlertButtonClick;

import it.ansa.www.R;
import it.ansa.www.oggetti.OggettoNotizia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * Startup data loading: the user's state, then the config (addresses, settings, menu, topics) and
 * the home into Controller. A failed step offers a retry; leaving quits the app.
 */
public class Initializer {

	private final Activity activity;
	private final ProgressBar progressBar;
	private final IOnCompleted listener;

	public Initializer(Activity activity, ProgressBar progressBar, IOnCompleted listener) {
		this.activity = activity;
		this.progressBar = progressBar;
		this.listener = listener;
	}

	/**
	 * An order id means subscribed; the push token becomes ID_PUSH.
	 */
	public void start(String purchaseId, String pushToken) {
		Controller c = Controller.getInstance();
		c.abbonato = purchaseId.length() > 0;
		c.ID_PUSH = pushToken;
		c.username = CommonHelpers.getUsername(activity);
		progressBar.setMax(2);
		progressBar.setProgress(0);
		try {
			carica(activity.getString(R.string.config_url) + "&user=" + URLEncoder.encode(c.username, "UTF-8"), true);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Loads the config (then the home) or the home (then reports done).
	 */
	private void carica(final String url, final boolean config) {
		ChiamataRestGet chiamata = new ChiamataRestGet(activity, url);
		chiamata.setOnCallListener(new OnCallListener() {

			@Override
			public void onPreCall(Caricamento caricamento) {
				// the ProgressBar shows the progress instead
				caricamento.dismiss();
			}

			@Override
			public boolean onCallDone(String risultato) {
				return config ? !Parser.getInstance().parsaConfig(risultato) : !parsaHome(risultato);
			}

			@Override
			public void onPostCall() {
				if (config) {
					progressBar.setProgress(1);
					carica(Controller.getInstance().mappa_urls.get("HOME"), false);
				} else {
					progressBar.setProgress(2);
					listener.onCompleted("OK");
				}
			}

			@Override
			public void onError() {
				// no super: this alert replaces the library's default one
				AlertUtility.getInstance().showTwoButtonAlert(activity, "Errore di connessione, riprovare?", new OnAlertButtonClick() {

					@Override
					public void onClick() {
						carica(url, config);
					}
				}, new OnAlertButtonClick() {

					@Override
					public void onClick() {
						activity.finish();
					}
				}, false);
			}
		});
		chiamata.execute();
	}

	/**
	 * Fills the home lists; false when the document has no scroll item or no news, which the home
	 * screen can't show.
	 */
	private boolean parsaHome(String xml) {
		Parser p = Parser.getInstance();
		LinkedList<OggettoNotizia> scroll = p.parsaHomeSezione(xml, "SCROLL");
		LinkedList<OggettoNotizia> news = p.parsaHomeSezione(xml, "NEWS");
		if (scroll.isEmpty() || news.isEmpty()) {
			return false;
		}
		Controller c = Controller.getInstance();
		c.lista_home_scroll = scroll;
		c.lista_notizie_home = news;
		c.lista_home_video = p.parsaHomeSezione(xml, "VIDEO");
		c.lista_home_foto = p.parsaHomeSezione(xml, "FOTO");
		return true;
	}
}
