package it.ansa.www.utils;

import it.ansa.www.oggetti.OggettoAggiornamento;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.oggetti.tablet.OggettoMenu;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Shared state of the app: the addresses and settings of the config, the side menu, the news lists
 * and the counters. Lists start empty and strings empty; the Initializer fills them at startup.
 */
public class Controller {

	private static Controller instance;

	public static synchronized Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	/* addresses of the config, by key (HOME, DATE_HOME, SEARCH, PUSH...) */
	public HashMap<String, String> mappa_urls = new HashMap<String, String>();

	/* side menu and notification topics */
	public LinkedList<OggettoMenu> lista_menu = new LinkedList<OggettoMenu>();
	public LinkedList<OggettoAggiornamento> lista_aggiornamenti = new LinkedList<OggettoAggiornamento>();

	/* news */
	public LinkedList<OggettoNotizia> lista_notizie_home = new LinkedList<OggettoNotizia>();
	public LinkedList<OggettoNotizia> lista_home_scroll = new LinkedList<OggettoNotizia>();
	public LinkedList<OggettoNotizia> lista_home_video = new LinkedList<OggettoNotizia>();
	public LinkedList<OggettoNotizia> lista_home_foto = new LinkedList<OggettoNotizia>();
	public LinkedList<OggettoNotizia> lista_home_unita = new LinkedList<OggettoNotizia>();
	public LinkedList<OggettoNotizia> lista_ricerca = new LinkedList<OggettoNotizia>();
	public LinkedList<OggettoNotizia> lista_my_news = new LinkedList<OggettoNotizia>();

	/* ads */
	public boolean bannerEnabled = false;
	public String bannerId = "";
	public boolean interstitialEnabled = false;
	public String interstitialId = "";
	public boolean interstitialOguryEnabled = false;
	public boolean interstitialOguryNewsEnabled = false;
	public int OguryNewsFreq = 0;
	public boolean interstitialGalleryEnabled = false;
	public String interstitialGalleryId = "";
	public String interstitialGalleryRepetition = "";
	public boolean smartClipEnabled = false;
	public String smartClipId = "";
	/* preroll schedule: the first video with an ad, then one every prerollRepetition videos */
	public String prerollStart = "";
	public String prerollRepetition = "";
	/* seconds after which the preroll may be skipped, by app key and item id ("key/item") */
	public HashMap<String, Integer> mappa_frequency_cap = new HashMap<String, Integer>();

	/* features */
	public boolean tickerAttivo = false;
	public String tickerText = "";
	public boolean TaboolaEnabled = false;
	public String TaboolaIdApp = "";

	/* user, subscription and push */
	public String username = "";
	public boolean abbonato = false;
	public String ID_PUSH = "";

	/* counters */
	public int clickList = 0;
	public int clickFreq = 0;
	public int numeroVideo = 1;
	public int repeatVideo = 1;

	private Controller() {
	}
}
