/*
 * Drives ChiamataRestGet and ChiamataRestPost through real HTTP exchanges with a loopback server
 * and records each listener callback as a string, in order, so tests can compare whole sequences.
 * Each test gets a fresh server and activity from avvia, and ferma stops the server. esegui starts
 * the AsyncTask and pumps the main looper until the task is FINISHED. The tests check the order of
 * callbacks, the form-encoded POST body, and which dialog a failing call leaves behind.
 */
package com.peldatra.libreria.chiamate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import ansa.app.R;

import com.peldatra.libreria.caricamenti.Caricamento;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ChiamataRestGet and ChiamataRestPost against a loopback server: "/errore" answers 500, every
 * other path 200 with the body "ciao".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChiamataRestTest {

	private HttpServer server;
	private String base;
	private volatile String corpoRicevuto;
	private Activity activity;

	@Before
	public void avvia() throws Exception {
		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", scambio -> {
			// The body is read on every request, GET included, so corpoRicevuto holds the latest
			// request's body. It is volatile because the server thread writes it and the test
			// thread reads it.
			corpoRicevuto = new String(scambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] risposta = "ciao".getBytes(StandardCharsets.UTF_8);
			int stato = scambio.getRequestURI().getPath().equals("/errore") ? 500 : 200;
			scambio.sendResponseHeaders(stato, risposta.length);
			scambio.getResponseBody().write(risposta);
			scambio.close();
		});
		server.start();
		base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void ferma() {
		server.stop(0);
	}

	@Test
	public void getEPostPassanoIlCorpoAOnCallDonePoiOnPostCall() throws Exception {
		Ascoltatore get = esegui(new ChiamataRestGet(activity, base + "/notizie"), new Ascoltatore());
		assertEquals(Arrays.asList("done:ciao", "post"), get.eventi);

		Ascoltatore post = esegui(new ChiamataRestPost(activity, base + "/sync",
				Collections.singletonMap("nomeUtente", "città")), new Ascoltatore());
		// The map's "città" arrives URL-encoded as UTF-8: the à becomes the two bytes C3 A0,
		// giving citt%C3%A0.
		assertEquals("nomeUtente=citt%C3%A0", corpoRicevuto);
		assertEquals(Arrays.asList("done:ciao", "post"), post.eventi);
	}

	@Test
	public void unaRispostaNon200VaAOnErrorOAllAvvisoDiRete() throws Exception {
		// Overriding onError replaces the network alert, so only "error" is recorded, with no done
		// or post. The latest dialog is then the loading dialog, a Caricamento.
		Ascoltatore sovrascritto = esegui(new ChiamataRestGet(activity, base + "/errore"), new Ascoltatore() {
			@Override
			public void onError() {
				eventi.add("error");
			}
		});
		assertEquals(Arrays.asList("error"), sovrascritto.eventi);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof Caricamento);

		// Without an override, the default onError shows the alert that carries the network-error
		// string resource.
		Ascoltatore predefinito = esegui(new ChiamataRestPost(activity, base + "/errore", new HashMap<String, String>()), new Ascoltatore());
		String rete = activity.getString(R.string.si_verificato_un_errore_di_rete);
		assertEquals(rete, messaggio());

		// Reused for a second failing call, and with no listener at all, the default still alerts.
		esegui(new ChiamataRestGet(activity, base + "/errore"), predefinito);
		assertEquals(rete, messaggio());
		esegui(new ChiamataRestGet(activity, base + "/errore"), (Ascoltatore) null);
		assertEquals(rete, messaggio());
	}

	/** The message of the latest dialog: the alert's, or the loading dialog's when no alert came. */
	private static String messaggio() {
		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(avviso).getMessage());
	}

	@Test
	public void dopoDueRisposteNon200LaChiamataSeguenteFinisce() throws Exception {
		esegui(new ChiamataRestGet(activity, base + "/errore"), new Ascoltatore());
		esegui(new ChiamataRestGet(activity, base + "/errore"), new Ascoltatore());
		Ascoltatore dopo = esegui(new ChiamataRestGet(activity, base + "/notizie"), new Ascoltatore());
		assertEquals(Arrays.asList("done:ciao", "post"), dopo.eventi);
	}

	/** Runs the call and idles the main looper until its onPostExecute has run. */
	private <T extends Ascoltatore> T esegui(ChiamataRest chiamata, T ascoltatore) throws Exception {
		chiamata.setOnCallListener(ascoltatore);
		chiamata.execute();
		// A five-second limit turns a call that never finishes into a failed assertion instead of
		// a hung test.
		long limite = System.currentTimeMillis() + 5000;
		while (chiamata.getStatus() != AsyncTask.Status.FINISHED) {
			assertTrue("la chiamata non è finita", System.currentTimeMillis() < limite);
			// Robolectric's main looper does not run by itself, so onPostExecute happens only when
			// it is idled here. The sleep gives the background thread time to reach the server.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return ascoltatore;
	}

	/**
	 * Records "done:" plus the body, then "post". onPreCall adds nothing, so each sequence starts
	 * with the result.
	 */
	private static class Ascoltatore extends OnCallListener {
		final List<String> eventi = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void onPreCall(Caricamento caricamento) {
		}

		@Override
		public boolean onCallDone(String risultato) {
			eventi.add("done:" + risultato);
			return false;
		}

		@Override
		public void onPostCall() {
			eventi.add("post");
		}
	}
}
