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
	private final String BUTTON_A = "a";
	private final String BUTTON_B = "b";
	private final String BUTTON_X = "x";
	private final String BUTTON_Y = "y";
	private final String BUTTON_L1 = "l1";
	private final String BUTTON_L2 = "l2";
	private final String BUTTON_R1 = "r1";
	private final String BUTTON_R2 = "r2";
	private final String BUTTON_FOUR = "four";
	private final String BUTTON_LTHUMB = "lthumb";
	private final String BUTTON_RTHUMB = "rthumb";
	private final String BUTTON_SELECT = "select";
	private final String BUTTON_START = "start";

	private XuGameControlCallback mCallback;

	public XuGameControlHandler(XuGameControlCallback cb) {
		mCallback = cb;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String tag = localName.length() != 0 ? localName : qName;
		String text = attributes.getValue("text");
		if (text == null)
			return;
		if (tag.equalsIgnoreCase(BUTTON_A)) {
			mCallback.onA(text);
		} else if (tag.equalsIgnoreCase(BUTTON_B)) {
			mCallback.onB(text);
		} else if (tag.equalsIgnoreCase(BUTTON_X)) {
			mCallback.onX(text);
		} else if (tag.equalsIgnoreCase(BUTTON_Y)) {
			mCallback.onY(text);
		} else if (tag.equalsIgnoreCase(BUTTON_L1)) {
			mCallback.onL1(text);
		} else if (tag.equalsIgnoreCase(BUTTON_L2)) {
			mCallback.onL2(text);
		} else if (tag.equalsIgnoreCase(BUTTON_R1)) {
			mCallback.onR1(text);
		} else if (tag.equalsIgnoreCase(BUTTON_R2)) {
			mCallback.onR2(text);
		} else if (tag.equalsIgnoreCase(BUTTON_FOUR)) {
			mCallback.onFour(text);
		} else if (tag.equalsIgnoreCase(BUTTON_LTHUMB)) {
			mCallback.onLthumb(text);
		} else if (tag.equalsIgnoreCase(BUTTON_RTHUMB)) {
			mCallback.onRthumb(text);
		} else if (tag.equalsIgnoreCase(BUTTON_SELECT)) {
			mCallback.onSelect(text);
		} else if (tag.equalsIgnoreCase(BUTTON_START)) {
			mCallback.onStart(text);
		}
	}
}
