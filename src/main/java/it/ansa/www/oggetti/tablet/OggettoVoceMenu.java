package it.ansa.www.oggetti.tablet;

import it.ansa.www.oggetti.OggettoNotizia;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * A side-menu entry kept as string fields by name ("name", "feed"...), with the news fetched for it
 * and whether it is the selected entry.
 */
public class OggettoVoceMenu extends HashMap<String, String> {

	private LinkedList<OggettoNotizia> listaNotizie = new LinkedList<OggettoNotizia>();
	private boolean selezionato = false;

	public LinkedList<OggettoNotizia> getListaNotizie() {
		return listaNotizie;
	}

	public void settaListaNotizie(LinkedList<OggettoNotizia> listaNotizie) {
		this.listaNotizie = listaNotizie;
	}

	public void seleziona() {
		selezionato = true;
	}

	public void deseleziona() {
		selezionato = false;
	}

	public boolean isSelezionato() {
		return selezionato;
	}
}
