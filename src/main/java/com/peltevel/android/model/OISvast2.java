/*
 * Parses a VAST 2 XML ad response into fields that the getters read back. When a document is a
 * Wrapper, it fetches the document named by VASTAdTagURI and parses the reply on the same object,
 * so tracker URLs from every hop collect in one map. parseFromString builds a DOM and hands it to
 * parseDocument. parseDocument uses XPath to classify the ad, gather error, impression, click and
 * event tracking URLs, pick a media file or non-linear resource, and read optional linear-menu
 * extension blocks. The ParserListener hears the outcome only once no further hop is pending.
 * callTracker later requests the collected URLs and reports each fired event to the
 * TrackingListener.
 */
package com.peltevel.android.model;

import android.graphics.Color;
import android.util.Log;

import com.peltevel.android.OIS;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each instance holds the state of one ad chain, and parsing never resets it. Tracker lists, menu
 * icons, hasErrors and the wrapper budget all carry over from one parse call to the next, so a
 * fresh object is needed for each ad.
 */
public class OISvast2 {

	/**
	 * Receives the result once a parse chain ends. Neither method is called while a Wrapper hop is
	 * still being fetched.
	 */
	public interface ParserListener {
		public void onParseComplete();

		public void onParseError();
	}

	private ParserListener parserListener;
	private OIS.TrackingListener trackingListener;

	/**
	 * Keeps the raw XML and the forced slot type in fields, because parseDocument reads both. An
	 * empty forceType lets parseDocument detect Linear or NonLinearAds itself.
	 */
	public void parseFromString(String xml, String forceType) {

		// Kept so that an InLine linear ad which also carries NonLinearAds can hand its whole
		// document back through getReminder.
		xmlContent = xml;

		this.forceType = forceType;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With namespace awareness on, the unprefixed element steps in parseDocument's XPath
			// expressions match only elements that are in no namespace.
			factory.setNamespaceAware(true);
			try {
				// Turning off external general and parameter entities stops the parser from
				// loading entity content that the response points to. A parser that lacks these
				// features throws ParserConfigurationException, which is ignored so that parsing
				// still goes ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder builder = factory.newDocumentBuilder();

			document = builder.parse(new InputSource(new StringReader(xml)));

			// parseDocument catches the exceptions from its own reading and reports the result
			// through the listener itself.
			parseDocument();
		} catch (Exception e) {
			// A failed parse is retried once, with the input wrapped by OISvast2wrapper.toVAST2
			// and treated as a display ad. displayAd is set before the retry, so a second failure
			// reports onParseError instead of recursing. Besides XML parsing and builder failures,
			// only an exception thrown by a listener callback reaches this catch, because
			// parseDocument catches the exceptions of its reading.
			if (!displayAd) {
				displayAd = true;
				parseFromString(OISvast2wrapper.toVAST2(xml, 0, 0), forceType);
			} else {
				OISlog.w("parseFromString Failed");
				if (parserListener != null) {
					parserListener.onParseError();
				}
			}
		}
	}

	/**
	 * callTracker calls this listener with the event name after it has started requesting that
	 * event's URLs.
	 */
	public void setTrackingListener(OIS.TrackingListener l) {
		this.trackingListener = l;
	}

	public void setParserListener(ParserListener l) {
		this.parserListener = l;
	}

	public ParserListener getParserListener() {
		return parserListener;
	}

	/**
	 * Each call uses a new OIShttp. A fetch error goes straight to onParseError. A response is
	 * parsed on this same object, so it appends to the state gathered so far.
	 */
	public void parseFromUri(String url) {
		OISlog.i("Parsing " + url);
		OIShttp http = new OIShttp();
		http.setHttpListener(new OIShttp.HttpListener() {
			@Override
			public void onResponse(String response, String uri) {
				// Passing an empty forceType means only the first document can have its slot type
				// forced. Every hop after it detects its own.
				parseFromString(response, "");
			}

			@Override
			public void onError(String uri) {
				// A document that can't be fetched fails the parse, so the caller doesn't wait.
				if (parserListener != null) {
					parserListener.onParseError();
				}
			}
		});
		http.get(url);
	}

	/**
	 * Needs the document field to have been set by parseFromString. Calling it again on the same
	 * document appends the same tracker URLs and menu icons a second time, because lists are only
	 * ever added to.
	 */
	public void parseDocument() {

		// Set to false only when a Wrapper hop is started. The listener is then left alone until
		// the fetched document finishes the chain.
		boolean finish = true;
		try {

			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();

			// Wrapper is checked first, so a document that holds both a Wrapper and an InLine is
			// treated as a Wrapper.
			nodes = (NodeList) xpath.evaluate("/VAST/Ad/Wrapper", document, XPathConstants.NODESET);
			if (nodes.getLength() > 0) xmlType = "Wrapper";
			else {
				nodes = (NodeList) xpath.evaluate("/VAST/Ad/InLine", document, XPathConstants.NODESET);
				if (nodes.getLength() > 0) xmlType = "InLine";
			}

			OISlog.i("VAST2 found " + xmlType);

			// ErrorTracker
			nodes = (NodeList) xpath.evaluate("/VAST/Ad/" + xmlType + "/Error", document, XPathConstants.NODESET);
			// Each list is created once per key and then only appended to. For example, a wrapper
			// with one Impression followed by an inline with two gives three impression URLs.
			if (!tracker.containsKey("error")) tracker.put("error", new ArrayList<String>());
			for (int i = 0; i < nodes.getLength(); i++) {
				tracker.get("error").add(nodes.item(i).getTextContent().trim());
			}
			// ImpressionTracker
			nodes = (NodeList) xpath.evaluate("/VAST/Ad/" + xmlType + "/Impression", document, XPathConstants.NODESET);
			if (!tracker.containsKey("impression")) tracker.put("impression", new ArrayList<String>());
			for (int i = 0; i < nodes.getLength(); i++) {
				tracker.get("impression").add(nodes.item(i).getTextContent().trim());
			}

			// adSlotType is not set for wrappers, so getPath cannot be used here. The full path is
			// written out instead.
			if (xmlType.equals("Wrapper")) {

				nodes = (NodeList) xpath.evaluate("/VAST/Ad/" + xmlType + "/Creatives/Creative/Linear/VideoClicks/ClickTracking",
						document, XPathConstants.NODESET);
				if (!tracker.containsKey("click")) tracker.put("click", new ArrayList<String>());
				for (int i = 0; i < nodes.getLength(); i++) {
					tracker.get("click").add(nodes.item(i).getTextContent().trim());
				}

			}

			if (xmlType.equals("InLine")) {

				// A forced value other than "Linear" or "NonLinearAds" matches neither branch
				// below. It ends in the no-adSlot branch and marks the parse as failed.
				if (forceType.length() > 0) {
					adSlotType = forceType;
					OISlog.i("VAST2 force type " + adSlotType);
				} else {
					nodes = (NodeList) xpath.evaluate("/VAST/Ad/" + xmlType + "/Creatives/Creative/Linear", document,
							XPathConstants.NODESET);
					// Linear takes precedence. When NonLinearAds are present as well, the slot
					// stays Linear and the whole raw document is stored as the reminder.
					if (nodes.getLength() > 0) {
						adSlotType = "Linear";
						nodes = (NodeList) xpath.evaluate("/VAST/Ad/" + xmlType + "/Creatives/Creative/NonLinearAds", document,
								XPathConstants.NODESET);
						if (nodes.getLength() > 0) {
							reminder = xmlContent;
							OISlog.i("VAST2 Typ Linear with Reminder");
						} else {
							OISlog.i("VAST2 Typ Linear");
						}
					} else {
						nodes = (NodeList) xpath.evaluate("/VAST/Ad/" + xmlType + "/Creatives/Creative/NonLinearAds", document,
								XPathConstants.NODESET);
						if (nodes.getLength() > 0) {
							adSlotType = "NonLinearAds";
							OISlog.i("VAST2 Typ NonLinear");
						}
					}
				}

				if (adSlotType.equals("Linear")) {
					// Bestes bitrate
					Node mediaNode = null;
					// Picks by document order among mp4 types. Take a minimum of 800 with files at
					// 400, 700 and 1200. The first query returns 400 and 700 and takes the last,
					// 700. With a minimum of 300 the first query is empty, so the second returns
					// all three and takes the first, 400. A MediaFile without a bitrate attribute
					// fails both comparisons and is never picked here.
					if (config.getMinBitrate() > 0) {
						nodes = (NodeList) xpath.evaluate(this.getPath() + "/MediaFiles/MediaFile[contains(@type,'/mp4')][@bitrate<="
								+ config.getMinBitrate() + "]", document, XPathConstants.NODESET);
						if (nodes.getLength() > 0) {
							mediaNode = nodes.item(nodes.getLength() - 1);
						} else {
							nodes = (NodeList) xpath.evaluate(this.getPath()
									+ "/MediaFiles/MediaFile[contains(@type,'/mp4')][@bitrate>=" + config.getMinBitrate() + "]",
									document, XPathConstants.NODESET);
							if (nodes.getLength() > 0) {
								mediaNode = nodes.item(0);
							}
						}
					} else {
						// With no minimum bitrate set, the last mp4 MediaFile in document order is
						// used.
						nodes = (NodeList) xpath.evaluate(this.getPath() + "/MediaFiles/MediaFile[contains(@type,'/mp4')]", document,
								XPathConstants.NODESET);
						if (nodes.getLength() > 0) {
							mediaNode = nodes.item(nodes.getLength() - 1);
						}
					}

					if (mediaNode != null) {
						String type = "";
						if (mediaNode.getAttributes().getNamedItem("type") != null) {
							type = mediaNode.getAttributes().getNamedItem("type").getTextContent().trim();
						}
						if (mediaNode.getAttributes().getNamedItem("width") != null) {
							// A width or height that is not a plain integer throws
							// NumberFormatException. The outer catch then turns this into a failed
							// parse.
							mediaWidth = Integer.parseInt(mediaNode.getAttributes().getNamedItem("width").getTextContent().trim());
						}
						if (mediaNode.getAttributes().getNamedItem("height") != null) {
							mediaHeight = Integer.parseInt(mediaNode.getAttributes().getNamedItem("height").getTextContent().trim());
						}

						if (mediaNode.getAttributes().getNamedItem("scalable") != null) {
							mediaScalable = Boolean.parseBoolean(mediaNode.getAttributes().getNamedItem("scalable").getTextContent()
									.trim());
						}
						if (mediaNode.getAttributes().getNamedItem("maintainAspectRatio") != null) {
							mediaMaintainAspectRatio = Boolean.parseBoolean(mediaNode.getAttributes().getNamedItem("maintainAspectRatio")
									.getTextContent().trim());
						}
						// linear media is always treated as scalable with kept aspect ratio
						mediaScalable = true;
						mediaMaintainAspectRatio = true;

						if (mediaNode.getAttributes().getNamedItem("apiFramework") != null) {
							apiFramework = mediaNode.getAttributes().getNamedItem("apiFramework").getTextContent().trim();
						}

						String url = mediaNode.getTextContent().trim();

						// Any type outside these lists leaves media empty. The check below then
						// reports the ad as failed.
						if (type.equals("video/mp4") || type.equals("video/mpeg")) {
							media = url;
							mediaType = "video";
						} else if (type.equals("image/jpeg") || type.equals("image/png") || type.equals("image/gif")) {
							media = url;
							mediaType = "image";
						} else if (type.equals("application/x-javascript") || type.equals("application/javascript")) {
							resource = url;
							media = url;
							mediaType = "vpaid";
							creativeType = type;
						}
					}

					// Error trackers are sent at once, which also sets errorSent so that no later
					// callTracker sends anything. Parsing goes on, but hasErrors makes the
					// listener hear onParseError.
					if (media.length() == 0) {
						OISlog.w("VAST2 no supported MediaFile found!");
						hasErrors = true;
						callTracker("error");
					}

					nodes = (NodeList) xpath.evaluate(this.getPath() + "/VideoClicks/ClickTracking", document, XPathConstants.NODESET);
					if (!tracker.containsKey("click")) tracker.put("click", new ArrayList<String>());
					for (int i = 0; i < nodes.getLength(); i++) {
						tracker.get("click").add(nodes.item(i).getTextContent().trim());
					}

					// Only the first ClickThrough is used. Every ClickTracking above is collected.
					nodes = (NodeList) xpath.evaluate(this.getPath() + "/VideoClicks/ClickThrough", document, XPathConstants.NODESET);
					if (nodes.getLength() > 0) {
						click = nodes.item(0).getTextContent().trim();
						Log.i("parser", "found click tracker: " + click);
					}

					nodes = (NodeList) xpath.evaluate(this.getPath() + "/Duration", document, XPathConstants.NODESET);
					if (nodes.getLength() > 0) {
						// Expects HH:MM:SS. For example, "00:01:30" gives 30 + 1*60 + 0*3600 = 90
						// seconds. Any other number of parts leaves duration at 0. A fractional
						// part such as "00:00:15.5" makes parseInt throw, and the parse fails.
						String[] times = nodes.item(0).getTextContent().trim().split(":");
						if (times.length == 3) {
							duration = Integer.parseInt(times[2]) + Integer.parseInt(times[1]) * 60 + Integer.parseInt(times[0]) * 60
									* 60;
						}
					}

					nodes = (NodeList) xpath.evaluate(this.getPath() + "/AdParameters", document, XPathConstants.NODESET);
					if (nodes.getLength() > 0) {
						params = nodes.item(0).getTextContent().trim();
					}
				} else if (adSlotType.equals("NonLinearAds")) {
					// Only the first NonLinear element is read. Its size is taken only when both
					// width and height are present.
					nodes = (NodeList) xpath.evaluate(this.getPath() + "/NonLinear", document, XPathConstants.NODESET);

					if ((nodes.getLength() > 0)
							&& ((nodes.item(0).getAttributes().getNamedItem("width") != null) && (nodes.item(0).getAttributes()
									.getNamedItem("height") != null))) {

						resourceWidth = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("width").getTextContent().trim());
						resourceHeight = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("height").getTextContent()
								.trim());

					}

					if (nodes.item(0).getAttributes().getNamedItem("scalable") != null) {
						mediaScalable = Boolean.parseBoolean(nodes.item(0).getAttributes().getNamedItem("scalable").getTextContent()
								.trim());
					}

					if (nodes.item(0).getAttributes().getNamedItem("maintainAspectRatio") != null) {
						mediaMaintainAspectRatio = Boolean
								.parseBoolean(nodes.item(0).getAttributes().getNamedItem("maintainAspectRatio").getTextContent().trim());
					}

					if (nodes.item(0).getAttributes().getNamedItem("apiFramework") != null) {
						apiFramework = nodes.item(0).getAttributes().getNamedItem("apiFramework").getTextContent().trim();
					}

					// Resource kinds are tried in order: StaticResource, then HTMLResource, then
					// IFrameResource. The first one found wins, and only StaticResource supplies a
					// creativeType.
					nodes = (NodeList) xpath.evaluate(this.getPath() + "/NonLinear/StaticResource", document, XPathConstants.NODESET);
					if (nodes.getLength() > 0) {
						resource = nodes.item(0).getTextContent().trim();
						resourceType = "StaticResource";
						if (nodes.item(0).getAttributes().getNamedItem("creativeType") != null) {
							creativeType = nodes.item(0).getAttributes().getNamedItem("creativeType").getTextContent().trim();
						}
					} else {
						nodes = (NodeList) xpath.evaluate(this.getPath() + "/NonLinear/HTMLResource", document, XPathConstants.NODESET);
						if (nodes.getLength() > 0) {
							resource = nodes.item(0).getTextContent().trim();
							resourceType = "HTMLResource";
						} else {
							nodes = (NodeList) xpath.evaluate(this.getPath() + "/NonLinear/IFrameResource", document,
									XPathConstants.NODESET);
							if (nodes.getLength() > 0) {
								resource = nodes.item(0).getTextContent().trim();
								resourceType = "IFrameResource";
							}
						}
					}

					nodes = (NodeList) xpath.evaluate(this.getPath() + "/NonLinear/NonLinearClickThrough", document,
							XPathConstants.NODESET);
					if (nodes.getLength() > 0) {
						click = nodes.item(0).getTextContent();
					}
				} else {
					// Reached for an InLine with neither creative kind or with an unmatched forced
					// type. Unlike the missing-media case, no error trackers are sent here.
					OISlog.w("VAST2 no adSlot type found (capped?)");
					hasErrors = true;
				}
			}

			// Each Tracking element is filed under its event attribute, for example "start", so
			// callTracker("start") requests it. For a Wrapper, adSlotType is empty and the path
			// becomes Creative//TrackingEvents/Tracking, which matches at any depth below
			// Creative. A Tracking element without an event attribute throws, and the parse fails.
			nodes = (NodeList) xpath.evaluate(this.getPath() + "/TrackingEvents/Tracking", document, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				String type = nodes.item(i).getAttributes().getNamedItem("event").getTextContent().trim();
				if (!tracker.containsKey(type)) tracker.put(type, new ArrayList<String>());
				tracker.get(type).add(nodes.item(i).getTextContent().trim());
			}

			// A Wrapper hands over to the next document. finish is cleared so no listener is
			// notified now, and the response re-enters parseFromString on this same object.
			// maxWrapper starts at 10, so at most ten VASTAdTagURI hops are followed. After that
			// the error trackers are sent and the ad fails, and finish stays true so the listener
			// hears onParseError.
			nodes = (NodeList) xpath.evaluate("/VAST/Ad/Wrapper/VASTAdTagURI", document, XPathConstants.NODESET);
			if (nodes.getLength() > 0) {
				if (maxWrapper > 0) {
					wrapper = nodes.item(0).getTextContent().trim();
					maxWrapper--;
					finish = false;

					parseFromUri(wrapper);
				} else {
					hasErrors = true;
					callTracker("error");
				}
			}

			// ###########################################################
			// ###### Linear Menu Extension ##############################
			// ###########################################################

			Node parentNode;
			// Extension blocks are read from every document in the chain. Icons and buttons
			// append, while position, timings, version and click extension take the value from the
			// latest document that has them.
			parentNode = (Node) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Icons", document,
					XPathConstants.NODE);

			if (parentNode != null) {

				String position;
				if (parentNode.getAttributes().getNamedItem("position") != null) {
					// Lower-casing uses the locale captured at construction. Any value other than
					// bottom or top falls back to overlay.
					position = parentNode.getAttributes().getNamedItem("position").getTextContent().toLowerCase(loc).trim();
					if (position.equals("bottom") || position.equals("top")) {
						linearMenuPosition = position;
					} else {
						linearMenuPosition = "overlay";
					}
				} else {
					linearMenuPosition = "overlay";
				}

				if (parentNode.getAttributes().getNamedItem("fadeOutAfter") != null) {
					// The attribute is in seconds and is stored in milliseconds. For example,
					// "2.5" gives 2500. The cast truncates, so "0.0005" gives 0.
					linearMenuFadeOutAfter = (long) (Double.valueOf(parentNode.getAttributes().getNamedItem("fadeOutAfter")
							.getTextContent().toLowerCase(loc).trim()) * 1000);
				}

				if (parentNode.getAttributes().getNamedItem("fadeOutAnimationDuration") != null) {
					linearMenuFadeOutDuration = (long) (Double.valueOf(parentNode.getAttributes()
							.getNamedItem("fadeOutAnimationDuration").getTextContent().toLowerCase(loc).trim()) * 1000);
				}

				if (parentNode.getAttributes().getNamedItem("maxIconHeightPercent") != null) {
					// Must be a plain integer. A value such as "20%" makes Integer.valueOf throw,
					// and the whole parse fails.
					linearMenuMaxHeightPercent = Integer.valueOf(parentNode.getAttributes().getNamedItem("maxIconHeightPercent")
							.getTextContent().toLowerCase(loc).trim());
				}

			}

			nodes = (NodeList) xpath.evaluate(
					"/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Icons/Icon", document, XPathConstants.NODESET);
			// The expressions inside this loop are relative to each Icon node, so each icon reads
			// only its own children.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node iconNode = nodes.item(i);
				SClinearIcon icon = new SClinearIcon();

				if (iconNode.getAttributes().getNamedItem("width") != null) {
					icon.width = Integer.parseInt(iconNode.getAttributes().getNamedItem("width").getTextContent().trim());
				}
				if (iconNode.getAttributes().getNamedItem("height") != null) {
					icon.height = Integer.parseInt(iconNode.getAttributes().getNamedItem("height").getTextContent().trim());
				}
				if (iconNode.getAttributes().getNamedItem("xPosition") != null) {
					icon.xPos = iconNode.getAttributes().getNamedItem("xPosition").getTextContent().toLowerCase(loc).trim();
				}
				if (iconNode.getAttributes().getNamedItem("yPosition") != null) {
					icon.yPos = iconNode.getAttributes().getNamedItem("yPosition").getTextContent().toLowerCase(loc).trim();
				}
				parentNode = (Node) xpath.evaluate("SocialMedia", iconNode, XPathConstants.NODE);
				if (parentNode != null) {
					if (parentNode.getAttributes().getNamedItem("type") != null) {
						icon.socialNetwork = parentNode.getAttributes().getNamedItem("type").getTextContent().toLowerCase(loc)
								.trim();
					}
				}
				parentNode = (Node) xpath.evaluate("SocialMedia/SocialMediaText", iconNode, XPathConstants.NODE);
				if (parentNode != null) {
					icon.socialMessage = parentNode.getTextContent().trim();
				}
				parentNode = (Node) xpath.evaluate("SocialMedia/SocialMediaURL", iconNode, XPathConstants.NODE);
				if (parentNode != null) {
					icon.socialURL = parentNode.getTextContent().trim();
				}
				parentNode = (Node) xpath.evaluate("SocialMedia/StaticResource", iconNode, XPathConstants.NODE);
				if (parentNode != null) {
					icon.socialImage = parentNode.getTextContent().trim();
				}

				parentNode = (Node) xpath.evaluate("IconClicks/IconClickThrough", iconNode, XPathConstants.NODE);
				if (parentNode != null) {
					icon.click = parentNode.getTextContent().trim();
				}

				parentNode = (Node) xpath.evaluate("IconClicks/IconClickFallback", iconNode, XPathConstants.NODE);
				if (parentNode != null) {
					icon.clickBack = parentNode.getTextContent().trim();
				}

				parentNode = (Node) xpath.evaluate("IconClicks/IconClickTracking", iconNode, XPathConstants.NODE);
				if (parentNode != null) {
					icon.clickTrack = parentNode.getTextContent().trim();
				}
				// Takes the first StaticResource of any type. The highlightImage query below picks
				// its own, so if the highlight image comes first it becomes both resource and
				// hiResource.
				parentNode = (Node) xpath.evaluate("StaticResource", iconNode, XPathConstants.NODE);
				if (parentNode != null) {
					icon.resource = parentNode.getTextContent().trim();
					if (parentNode.getAttributes().getNamedItem("creativeType") != null) {
						icon.resourceType = parentNode.getAttributes().getNamedItem("creativeType").getTextContent().trim();
					}
				}
				parentNode = (Node) xpath.evaluate("StaticResource[@type='highlightImage']", iconNode, XPathConstants.NODE);
				if (parentNode != null) {
					icon.hiResource = parentNode.getTextContent().trim();
				}

				linearMenuIcons.add(icon);
			}

			nodes = (NodeList) xpath.evaluate(
					"/VAST/Ad/Extensions/Extension[@name='SCClickThruExtension']/ClickThrough", document, XPathConstants.NODESET);
			if (nodes.getLength() > 0) {
				clickExtension = nodes.item(0).getTextContent().trim();
			}

			parentNode = (Node) xpath.evaluate(
					"/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Version", document, XPathConstants.NODE);
			if (parentNode != null) {
				linearMenuVersion = parentNode.getTextContent().trim();
			}

			parentNode = (Node) xpath.evaluate(
					"/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Buttons", document, XPathConstants.NODE);
			// Buttons are read only when a Buttons element exists. Fields missing from a button
			// stay as empty strings.
			if (parentNode != null) {
				nodes = (NodeList) xpath.evaluate(
						"/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Buttons/Button", document,
						XPathConstants.NODESET);
				for (int i = 0; i < nodes.getLength(); i++) {
					Node buttonNode = nodes.item(i);
					SClinearButton button = new SClinearButton();

					parentNode = (Node) xpath.evaluate("ButtonTitle", buttonNode, XPathConstants.NODE);
					if (parentNode != null) {
						button.title = parentNode.getTextContent().trim();
					}

					parentNode = (Node) xpath.evaluate("ButtonClicks/ButtonClickThrough", buttonNode, XPathConstants.NODE);
					if (parentNode != null) {
						button.click = parentNode.getTextContent().trim();
					}

					parentNode = (Node) xpath.evaluate("ButtonClicks/ButtonClickFallback", buttonNode, XPathConstants.NODE);
					if (parentNode != null) {
						button.clickBack = parentNode.getTextContent().trim();
					}

					parentNode = (Node) xpath.evaluate("ButtonClicks/ButtonClickTracking", buttonNode, XPathConstants.NODE);
					if (parentNode != null) {
						button.clickTrack = parentNode.getTextContent().trim();
					}
					linearMenuButtons.add(button);
				}
			}

			// #############################
			// ### LINEAR MENU PLUS BEGIN
			// #############################
			// Check if extension Plus 1.0 available

			parentNode = (Node) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtensionPlus']/Version", document,
					XPathConstants.NODE);

			if (parentNode != null) {

				// Parent Node exist - check version
				if (parentNode.getTextContent().trim().equalsIgnoreCase("1.0")) {

					// available -> load and map
					OISlinearMenuPlus menuPlus = new OISlinearMenuPlus();

					parentNode = (Node) xpath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtensionPlus']/Menu",
							document, XPathConstants.NODE);
					if (parentNode != null) {

						// load buttons attribute
						Node attNode = parentNode.getAttributes().getNamedItem("callToActionPosition");

						if (attNode.getTextContent().equalsIgnoreCase("topRight")) {
							menuPlus.setCtaPosition(3); // top right
						} else if (attNode.getTextContent().equalsIgnoreCase("topLeft")) {
							menuPlus.setCtaPosition(2); // top left
						} else if (attNode.getTextContent().equalsIgnoreCase("bottomRight")) {
							menuPlus.setCtaPosition(1); // bottom right
						} else {
							menuPlus.setCtaPosition(0); // bottom left
						}

						// buttons Alignment
						if (parentNode.getAttributes().getNamedItem("buttonsAlignment").getTextContent()
								.equalsIgnoreCase("horizontal")) {
							menuPlus.setButtonsAlignment(1); // horizontal
						} else {
							menuPlus.setButtonsAlignment(0); // vertical
						}

						attNode = parentNode.getAttributes().getNamedItem("callToActionLabel");
						if (attNode != null) {
							menuPlus.setCtaLabel(attNode.getTextContent().trim());
						}

						// load menu open tracking
						Node trackingNode = (Node) xpath.evaluate("MenuOpenTracking", parentNode, XPathConstants.NODE);
						if (trackingNode != null) {
							menuPlus.setMenuOpenTracker(trackingNode.getTextContent().trim());
						}

						// load buttons
						ArrayList<OISlinearMenuPlus.Button> buttonList = new ArrayList<OISlinearMenuPlus.Button>();

						OISlinearMenuPlus.Button button;
						// parentNode is reused for each Button element. The queries that follow
						// are relative to that button.
						NodeList childNodes = (NodeList) xpath.evaluate("Buttons/Button", parentNode, XPathConstants.NODESET);
						if (childNodes != null) {
							for (int i = 0; i < childNodes.getLength(); i++) {
								parentNode = childNodes.item(i);
								button = new OISlinearMenuPlus.Button();

								OISlinearMenuPlus.ButtonClick btnClick = new OISlinearMenuPlus.ButtonClick();
								// Each Button needs a type attribute, or the parse fails.
								btnClick.setClickType(parentNode.getAttributes().getNamedItem("type").getTextContent().trim());
								Node tempNode = (Node) xpath.evaluate("TargetClickThroughUrl", parentNode, XPathConstants.NODE);
								if (tempNode != null) {
									btnClick.setClickThrough(tempNode.getTextContent().trim());
								}
								tempNode = (Node) xpath.evaluate("TargetClickFallbackUrl", parentNode, XPathConstants.NODE);
								if (tempNode != null) {
									btnClick.setClickFallback(tempNode.getTextContent().trim());
								}
								tempNode = (Node) xpath.evaluate("ClickTracking", parentNode, XPathConstants.NODE);
								if (tempNode != null) {
									btnClick.setClickTracking(tempNode.getTextContent().trim());
								}

								// supported click types: web, social, calendar,
								// appDownload, call, map

								// if web, social or calendar
								if (btnClick.getClickType().equalsIgnoreCase("web")
										|| btnClick.getClickType().equalsIgnoreCase("social")
										|| btnClick.getClickType().equalsIgnoreCase("calendar")) {

									// these have URLs
									// if URL is not set then we ignore this
									// button
									if (btnClick.getClickThrough() == null) {
										continue;
									}
								}

								// application download
								else if (btnClick.getClickType().equalsIgnoreCase("appDownload")) {
									tempNode = (Node) xpath.evaluate("TargetAppBundle/Android", parentNode, XPathConstants.NODE);
									if (tempNode != null) {
										// save application bundle
										btnClick.setExtraData(tempNode.getTextContent().trim());
									} else {
										continue;
									}
								}

								// call a phone number
								else if (btnClick.getClickType().equalsIgnoreCase("call")) {
									tempNode = (Node) xpath.evaluate("TargetPhoneNumber", parentNode, XPathConstants.NODE);
									if (tempNode != null) {
										// save phone number
										btnClick.setExtraData(tempNode.getTextContent().trim());
									} else {
										continue;
									}
								}

								// map location or query
								else if (btnClick.getClickType().equalsIgnoreCase("map")) {

									tempNode = (Node) xpath.evaluate("TargetLocation", parentNode, XPathConstants.NODE);

									if (tempNode != null) {

										// set the query data / prefer gps over
										// query
										Node latNode = (Node) xpath.evaluate("Latitude", tempNode, XPathConstants.NODE);
										Node longNode = (Node) xpath.evaluate("Longitude", tempNode, XPathConstants.NODE);
										Node queryNode = (Node) xpath.evaluate("Query", tempNode, XPathConstants.NODE);

										// Coordinates win over a query. For example, Latitude 48.1
										// and Longitude 11.5 give "48.1,11.5". Query is used only
										// when either coordinate is missing.
										if ((latNode != null) && (longNode != null)) {
											btnClick.setExtraData(latNode.getTextContent().trim() + ","
													+ longNode.getTextContent().trim());
										} else if (queryNode != null) {
											btnClick.setExtraData(queryNode.getTextContent().trim());
										} else {
											// if all geo infos are missing then
											// we do not need the button
											continue;
										}

									} else {
										// if we do not have any geo info then
										// ignore button
										continue;
									}

								} else {
									// unknown click - ignore
									continue;
								}

								button.setClick(btnClick);

								// currently only staticImage and label is
								// supported
								tempNode = (Node) xpath.evaluate("Resource/StaticImage", parentNode, XPathConstants.NODE);
								Node labelNode = (Node) xpath.evaluate("Resource/Label", parentNode, XPathConstants.NODE);
								if (tempNode != null) {

									// Load static Resource
									button.setType(0); // static image
									button.setStaticResourceURL(tempNode.getTextContent().trim());

									// we need as well static resource width /
									// height
									tempNode = (Node) xpath.evaluate("Resource/StaticImageWidth", parentNode, XPathConstants.NODE);
									Node heightNode = (Node) xpath.evaluate("Resource/StaticImageHeight", parentNode,
											XPathConstants.NODE);
									if ((tempNode != null) && (heightNode != null)) {

										button.setStaticResourceWidth(Integer.parseInt(tempNode.getTextContent().trim()));
										button.setStaticResourceHeight(Integer.parseInt(heightNode.getTextContent().trim()));

									} else {
										continue; // ignore button
									}

								} else if (labelNode != null) {

									// Standard button
									button.setType(1); // label
									button.setTitle(labelNode.getTextContent().trim());

									tempNode = (Node) xpath.evaluate("Resource/LabelColor", parentNode, XPathConstants.NODE);
									Node colorNode = (Node) xpath.evaluate("Resource/BackgroundColor", parentNode,
											XPathConstants.NODE);
									if ((tempNode != null) && (colorNode != null)) {

										// Color.parseColor accepts forms such as #RRGGBB and
										// #AARRGGBB. Any other text throws
										// IllegalArgumentException, which fails the whole parse.
										// The colours are used only when both are given.
										button.setLabelColor(Color.parseColor(tempNode.getTextContent().trim()));
										button.setBackgroundColor(Color.parseColor(colorNode.getTextContent().trim()));
									} else {

										// fallback black on white
										button.setLabelColor(Color.BLACK);
										button.setBackgroundColor(Color.WHITE);
									}

								} else {
									continue; // ignore button
								}

								// add button to array
								buttonList.add(button);

							}
						}

						// set buttonlist
						menuPlus.setButtons(buttonList);
						// Assigned only when a Menu element exists. A version-1.0 block without a
						// Menu leaves the previous value.
						linearMenuPlus = menuPlus;
					}

				}

			}

			// ###### END Linear Menu Extension ###############

		} catch (Exception e) {
			// Fields set before the throw keep their values. hasErrors is never cleared, so even
			// when finish is already false for a pending hop, the chain's final parse reports
			// onParseError.
			hasErrors = true;
			e.printStackTrace();
			OISlog.w("parseDocument Failed");
			callTracker("error");
		}

		// setAdType runs before onParseComplete, so the listener can read getAdType.
		if ((parserListener != null) && finish && !hasErrors) {
			setAdType();
			parserListener.onParseComplete();
		} else if ((parserListener != null) && finish && hasErrors) {
			parserListener.onParseError();
		}

	}

	/**
	 * Does nothing once adType is set, so a value given through setAdTypeTo is kept. VPAID wins
	 * over display, which wins over vast2. For example, a display fallback whose apiFramework is
	 * "vpaid" becomes "vpaid".
	 */
	private void setAdType() {
		if (adType.length() <= 0) {
			adType = "vast2";
			if (displayAd) {
				adType = "display";
			}
			if (getApiFramework().toUpperCase(Locale.ENGLISH).equals("VPAID")) {
				adType = "vpaid";
			}
		}
	}

	public String getAdType() {
		return adType;
	}

	public void setAdTypeTo(String newAdType) {
		adType = newAdType;
	}

	/**
	 * Built from the current xmlType and adSlotType. For example, an InLine Linear ad gives
	 * /VAST/Ad/InLine/Creatives/Creative/Linear.
	 */
	private String getPath() {
		return "/VAST/Ad/" + xmlType + "/Creatives/Creative/" + adSlotType;
	}

	public String getMediaFile() {
		return media;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getClickThrough() {
		return click;
	}

	public String getResource() {
		return resource;
	}

	public String getResourceType() {
		return resourceType;
	}

	public int getResourceWidth() {
		return resourceWidth;
	}

	public int getResourceHeight() {
		return resourceHeight;
	}

	public int getMediaWidth() {
		return mediaWidth;
	}

	public int getMediaHeight() {
		return mediaHeight;
	}

	public boolean isMediaScalable() {
		return mediaScalable;
	}

	public String getApiFramework() {
		return apiFramework;
	}

	public String getCreativeType() {
		return creativeType;
	}

	public boolean isMediaMaintainAspectRatio() {
		return mediaMaintainAspectRatio;
	}

	/**
	 * Each non-empty URL in the event's list is requested through a new OIShttp GET, in list
	 * order.
	 */
	public void callTracker(String event) {
		Log.i("", "callTracker " + event);
		// Once errorSent is set below, no tracker list is sent again from this object, including the
		// error list itself. An absent or empty list sends nothing and does not notify
		// trackingListener. Null or empty URLs inside a list are skipped.
		if (tracker.containsKey(event) && !errorSent) {
			ArrayList<String> track = tracker.get(event);
			if (track.size() > 0) {
				OISlog.d("callTracker " + event);
				if (event == "error") {
					errorSent = true;
				}
				for (int i = 0; i < track.size(); i++) {
					if ((track.get(i) != null) && (track.get(i).length() > 0)) {
						Log.i("", "toCall " + track.get(i));
						new OIShttp().get(track.get(i));
					}
				}
				if (trackingListener != null) {
					trackingListener.onEvent(event);
				}
			}
		}
	}

	/**
	 * Removes the list even when callTracker sent nothing, for example after errorSent. The event
	 * can then never fire again, and getTracker returns null for it.
	 */
	public void callTrackerAndDelete(String event) {
		if (tracker.containsKey(event)) {
			callTracker(event);
			tracker.remove(event);
		}
	}

	/**
	 * Returns the map's own list, so a caller that changes it changes what callTracker later
	 * sends.
	 */
	public ArrayList<String> getTracker(String event) {
		if (tracker.containsKey(event)) return tracker.get(event);
		return null;
	}

	/**
	 * Empty unless an InLine linear ad also carried NonLinearAds, in which case it holds the whole
	 * raw XML of that document.
	 */
	public String getReminder() {
		return reminder;
	}

	public int getDuration() {
		return duration;
	}

	public String getParams() {
		return params;
	}

	// linear menu getters

	public ArrayList<SClinearIcon> getLinearMenuIcons() {
		return linearMenuIcons;
	}

	public ArrayList<SClinearButton> getLinearMenuButtons() {
		return linearMenuButtons;
	}

	public String getLinearMenuPosition() {
		return linearMenuPosition;
	}

	/**
	 * Parsing never sets this. It stays 0 until setLinearMenuHeight is called.
	 */
	public int getLinearMenuHeight() {
		return linearMenuHeight;
	}

	// Setter for Linear Menu Height
	public void setLinearMenuHeight(int menuHeight) {
		linearMenuHeight = menuHeight;
	}

	public long getLinearMenuFadeOutAfter() {
		return linearMenuFadeOutAfter;
	}

	public long getLinearMenuFadeOutDuration() {
		return linearMenuFadeOutDuration;
	}

	public int getLinearMenuMaxHeightPercent() {
		return linearMenuMaxHeightPercent;
	}

	public String getClickExtension() {
		return clickExtension;
	}

	public String getLinearMenuVersion() {
		return linearMenuVersion;
	}

	// Get linear menu plus
	public OISlinearMenuPlus getLinearMenuPlusExtension() {
		// Null unless a SCLinearMenuExtensionPlus block with version 1.0 and a Menu element was
		// parsed.
		return linearMenuPlus;
	}

	// Linear menu internal classes
	public class SClinearIcon {

		public int height, width;
		public String xPos = "", yPos = "", click = "", clickBack = "",
				clickTrack = "", socialNetwork = "", socialMessage = "",
				socialURL = "", socialImage = "", resource = "",
				hiResource = "", resourceType = "";

	}

	public class SClinearButton {

		public String title = "", click = "", clickBack = "", clickTrack = "";

	}

	/**
	 * The budget of Wrapper hops. It drops by one per hop followed and is never restored, so it
	 * limits the whole chain.
	 */
	private int maxWrapper = 10;

	private Document document;
	/**
	 * A scratch result shared by every query in parseDocument. Each evaluation replaces it.
	 */
	private NodeList nodes;

	/**
	 * Once set by sending the error list, it blocks every later callTracker send on this object.
	 */
	private boolean errorSent = false;
	private String xmlType, adSlotType, wrapper, media, click, resource, params;
	private int duration;

	private String resourceType;
	private int resourceWidth, resourceHeight;
	private int mediaWidth, mediaHeight;
	private boolean mediaScalable;
	private String apiFramework;
	private String creativeType;
	private boolean mediaMaintainAspectRatio;

	/**
	 * Keyed by event name: "error", "impression", "click", or the event attribute of a Tracking
	 * element. Each list collects URLs from every document in the chain.
	 */
	private Map<String, ArrayList<String>> tracker;
	private String reminder;

	// linear menu extension
	private ArrayList<SClinearIcon> linearMenuIcons;
	private ArrayList<SClinearButton> linearMenuButtons;
	private String linearMenuPosition;
	private long linearMenuFadeOutAfter, linearMenuFadeOutDuration;
	private int linearMenuMaxHeightPercent, linearMenuHeight;
	private String clickExtension;
	private String linearMenuVersion;
	private String mediaType;
	private String xmlContent;

	private OISlinearMenuPlus linearMenuPlus;

	private OISconfig config;

	/**
	 * config supplies the minimum bitrate used when choosing a media file. Every String field read
	 * by a getter starts as an empty string rather than null, except linearMenuPlus, which stays
	 * null.
	 */
	public OISvast2(OISconfig config) {
		this.config = config;

		maxWrapper = 10;

		errorSent = false;
		wrapper = "";
		media = "";
		click = "";
		duration = 0;

		resource = "";
		params = "";

		tracker = new HashMap<String, ArrayList<String>>();

		xmlType = "";
		adSlotType = "";

		resourceType = "";
		creativeType = "";
		mediaType = "";

		mediaScalable = true;
		apiFramework = "";
		mediaMaintainAspectRatio = true;

		reminder = "";

		xmlContent = "";
		forceType = "";
		displayAd = false;
		hasErrors = false;
		adType = "";

		// linear menu extension initializing
		linearMenuIcons = new ArrayList<SClinearIcon>();
		linearMenuButtons = new ArrayList<SClinearButton>();
		linearMenuPosition = "overlay";
		// Milliseconds, matching the seconds-to-milliseconds conversion applied to the parsed
		// fadeOut attributes.
		linearMenuFadeOutAfter = 3000;
		linearMenuFadeOutDuration = 500;
		linearMenuMaxHeightPercent = 20;
		linearMenuHeight = 0;
		linearMenuVersion = "1.0";
		clickExtension = "";
	}

	/**
	 * Captured when the object is created, and used to lower-case the extension attribute values.
	 */
	Locale loc = Locale.getDefault(); // get the current locale

	private String forceType;
	/**
	 * Set when a failed parse is retried through the display wrapper. It blocks a second retry,
	 * and it makes setAdType report "display".
	 */
	private boolean displayAd;
	/**
	 * Sticky for the whole chain. Any error in any hop ends the chain with onParseError.
	 */
	private boolean hasErrors;
	private String adType;

}
