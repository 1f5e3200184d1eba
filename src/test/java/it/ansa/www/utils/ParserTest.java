/*
 * Tests the Parser's entry points on small inline documents: the config, a news list, the home and
 * its sections, and the date. parsaConfig writes into the Controller singleton and
 * FrequencyCapManager rather than returning the values, so the config test reads them back from
 * there. The other entry points return their objects, with empty lists on bad input.
 */
package it.ansa.www.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.ansa.www.oggetti.OggettoAggiornamento;
import it.ansa.www.oggetti.OggettoData;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.oggetti.tablet.OggettoMenu;
import it.ansa.www.utils.gcm.FrequencyCapManager;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Parser's rules that the startup and the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	/**
	 * Both the Parser and the Controller it fills are singletons, so every test here shares their
	 * state.
	 */
	private final Parser p = Parser.getInstance();

	@Test
	public void configFillsController() {
		// One document touches each config section: URLS, SETTINGS, MENU with a submenu and a
		// divider, TOPICS and FREQUENCYCAP.
		assertTrue(p.parsaConfig("<CONFIG><URLS><URL key=\"HOME\">http://h/home</URL></URLS>"
				+ "<SETTINGS><bannerEnabled>true</bannerEnabled><bannerId>b1</bannerId><OguryNewsFreq>3</OguryNewsFreq>"
				+ "<prerollStart>1</prerollStart></SETTINGS>"
				+ "<MENU><ITEM><name>home</name></ITEM><ITEM><name>Regioni</name><feed>f</feed>"
				+ "<SUBMENU><ITEM><name>Lazio</name><feed>fl</feed></ITEM></SUBMENU></ITEM><ITEM><divider>true</divider></ITEM></MENU>"
				+ "<TOPICS><ITEM><code>POL</code><name>Politica</name><category>Italia</category><header>true</header></ITEM></TOPICS>"
				+ "<FREQUENCYCAP appkey=\"k\"><ITEM id=\"DEFAULT\" skipAfterSecs=\"5\"/></FREQUENCYCAP></CONFIG>"));
		Controller c = Controller.getInstance();
		assertEquals("http://h/home", c.mappa_urls.get("HOME"));
		assertTrue(c.bannerEnabled);
		assertEquals("b1", c.bannerId);
		assertEquals(3, c.OguryNewsFreq);
		// prerollStart is kept as a string, while OguryNewsFreq is parsed to an int.
		assertEquals("1", c.prerollStart);
		// Ticker settings absent from the document give false and an empty text.
		assertFalse(c.tickerAttivo);
		assertEquals("", c.tickerText);

		// The divider counts as a menu item, which makes three.
		assertEquals(3, c.lista_menu.size());
		OggettoMenu regioni = c.lista_menu.get(1);
		assertEquals("f", regioni.get("feed"));
		// The SUBMENU element is moved out of the item's map into its own list.
		assertFalse(regioni.containsKey("SUBMENU"));
		assertEquals("fl", regioni.getListaSottoMenu().get(0).get("feed"));
		// A group with no SUBMENU gets an empty list, not null.
		assertTrue(c.lista_menu.get(0).getListaSottoMenu().isEmpty());
		assertTrue(c.lista_menu.get(2).isDivider());

		OggettoAggiornamento pol = c.lista_aggiornamenti.get(0);
		assertEquals("POL Politica Italia true", pol.getCode() + " " + pol.getName() + " " + pol.getCategoria() + " " + pol.isHeader());
		FrequencyCapManager.initializeWithAppKey(null, "k");
		// With the config's app key, PREROLL, which has no item of its own, gets DEFAULT's 5.
		assertEquals(5, FrequencyCapManager.getInstance().getSkipAfterSecsValueForItemWithId("PREROLL"));
		FrequencyCapManager.initializeWithAppKey(null, "altra");
		// With another key, even DEFAULT gets 0.
		assertEquals(0, FrequencyCapManager.getInstance().getSkipAfterSecsValueForItemWithId("DEFAULT"));

		// a bad document leaves Controller as it was
		assertFalse(p.parsaConfig("<html><body>502</body></html>"));
		assertFalse(p.parsaConfig("non xml"));
		// After both failures the menu still has the three items from the valid config.
		assertEquals(3, c.lista_menu.size());
	}

	@Test
	public void newsItemsAndPhotostory() {
		LinkedList<OggettoNotizia> l = p.parsaNews("<ITEMS><ITEM><id>1</id><testo><![CDATA[<p>a</p>]]></testo><video></video></ITEM>"
				+ "<ITEM><id>2</id><foto>true</foto><photostory><url>u1</url><url>u2</url></photostory></ITEM></ITEMS>");
		assertEquals(2, l.size());
		// CDATA content is kept as raw markup, and an empty element becomes an empty string.
		assertEquals("<p>a</p>", l.get(0).get("testo"));
		assertEquals("", l.get(0).get("video"));
		assertTrue(l.get(0).getListaPhotostory().isEmpty());
		assertEquals(Arrays.asList("u1", "u2"), l.get(1).getListaPhotostory());
		// Photostory urls go into a list in document order, and the key is left out of the map.
		assertFalse(l.get(1).containsKey("photostory"));
		// Input that is not XML gives an empty list rather than null.
		assertTrue(p.parsaNews("non xml").isEmpty());
	}

	@Test
	public void homeSectionsAndDate() {
		String home = "<HOME><SCROLL><ITEM><id>s</id></ITEM></SCROLL><VIDEO><ITEM><id>v</id></ITEM></VIDEO>"
				+ "<NEWS><ITEM><id>n1</id></ITEM><ITEM><id>n2</id></ITEM></NEWS></HOME>";
		// parsaHome returns only the NEWS items, in order; the other sections are read with
		// parsaHomeSezione.
		LinkedList<OggettoNotizia> news = p.parsaHome(home, null);
		assertEquals("n1 n2", news.get(0).get("id") + " " + news.get(1).get("id"));
		assertEquals("s", p.parsaHomeSezione(home, "SCROLL").getFirst().get("id"));
		assertEquals("v", p.parsaHomeSezione(home, "VIDEO").getFirst().get("id"));
		// A missing section gives an empty list.
		assertTrue(p.parsaHomeSezione(home, "FOTO").isEmpty());

		OggettoData d = p.parsaData("<DATA><DATE>18/12/2026</DATE><TIME>10:05</TIME></DATA>");
		// DATE and TIME become keys of the returned map, with their text kept as written.
		assertEquals("18/12/2026 10:05", d.get("DATE") + " " + d.get("TIME"));
	}
}
