/*
 * Reads a controller-layout XML document with SAX and turns each recognised element into one call
 * on an XuXmlCallback. startElement takes the element name (local name, or qualified name when the
 * local name is empty) and matches it against the tag constants. It then either parses attributes
 * and calls the callback directly, or stores the name and coordinates in fields and hands off to
 * parserKey or parserScoll. Those two map the stored name to an Android KeyEvent key code.
 * Unrecognised elements are ignored, and endElement dispatches nothing, so all the work happens on
 * element start in document order.
 */
package com.gallero;

import android.view.KeyEvent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps parse state in instance fields between elements, so one instance should be fed a single
 * document by one parser.
 */
public class XuXmlHandler extends DefaultHandler {
	private final String TAG = "XuXmlHandler";
	/**
	 * Button tag names are matched with equalsIgnoreCase, so an element named "A" or "Start" is
	 * accepted as well.
	 */
	private final String BUTTON_LEFT = "left";
	private final String BUTTON_RIGHT = "right";
	private final String BUTTON_UP = "up";
	private final String BUTTON_DOWN = "down";
	private final String BUTTON_A = "a";
	private final String BUTTON_B = "b";
	private final String BUTTON_X = "x";
	private final String BUTTON_Y = "y";
	private final String BUTTON_L1 = "l1";
	private final String BUTTON_L2 = "l2";
	private final String BUTTON_R1 = "r1";
	private final String BUTTON_R2 = "r2";
	private final String BUTTON_START = "start";
	private final String BUTTON_SELECT = "select";

	/**
	 * Axis tags are also matched ignoring case; each reports a rectangle built from the x, y, w
	 * and h attributes.
	 */
	private final String LEFT_AXIS = "leftaxis";
	private final String RIGHT_AXIS = "rightaxis";

	/**
	 * Scroll tags are matched ignoring case; parserScoll sends each one to getButtonScroll with a
	 * key code.
	 */
	private final String LEFT_SCROLL = "leftscroll";
	private final String RIGHT_SCROLL = "rightscroll";
	private final String UP_SCROLL = "upscroll";
	private final String DOWN_SCROLL = "downscroll";
	private final String L1_SCROLL = "l1scroll";
	private final String R1_SCROLL = "r1scroll";

	/**
	 * Presence-only flag: any value, even "false", turns mNeedHold on, because only the attribute
	 * name is checked. has_center and manu_release work the same way.
	 */
	private final String mNeedHoldAttr = "need_hold";

	/**
	 * Last parsed position and size, shared by the button and axis branches and never reset. If an
	 * element omits an attribute, the value from an earlier element is reused; before any element
	 * sets them, they are 0.
	 */
	private float mX;
	private float mY;
	private float mW;
	private float mH;

	/**
	 * Scroll endpoints, which carry over between scroll elements in the same way. mNeedHold, by
	 * contrast, is reset for each scroll element.
	 */
	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;
	private boolean mNeedHold;

	private final String BACK = "back";

	private final String LEFT_AXIS_CIRCLE = "leftaxiscircle";

	/**
	 * Only the element's count attribute is read.
	 */
	private final String POINT_COUNT = "pointcount";

	/**
	 * Move tags are matched case-sensitively and use their own local defaults, not the shared
	 * fields.
	 */
	private final String LEFT_AXIS_MOVE = "leftaxismove";
	private final String RIGHT_AXIS_MOVE = "rightaxismove";

	private final String mXAttr = "x";
	private final String mYAttr = "y";
	private final String mWAttr = "w";
	private final String mHAttr = "h";

	private final String mStartXAttr = "start_x";
	private final String mStartYAttr = "start_y";
	private final String mEndXAttr = "end_x";
	private final String mEndYAttr = "end_y";

	/**
	 * Parsed with Integer.parseInt, so a decimal value such as "20.5" throws
	 * NumberFormatException.
	 */
	private final String mMaxMoveXAttr = "max_x_move";
	private final String mMaxMoveYAttr = "max_y_move";
	private final String mAxisCenterAttr = "has_center";
	private final String mManuRealseAttr = "manu_release";

	private final String mCountAttr = "count";

	private final String mHAT = "hat";
	private final String mAxisKey = "axiskey";

	/**
	 * Checked for null only in the hat and axiskey branches. The other branches call it directly,
	 * so with a null callback those elements throw NullPointerException.
	 */
	private XuXmlCallback mCallback;

	public XuXmlHandler(XuXmlCallback cb) {
		mCallback = cb;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Lowercased tag of the current button or scroll element. It is set just before parserKey or
	 * parserScoll reads it.
	 */
	private String mName;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Namespace-aware parsers fill localName, and others may leave it empty and give only
		// qName, so both are handled.
		String tagNameString = "";
		if (localName.length() != 0) {
			tagNameString = localName;
		} else {
			tagNameString = qName;
		}

		// Button element: reads x and y, then dispatches through parserKey.
		if (tagNameString.equalsIgnoreCase(BUTTON_A)
				|| tagNameString.equalsIgnoreCase(BUTTON_B)
				|| tagNameString.equalsIgnoreCase(BUTTON_X)
				|| tagNameString.equalsIgnoreCase(BUTTON_Y)
				|| tagNameString.equalsIgnoreCase(BUTTON_L1)
				|| tagNameString.equalsIgnoreCase(BUTTON_R1)
				|| tagNameString.equalsIgnoreCase(BUTTON_L2)
				|| tagNameString.equalsIgnoreCase(BUTTON_R2)
				|| tagNameString.equalsIgnoreCase(BUTTON_LEFT)
				|| tagNameString.equalsIgnoreCase(BUTTON_RIGHT)
				|| tagNameString.equalsIgnoreCase(BUTTON_UP)
				|| tagNameString.equalsIgnoreCase(BUTTON_DOWN)
				|| tagNameString.equalsIgnoreCase(BUTTON_START)
				|| tagNameString.equalsIgnoreCase(BUTTON_SELECT)) {
			// Lowercasing is not strictly required, since parserKey compares ignoring case anyway.
			mName = tagNameString.toLowerCase();
			// Any attribute other than x or y is skipped; a malformed number throws
			// NumberFormatException out of the parse.
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals(mXAttr)) {
					mX = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mYAttr)) {
					mY = Float.parseFloat(attributes.getValue(i));
				}
			}
			parserKey();
			return;
		}

		// Unlike the button tags, hat and axiskey match case-sensitively, so "HAT" falls through
		// and is ignored.
		if (tagNameString.equals(mHAT)) {
			if (mCallback != null) {
				mCallback.enableHat();
			}
			return;
		}

		if (tagNameString.equals(mAxisKey)) {
			if(mCallback != null) {
				mCallback.enableAxisKey();
			}
			return;
		}

		// hasCenter starts false for each axis element and becomes true only when has_center is
		// present.
		if (tagNameString.equalsIgnoreCase(LEFT_AXIS)) {
			boolean hasCenter = false;
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals(mXAttr)) {
					mX = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mYAttr)) {
					mY = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mHAttr)) {
					mH = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mWAttr)) {
					mW = Float.parseFloat(attributes.getValue(i));
				}else if (attributes.getLocalName(i).equals(mAxisCenterAttr)) {
					hasCenter = true;
				}
			}
			// w and h come from the shared fields, so an axis without w inherits the width of the
			// previous axis element.
			mCallback.getLeftAxis(mX, mY, mW, mH, hasCenter);
			return;
		}
		if (tagNameString.equalsIgnoreCase(RIGHT_AXIS)) {
			boolean hasCenter = false;
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals(mXAttr)) {
					mX = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mYAttr)) {
					mY = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mHAttr)) {
					mH = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mWAttr)) {
					mW = Float.parseFloat(attributes.getValue(i));
				}else if (attributes.getLocalName(i).equals(mAxisCenterAttr)) {
					hasCenter = true;
				}

			}
			mCallback.getRightAxis(mX, mY, mW, mH, hasCenter);
			return;
		}

		// Scroll element: reads the four endpoints and need_hold, then dispatches through
		// parserScoll.
		if (tagNameString.equalsIgnoreCase(LEFT_SCROLL)
				|| tagNameString.equalsIgnoreCase(RIGHT_SCROLL)
				|| tagNameString.equalsIgnoreCase(UP_SCROLL)
				|| tagNameString.equalsIgnoreCase(DOWN_SCROLL)
				|| tagNameString.equalsIgnoreCase(L1_SCROLL)
				|| tagNameString.equalsIgnoreCase(R1_SCROLL)) {
			mName = tagNameString.toLowerCase();
			// Reset before the loop so that a previous scroll's need_hold does not leak into this
			// element.
			mNeedHold = false;
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals(mStartXAttr)) {
					mStartX = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mStartYAttr)) {
					mStartY = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mEndXAttr)) {
					mEndX = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mEndYAttr)) {
					mEndY = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mNeedHoldAttr)) {
					mNeedHold = true;
				}
			}
			parserScoll();
			return;
		}

		if (tagNameString.equals(LEFT_AXIS_CIRCLE)) {
			mCallback.getLeftAxisCircle();
			return;
		}

		// Reports the first count attribute and stops. If there is no count attribute,
		// getPointCount is not called.
		if (tagNameString.equals(POINT_COUNT)) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals(mCountAttr)) {
					mCallback.getPointCount(Integer.parseInt(attributes
							.getValue(i)));
					return;
				}
			}
			return;
		}

		if (tagNameString.equals(LEFT_AXIS_MOVE)) {
			// Defaults apply to any attribute that is missing. For example, leftaxismove with only
			// max_x_move="40" gives getLeftAxisMove(0.5, 0.5, 40, 20, false).
			float x = 0.5f;
			float y = 0.5f;
			int movex = 20;
			int movey = 20;
			boolean isManuRealse = false;
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals(mStartXAttr)) {
					x = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mStartYAttr)) {
					y = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mMaxMoveXAttr)) {
					movex = Integer.parseInt(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mMaxMoveYAttr)) {
					movey = Integer.parseInt(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mManuRealseAttr)) {
					isManuRealse = true;
				}
			}
			mCallback.getLeftAxisMove(x, y, movex, movey, isManuRealse);
			return;
		}
		if (tagNameString.equals(RIGHT_AXIS_MOVE)) {
			// Same parsing and defaults as leftaxismove, but reported through getRightAxisMove.
			float x = 0.5f;
			float y = 0.5f;
			int movex = 20;
			int movey = 20;
			boolean isManuRealse = false;
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getLocalName(i).equals(mStartXAttr)) {
					x = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mStartYAttr)) {
					y = Float.parseFloat(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mMaxMoveXAttr)) {
					movex = Integer.parseInt(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mMaxMoveYAttr)) {
					movey = Integer.parseInt(attributes.getValue(i));
				} else if (attributes.getLocalName(i).equals(mManuRealseAttr)) {
					isManuRealse = true;
				}
			}
			mCallback.getRightAxisMove(x, y, movex, movey, isManuRealse);
			return;
		}

		// A back element triggers forceClose on the callback when it is reached during parsing.
		if (tagNameString.equals(BACK)) {
			mCallback.forceClose();
			return;
		}
	}

	/**
	 * Resolves the tag name the same way as startElement but makes no callback.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String tagNameString = "";
		if (localName.length() != 0) {
			tagNameString = localName;
		} else {
			tagNameString = qName;
		}
	}

	/**
	 * Maps the stored button name to a KeyEvent code and reports it with the current mX and mY.
	 * Direction names map to DPAD codes; the rest map to gamepad BUTTON codes. A name matching
	 * none of these makes no call.
	 */
	private void parserKey() {
		if (mName.equalsIgnoreCase(BUTTON_A)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_A, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_B)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_B, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_X)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_X, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_Y)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_Y, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_L1)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_L1, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_R1)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_R1, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_L2)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_L2, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_R2)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_R2, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_LEFT)) {
			mCallback.getButton(KeyEvent.KEYCODE_DPAD_LEFT, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_RIGHT)) {
			mCallback.getButton(KeyEvent.KEYCODE_DPAD_RIGHT, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_UP)) {
			mCallback.getButton(KeyEvent.KEYCODE_DPAD_UP, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_DOWN)) {
			mCallback.getButton(KeyEvent.KEYCODE_DPAD_DOWN, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_START)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_START, mX, mY);
		} else if (mName.equalsIgnoreCase(BUTTON_SELECT)) {
			mCallback.getButton(KeyEvent.KEYCODE_BUTTON_SELECT, mX, mY);
		}
	}

	/**
	 * Passes endpoints in the order startX, endX, startY, endY, which differs from the attribute
	 * order start_x, start_y. The L1 and R1 checks are separate ifs, but mName holds one name, so
	 * at most one call is made.
	 */
	private void parserScoll() {
		if (mName.equalsIgnoreCase(LEFT_SCROLL)) {
			mCallback.getButtonScroll(KeyEvent.KEYCODE_DPAD_LEFT, mStartX,
					mEndX, mStartY, mEndY, mNeedHold);
		} else if (mName.equalsIgnoreCase(RIGHT_SCROLL)) {
			mCallback.getButtonScroll(KeyEvent.KEYCODE_DPAD_RIGHT, mStartX,
					mEndX, mStartY, mEndY, mNeedHold);
		} else if (mName.equalsIgnoreCase(UP_SCROLL)) {
			mCallback.getButtonScroll(KeyEvent.KEYCODE_DPAD_UP, mStartX, mEndX,
					mStartY, mEndY, mNeedHold);
		} else if (mName.equalsIgnoreCase(DOWN_SCROLL)) {
			mCallback.getButtonScroll(KeyEvent.KEYCODE_DPAD_DOWN, mStartX,
					mEndX, mStartY, mEndY, mNeedHold);
		}
		if (mName.equalsIgnoreCase(L1_SCROLL)) {
			mCallback.getButtonScroll(KeyEvent.KEYCODE_BUTTON_L1, mStartX,
					mEndX, mStartY, mEndY, mNeedHold);
		}
		if (mName.equalsIgnoreCase(R1_SCROLL)) {
			mCallback.getButtonScroll(KeyEvent.KEYCODE_BUTTON_R1, mStartX,
					mEndX, mStartY, mEndY, mNeedHold);
		}
	}
}
