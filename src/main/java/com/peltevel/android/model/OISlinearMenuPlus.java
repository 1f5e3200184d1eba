package com.peltevel.android.model;

import java.util.ArrayList;

/**
 * The SCLinearMenuExtensionPlus menu of a linear ad: where its call-to-action button sits
 * (0 bottom left, 1 bottom right, 2 top left, 3 top right), its label, how the buttons line up
 * (0 vertical, 1 horizontal), the tracker of its opening and the buttons.
 */
public class OISlinearMenuPlus {

	private int ctaPosition, buttonsAlignment;
	private String ctaLabel, menuOpenTracker;
	private ArrayList<Button> buttons = new ArrayList<Button>();

	public int getCtaPosition() { return ctaPosition; }

	public void setCtaPosition(int ctaPosition) { this.ctaPosition = ctaPosition; }

	public int getButtonsAlignment() { return buttonsAlignment; }

	public void setButtonsAlignment(int buttonsAlignment) { this.buttonsAlignment = buttonsAlignment; }

	public String getCtaLabel() { return ctaLabel; }

	public void setCtaLabel(String ctaLabel) { this.ctaLabel = ctaLabel; }

	public String getMenuOpenTracker() { return menuOpenTracker; }

	public void setMenuOpenTracker(String menuOpenTracker) { this.menuOpenTracker = menuOpenTracker; }

	public ArrayList<Button> getButtons() { return buttons; }

	public void setButtons(ArrayList<Button> buttons) { this.buttons = buttons; }

	/**
	 * One button of the menu: a static image (type 0) or a label (type 1), and its click.
	 */
	public static class Button {

		private int type, staticResourceWidth, staticResourceHeight, labelColor, backgroundColor;
		private String title, staticResourceURL;
		private ButtonClick click;

		public int getType() { return type; }

		public void setType(int type) { this.type = type; }

		public String getTitle() { return title; }

		public void setTitle(String title) { this.title = title; }

		public String getStaticResourceURL() { return staticResourceURL; }

		public void setStaticResourceURL(String staticResourceURL) { this.staticResourceURL = staticResourceURL; }

		public void setStaticResourceWidth(int staticResourceWidth) { this.staticResourceWidth = staticResourceWidth; }

		public void setStaticResourceHeight(int staticResourceHeight) { this.staticResourceHeight = staticResourceHeight; }

		public int getLabelColor() { return labelColor; }

		public void setLabelColor(int labelColor) { this.labelColor = labelColor; }

		public int getBackgroundColor() { return backgroundColor; }

		public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }

		public ButtonClick getClick() { return click; }

		public void setClick(ButtonClick click) { this.click = click; }
	}

	/**
	 * What a button does: its type (web, social, calendar, appDownload, call, map), the address it
	 * opens and its fallback, its click tracker, and the extra data of its type (app bundle, phone
	 * number, place).
	 */
	public static class ButtonClick {

		private String clickType, clickThrough, clickFallback, clickTracking, extraData;

		public String getClickType() { return clickType; }

		public void setClickType(String clickType) { this.clickType = clickType; }

		public String getClickThrough() { return clickThrough; }

		public void setClickThrough(String clickThrough) { this.clickThrough = clickThrough; }

		public String getClickFallback() { return clickFallback; }

		public void setClickFallback(String clickFallback) { this.clickFallback = clickFallback; }

		public String getClickTracking() { return clickTracking; }

		public void setClickTracking(String clickTracking) { this.clickTracking = clickTracking; }

		public String getExtraData() { return extraData; }

		public void setExtraData(String extraData) { this.extraData = extraData; }
	}
}
