package com.peltevel.android.model;

/**
 * Wraps markup that isn't VAST into a VAST 2 InLine document with one NonLinear HTMLResource, so
 * that OISvast2 reads it as a display ad.
 */
public class OISvast2wrapper {

	public static String toVAST2(String markup, int width, int height) {
		// "]]>" inside the markup would end the CDATA section: it is split across two sections
		return "<VAST version=\"2.0\"><Ad id=\"display\"><InLine><AdSystem>OIS</AdSystem><AdTitle>display</AdTitle>"
				+ "<Creatives><Creative><NonLinearAds><NonLinear width=\"" + width + "\" height=\"" + height + "\">"
				+ "<HTMLResource><![CDATA[" + markup.replace("]]>", "]]]]><![CDATA[>") + "]]></HTMLResource>"
				+ "</NonLinear></NonLinearAds></Creative></Creatives></InLine></Ad></VAST>";
	}
}
