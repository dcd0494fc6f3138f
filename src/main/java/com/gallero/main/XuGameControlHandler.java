package com.gallero.main;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads xu_game_control[_en].xml: under any root, one element per button named a, b, x, y, l1,
 * l2, r1, r2, four (the d-pad), lthumb, rthumb, select or start (any case), its label in the text
 * attribute. Example: {@code <control><a text="Dig"/><four text="Move"/></control>}. Other
 * elements and buttons without a label are skipped.
 */
public class XuGameControlHandler extends DefaultHandler {
	private XuGameControlCallback mCallback;

	public XuGameControlHandler(XuGameControlCallback cb) {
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
		case "a": mCallback.onA(text); break;
		case "b": mCallback.onB(text); break;
		case "x": mCallback.onX(text); break;
		case "y": mCallback.onY(text); break;
		case "l1": mCallback.onL1(text); break;
		case "l2": mCallback.onL2(text); break;
		case "r1": mCallback.onR1(text); break;
		case "r2": mCallback.onR2(text); break;
		case "four": mCallback.onFour(text); break;
		case "lthumb": mCallback.onLthumb(text); break;
		case "rthumb": mCallback.onRthumb(text); break;
		case "select": mCallback.onSelect(text); break;
		case "start": mCallback.onStart(text); break;
		default: break;
		}
	}
}
