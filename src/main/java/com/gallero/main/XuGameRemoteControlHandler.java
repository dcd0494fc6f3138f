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
	private XuGameRemoteControlCallback mCallback;

	public XuGameRemoteControlHandler(XuGameRemoteControlCallback cb) {
		mCallback = cb;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String tag = (localName.length() != 0 ? localName : qName).toLowerCase();
		String text = attributes.getValue("text");
		if (text == null)
			return;
		switch (tag) {
		case "left": mCallback.onLeft(text); break;
		case "right": mCallback.onRight(text); break;
		case "up": mCallback.onUp(text); break;
		case "down": mCallback.onDown(text); break;
		case "enter": mCallback.onEnter(text); break;
		case "menu": mCallback.onMenu(text); break;
		case "back": mCallback.onBack(text); break;
		default: break;
		}
	}
}
