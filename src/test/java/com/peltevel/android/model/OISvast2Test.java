/*
 * Feeds OISvast2 the shared stub documents, with their [base] placeholder pointed at a per-test
 * loopback server, and checks what the parser extracts. The server serves the inline preroll at
 * /vast and a wrapper at /vast/wrapper, answers 404 for /vast/gone, and records the query of each
 * /track request so tracker calls can be observed. Each parser built by vast reports completion,
 * errors and tracking events into outcome. Documents parsed inline are checked as soon as
 * parseFromString returns, while anything that waits on the network is polled with waitFor.
 */
package com.peltevel.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.peltevel.android.OIS;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** OISvast2 reads the news server's VAST 2 documents, served here by a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OISvast2Test {

	private HttpServer server;
	private String base;
	/**
	 * The list is synchronized because the server's handler thread adds entries while the test
	 * thread reads them.
	 */
	private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> outcome = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = new byte[0];
			int status = path.equals("/vast/gone") ? 404 : 200;
			if (path.equals("/track")) hits.add(exchange.getRequestURI().getQuery());
			else if (path.equals("/vast")) body = doc("vast_preroll").getBytes(StandardCharsets.UTF_8);
			else if (path.equals("/vast/wrapper")) body = doc("vast_wrapper").getBytes(StandardCharsets.UTF_8);
			// For HttpServer a length of 0 means a chunked body of unknown size, so empty replies
			// pass -1, meaning no body.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String doc(String name) throws java.io.IOException {
		// The path is resolved against the working directory, and each [base] becomes this
		// server's address, so every URL in the document hits it.
		return new String(Files.readAllBytes(Paths.get("stubs/server/data/" + name + ".xml")), StandardCharsets.UTF_8).replace("[base]", base);
	}

	private OISvast2 vast(int minBitrate) {
		OISconfig config = new OISconfig();
		config.setMinBitrate(minBitrate);
		OISvast2 vast = new OISvast2(config);
		vast.setParserListener(new OISvast2.ParserListener() {
			public void onParseComplete() { outcome.add("complete"); }
			public void onParseError() { outcome.add("error"); }
		});
		vast.setTrackingListener(new OIS.TrackingListener() {
			public void onEvent(String event) { outcome.add("event " + event); }
		});
		return vast;
	}

	private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void inlineLinearWithMenuPlus() throws Exception {
		// Each pair is a minimum bitrate and the file expected for it. With 1500, above the 1200
		// file, a media file is still returned.
		int[][] picks = {{0, 1200}, {800, 400}, {300, 400}, {1500, 1200}};
		for (int[] pick : picks) {
			OISvast2 vast = vast(pick[0]);
			vast.parseFromString(doc("vast_preroll"), "");
			assertEquals(base + "/media/preroll_" + pick[1] + ".mp4", vast.getMediaFile());
		}
		OISvast2 vast = vast(0);
		vast.parseFromString(doc("vast_preroll"), "");
		assertEquals("video", vast.getMediaType());
		assertEquals("vast2", vast.getAdType());
		assertEquals(15, vast.getDuration());
		assertEquals(base + "/page/credits", vast.getClickThrough());
		assertEquals(base + "/track?e=complete", vast.getTracker("complete").get(0));
		OISlinearMenuPlus menu = vast.getLinearMenuPlusExtension();
		assertEquals(1, menu.getCtaPosition());
		assertEquals(0, menu.getButtonsAlignment());
		assertEquals("Scopri di più", menu.getCtaLabel());
		assertEquals(base + "/track?e=menuOpen", menu.getMenuOpenTracker());
		assertEquals(2, menu.getButtons().size());
		assertEquals("Domande frequenti", menu.getButtons().get(1).getTitle());
		assertEquals(base + "/page/termini", menu.getButtons().get(1).getClick().getClickFallback());
		assertEquals(0xFF0A3D91, menu.getButtons().get(0).getBackgroundColor());

		vast.callTracker("impression");
		// The test waits for the server to record the hit instead of asserting right after
		// callTracker.
		waitFor(() -> hits.contains("e=impression"));
	}

	@Test
	public void wrapperIsFollowed() throws Exception {
		OISvast2 vast = vast(0);
		vast.parseFromUri(base + "/vast/wrapper");
		waitFor(() -> outcome.contains("complete"));
		assertEquals(base + "/media/preroll_1200.mp4", vast.getMediaFile());
		// The wrapper's impression tracker is added to the inline one, so two URLs are expected
		// and one callTracker call must send both hits.
		assertEquals(2, vast.getTracker("impression").size());
		vast.callTracker("impression");
		waitFor(() -> hits.contains("e=wrapperImpression") && hits.contains("e=impression"));

		// A wrapper whose next document can't be fetched fails.
		outcome.clear();
		// Pointing the wrapper's next-document address at /vast/gone makes the follow-up fetch get
		// a 404.
		vast(0).parseFromString(doc("vast_wrapper").replace(base + "/vast?rnd=1", base + "/vast/gone"), "");
		waitFor(() -> outcome.contains("error"));
		assertEquals(List.of("error"), outcome);
	}

	@Test
	public void nonLinearAndDisplay() {
		OISvast2 vast = vast(0);
		// An inline document with only a NonLinear static image: its resource, size and
		// click-through are read from the NonLinear element.
		vast.parseFromString("<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><NonLinearAds>"
				+ "<NonLinear width=\"320\" height=\"50\"><StaticResource creativeType=\"image/png\">" + base + "/img/poster.png</StaticResource>"
				+ "<NonLinearClickThrough>" + base + "/page/faq</NonLinearClickThrough></NonLinear>"
				+ "</NonLinearAds></Creative></Creatives></InLine></Ad></VAST>", "");
		assertEquals("StaticResource", vast.getResourceType());
		assertEquals(base + "/img/poster.png", vast.getResource());
		assertEquals(320, vast.getResourceWidth());
		assertEquals(50, vast.getResourceHeight());
		assertEquals(base + "/page/faq", vast.getClickThrough());
		assertEquals("vast2", vast.getAdType());

		OISvast2 display = vast(0);
		// Input that isn't VAST, here HTML with an unclosed b tag, becomes a display ad and is
		// kept verbatim as an HTML resource.
		display.parseFromString("<div>banner <b>ANSA</div>", "");
		assertEquals("display", display.getAdType());
		assertEquals("HTMLResource", display.getResourceType());
		assertEquals("<div>banner <b>ANSA</div>", display.getResource());
	}

	@Test
	public void noMediaFileSendsErrorTrackers() throws Exception {
		OISvast2 vast = vast(0);
		vast.parseFromString(doc("vast_broken"), "");
		// The error tracking event is reported before the parse error itself.
		assertEquals(List.of("event error", "error"), outcome);
		waitFor(() -> hits.contains("e=error"));
		assertTrue(!hits.contains("e=impression"));
	}
}
