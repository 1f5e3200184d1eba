package it.ansa.www.utils;

import android.app.Activity;

import it.ansa.www.oggetti.OggettoAggiornamento;
import it.ansa.www.oggetti.OggettoData;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.oggetti.tablet.OggettoMenu;
import it.ansa.www.oggetti.tablet.OggettoSottoMenu;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the backend's XML documents (config, home, feeds, date) into Controller and the app's
 * objects. An ITEM's child tags become entries under their own names.
 */
public class Parser {

	private static Parser instance;

	public static synchronized Parser getInstance() {
		if (instance == null) {
			instance = new Parser();
		}
		return instance;
	}

	private Parser() {
	}

	/**
	 * DATE and TIME of the DATE_HOME document; empty when the document can't be read.
	 */
	public OggettoData parsaData(String xml) {
		OggettoData od = new OggettoData();
		try {
			leggiItem(radice(xml), od);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return od;
	}

	/**
	 * The ITEMs of a feed, search or MyNews document; an empty list when it can't be read.
	 */
	public LinkedList<OggettoNotizia> parsaNews(String xml) {
		try {
			return notizie(radice(xml));
		} catch (Exception e) {
			e.printStackTrace();
			return new LinkedList<OggettoNotizia>();
		}
	}

	/**
	 * The home's NEWS section; the scroll, video and photo sections are left to the Initializer.
	 */
	public LinkedList<OggettoNotizia> parsaHome(String xml, Activity act) {
		return parsaHomeSezione(xml, "NEWS");
	}

	/**
	 * The items of one section of the HOME document (SCROLL, VIDEO, FOTO or NEWS).
	 */
	public LinkedList<OggettoNotizia> parsaHomeSezione(String xml, String sezione) {
		LinkedList<OggettoNotizia> lista = new LinkedList<OggettoNotizia>();
		try {
			for (Element e : figli(radice(xml), sezione)) {
				lista.addAll(notizie(e));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lista;
	}

	/**
	 * Fills Controller from the CONFIG document: addresses, settings, menu, topics and frequency
	 * caps. False, leaving Controller as it was, when the document can't be read.
	 */
	public boolean parsaConfig(String xml) {
		try {
			Element config = radice(xml);
			if (!config.getTagName().equals("CONFIG")) {
				return false;
			}
			HashMap<String, String> urls = new HashMap<String, String>();
			HashMap<String, String> settings = new HashMap<String, String>();
			LinkedList<OggettoMenu> menu = new LinkedList<OggettoMenu>();
			LinkedList<OggettoAggiornamento> topics = new LinkedList<OggettoAggiornamento>();
			HashMap<String, Integer> cap = new HashMap<String, Integer>();

			for (Element e : figli(config, "URLS")) {
				for (Element url : figli(e, "URL")) {
					urls.put(url.getAttribute("key"), url.getTextContent().trim());
				}
			}
			for (Element e : figli(config, "SETTINGS")) {
				leggiItem(e, settings);
			}
			for (Element e : figli(config, "MENU")) {
				for (Element item : figli(e, "ITEM")) {
					OggettoMenu voce = leggiItem(item, new OggettoMenu());
					for (Element sub : figli(item, "SUBMENU")) {
						for (Element subItem : figli(sub, "ITEM")) {
							voce.getListaSottoMenu().add(leggiItem(subItem, new OggettoSottoMenu()));
						}
					}
					menu.add(voce);
				}
			}
			for (Element e : figli(config, "TOPICS")) {
				for (Element item : figli(e, "ITEM")) {
					HashMap<String, String> campi = leggiItem(item, new HashMap<String, String>());
					OggettoAggiornamento aggiornamento = new OggettoAggiornamento();
					aggiornamento.setCode(testo(campi, "code"));
					aggiornamento.setName(testo(campi, "name"));
					aggiornamento.setCategoria(testo(campi, "category"));
					aggiornamento.setHeader(vero(campi, "header"));
					topics.add(aggiornamento);
				}
			}
			for (Element e : figli(config, "FREQUENCYCAP")) {
				for (Element item : figli(e, "ITEM")) {
					cap.put(e.getAttribute("appkey") + "/" + item.getAttribute("id"), Integer.parseInt(item.getAttribute("skipAfterSecs").trim()));
				}
			}
			int oguryNewsFreq = testo(settings, "OguryNewsFreq").length() > 0 ? Integer.parseInt(testo(settings, "OguryNewsFreq")) : 0;

			Controller c = Controller.getInstance();
			c.mappa_urls = urls;
			c.lista_menu = menu;
			c.lista_aggiornamenti = topics;
			c.mappa_frequency_cap = cap;
			c.bannerEnabled = vero(settings, "bannerEnabled");
			c.bannerId = testo(settings, "bannerId");
			c.interstitialEnabled = vero(settings, "interstitialEnabled");
			c.interstitialId = testo(settings, "interstitialId");
			c.interstitialOguryEnabled = vero(settings, "interstitialOguryEnabled");
			c.interstitialOguryNewsEnabled = vero(settings, "interstitialOguryNewsEnabled");
			c.OguryNewsFreq = oguryNewsFreq;
			c.interstitialGalleryEnabled = vero(settings, "interstitialGalleryEnabled");
			c.interstitialGalleryId = testo(settings, "interstitialGalleryId");
			c.interstitialGalleryRepetition = testo(settings, "interstitialGalleryRepetition");
			c.smartClipEnabled = vero(settings, "smartClipEnabled");
			c.smartClipId = testo(settings, "smartClipId");
			c.prerollStart = testo(settings, "prerollStart");
			c.prerollRepetition = testo(settings, "prerollRepetition");
			c.tickerAttivo = vero(settings, "tickerAttivo");
			c.tickerText = testo(settings, "tickerText");
			c.TaboolaEnabled = vero(settings, "TaboolaEnabled");
			c.TaboolaIdApp = testo(settings, "TaboolaIdApp");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String testo(Map<String, String> m, String key) {
		return m.get(key) == null ? "" : m.get(key).trim();
	}

	private static boolean vero(Map<String, String> m, String key) {
		return "true".equalsIgnoreCase(testo(m, key));
	}

	/**
	 * The root element; DOCTYPE declarations are refused so no external entities are resolved.
	 */
	private static Element radice(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * Child elements of e named tag, or all of them when tag is null.
	 */
	private static LinkedList<Element> figli(Element e, String tag) {
		LinkedList<Element> lista = new LinkedList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (tag == null || n.getNodeName().equals(tag))) {
				lista.add((Element) n);
			}
		}
		return lista;
	}

	/**
	 * Puts each child tag of item holding only text under its name; children with tags of their
	 * own (SUBMENU, photostory) are left to the caller.
	 */
	private static <T extends Map<String, String>> T leggiItem(Element item, T mappa) {
		for (Element e : figli(item, null)) {
			if (figli(e, null).isEmpty()) {
				mappa.put(e.getTagName(), e.getTextContent());
			}
		}
		return mappa;
	}

	/**
	 * The ITEM children of e as news, a photostory's image addresses in its list.
	 */
	private static LinkedList<OggettoNotizia> notizie(Element e) {
		LinkedList<OggettoNotizia> lista = new LinkedList<OggettoNotizia>();
		for (Element item : figli(e, "ITEM")) {
			OggettoNotizia notizia = leggiItem(item, new OggettoNotizia());
			for (Element story : figli(item, "photostory")) {
				ArrayList<String> urls = new ArrayList<String>();
				for (Element url : figli(story, "url")) {
					urls.add(url.getTextContent().trim());
				}
				notizia.setListaPhotostory(urls);
			}
			lista.add(notizia);
		}
		return lista;
	}
}
