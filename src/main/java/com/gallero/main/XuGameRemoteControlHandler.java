package com.gallero.main;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the remote-control legend from the same files as XuGameControlHandler: elements left,
 * right, up, down, enter, menu and back (any case) with a text attribute. Gamepad elements in the
 * file are skipped here, so one file can carry both legends.
 */
public class XuGameRemoteControlHandler extends DefaultHandler {
	private final String BUTTON_LEFT = "left";
	private final String BUTTON_RIGHT = "right";
	private final String BUTTON_UP = "up";
	private final String BUTTON_DOWN = "down";
	private final String BUTTON_ENTER = "enter";
	private final String BUTTON_MENU = "menu";
	private final String BUTTON_BACK = "back";

	private XuGameRemoteControlCallback mCallback;

	public XuGameRemoteControlHandler(XuGameRemoteControlCallback cb) {
		mCallback = cb;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String tag = localName.length() != 0 ? localName : qName;
		String text = attributes.getValue("text");
		if (text == null)
			return;
		if (tag.equalsIgnoreCase(BUTTON_LEFT)) {
			mCallback.onLeft(text);
		} else if (tag.equalsIgnoreCase(BUTTON_RIGHT)) {
			mCallback.onRight(text);
		} else if (tag.equalsIgnoreCase(BUTTON_UP)) {
			mCallback.onUp(text);
		} else if (tag.equalsIgnoreCase(BUTTON_DOWN)) {
			mCallback.onDown(text);
		} else if (tag.equalsIgnoreCase(BUTTON_ENTER)) {
			mCallback.onEnter(text);
		} else if (tag.equalsIgnoreCase(BUTTON_MENU)) {
			mCallback.onMenu(text);
		} else if (tag.equalsIgnoreCase(BUTTON_BACK)) {
			mCallback.onBack(text);
		}
	}
}
