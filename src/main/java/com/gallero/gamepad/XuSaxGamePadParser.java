/*
 * Persists per-gamepad settings as XML. Each XuGamepad becomes one gamepad element under a
 * gamepads root, carrying its name, serial, descriptor and indexed source and product-id lists.
 * Every key, motion-to-key and axis map entry is written as an attribute named after its enum
 * constant. serialize reloads the saved file through parser, replaces the entry matching by
 * equalsM and serial or appends the new one, then rewrites the whole file. parser reads the file
 * with a SAX handler that turns each gamepad element back into an XuGamepad, skipping attributes
 * it cannot interpret. getFile picks the location both paths use.
 */
package com.gallero.gamepad;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import com.gallero.util.XuDebug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class XuSaxGamePadParser {
    private final String TAG = "XuSaxGamePadParser";
    private final String TAG_MAIN = "gamepads";
    private final String TAG_GAMEPAD = "gamepad";

    private final String ATTR_NAME = "name";
    private final String ATTR_SERIAL = "serial";
    private final String ATTR_DESCRIPT = "descriptor";
    /**
     * Prefix for indexed attributes: product-id entry i is written as this prefix followed by i,
     * e.g. xu_product_id_0. ATTR_SOURCE works the same way.
     */
    private final String ATTR_PRODUCT_ID = "xu_product_id_";
    private final String ATTR_SOURCE = "xu_source_";
    private final String mDir = "/xu_gamepad/";
    private final String mSaveFileName = "xu_gamepad_maps.xml";

    /**
     * The last loaded or built list. serialize edits it and writes all of it back, so it should
     * hold the saved entries before editing.
     */
    private ArrayList<XuGamepad> mGamePads;

    private Context mContext;

    public XuSaxGamePadParser(Context context) {
        mContext = context;
        mGamePads = new ArrayList<XuGamepad>();
    }

    public void text() {
        File file = getFile();
        if (file.exists()) {
            XuDebug.debug(TAG, "file exit");
        } else {
            XuDebug.debug(TAG, "file not exit");
        }
    }

    public void serialize(XuGamepad gamePad) {
        // Loads the saved list into mGamePads. If no file exists, parser returns null without
        // touching mGamePads, so whatever the list already held is kept.
        parser();
        boolean bOld = false;
        for (XuGamepad pad : mGamePads) {
            // An entry is replaced only when equalsM accepts it and the serial matches too;
            // otherwise the pad is appended as a new entry.
            if (pad.equalsM(gamePad)) {
                if (pad.getSerial() == gamePad.getSerial()) {
                    XuDebug.debug(TAG, "find");
                    bOld = true;
                    mGamePads.remove(pad);
                    mGamePads.add(gamePad);
                    // Leaving the loop right after the remove avoids continuing a for-each over a
                    // list changed under its iterator, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
        if (!bOld) {
            mGamePads.add(gamePad);
        }

        // The whole document is built in memory, and the file is written only after endDocument
        // succeeds.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", TAG_MAIN);

            for (XuGamepad pad : mGamePads) {
                serializer.startTag("", TAG_GAMEPAD);
                // The empty-string concatenation turns a null name into the text "null" instead of
                // passing null.
                serializer.attribute("", ATTR_NAME, "" + pad.getName());
                if (pad.getSources() != null && pad.getSources().size() != 0) {
                    for (int i = 0; i < pad.getSources().size(); i++) {
                        // Entries are numbered by list position; for example, a pad with two
                        // sources gets xu_source_0 and xu_source_1.
                        serializer.attribute("", ATTR_SOURCE + i,
                                "" + String.valueOf(pad.getSources().get(i)));
                    }
                }
                // The descriptor is written only on API 16 and later (above
                // ICE_CREAM_SANDWICH_MR1), and product ids only on API 19 and later (above
                // JELLY_BEAN_MR2).
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    serializer.attribute("", ATTR_DESCRIPT, pad.getDescriptor());
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (pad.getProductIDs() != null && pad.getProductIDs().size() != 0) {
                        for (int i = 0; i < pad.getProductIDs().size(); i++) {
                            serializer.attribute("", ATTR_PRODUCT_ID + i,
                                    "" + String.valueOf(pad.getProductIDs().get(i)));
                        }
                    }
                }
                serializer.attribute("", ATTR_SERIAL, "" + pad.getSerial());

                // Entry i of each map is named by the i-th constant of its enum, so reading it
                // back with valueOf(name).ordinal() lands on the same index. Each map must be no
                // longer than its enum's constant list, or values()[i] throws.
                for (int i = 0; i < pad.pXuKeyMap.length; i++) {
                    serializer.attribute("", XuKeyType.values()[i].toString(), "" + pad.pXuKeyMap[i]);
                }
                for (int i = 0; i < pad.pXuM2KMap.length; i++) {
                    serializer.attribute("", XuM2KeyType.values()[i].toString(), "" + pad.pXuM2KMap[i]);
                }
                for (int i = 0; i < pad.pXuMotionMap.length; i++) {
                    serializer.attribute("", XuMotionType.values()[i].toString(), "" + pad.pXuMotionMap[i]);
                }

                serializer.endTag("", TAG_GAMEPAD);
            }

            serializer.endTag("", TAG_MAIN);
            serializer.endDocument();

            try {
                // The file is overwritten, not appended to, so any entry missing from mGamePads at
                // this point is lost from the file.
                FileOutputStream fos = new FileOutputStream(getFile());
                fos.write(writer.toString().getBytes());
                fos.flush();
                fos.close();
                writer.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<XuGamepad> parser() {
        File file = getFile();
        // A missing file gives null, while a read or parse failure falls through to return the
        // previous mGamePads; callers see either result.
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream inputStream = new FileInputStream(file);
            XuGamepadHandler handler = new XuGamepadHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            try {
                // Turns off loading of external general and parameter entities referenced from the
                // file.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support these features; it resolves no external entities then
            }
            reader.setContentHandler(handler);
            reader.parse(new InputSource(inputStream));
            // The parsed list replaces mGamePads only after the whole parse has succeeded.
            mGamePads = handler.getResult();
            inputStream.close();
            return mGamePads;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return mGamePads;
    }

    public File getFile() {
        File sdDir = null;
        File file = null;
        // Uses external storage when it is mounted, otherwise the app's private files directory;
        // either way the path ends in /xu_gamepad/xu_gamepad_maps.xml.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
            String filePath = sdDir.toString() + mDir;
            File dwfilePath = new File(filePath);
            // mkdir creates only the final directory and returns false when it already exists;
            // getFile returns the same path either way.
            dwfilePath.mkdir();
            file = new File(filePath + "" + mSaveFileName);
        } else {
            sdDir = mContext.getFilesDir();
            String filePath = sdDir.toString() + mDir;
            File dwfilePath = new File(filePath);
            dwfilePath.mkdir();
            file = new File(filePath + "" + mSaveFileName);
        }

        return file;
    }

    /**
     * Collects one XuGamepad per gamepad element during a single parse; parser creates a new
     * handler each time, so results from separate parses never mix.
     */
    private class XuGamepadHandler extends DefaultHandler {
        private ArrayList<XuGamepad> mArrayList = new ArrayList<XuGamepad>();

        public XuGamepadHandler() {
            super();
        }

        public ArrayList<XuGamepad> getResult() {
            return mArrayList;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            // Uses localName when the parser fills it and falls back to qName otherwise, since
            // which one is set depends on the parser's namespace handling.
            String tagName = localName.length() != 0 ? localName : qName;
            // Only gamepad elements produce entries; the gamepads root and any other element are
            // ignored.
            if (tagName.equalsIgnoreCase(TAG_GAMEPAD)) {
                XuGamepad pad = new XuGamepad(true);
                Vector<Integer> sources = null;
                Vector<Integer> productIDs = null;
                for (int i = 0; i < attributes.getLength(); i++) {
                    try {
                        // readAttribute runs before the list handling, so a non-numeric source or
                        // product-id value throws here and is skipped instead of being added.
                        readAttribute(pad, attributes, i);
                    } catch (IllegalArgumentException e) {
                        XuDebug.debug(TAG, "skip attribute: " + attributes.getLocalName(i));
                        // NumberFormatException and an unknown enum name are both
                        // IllegalArgumentException, so one bad attribute is dropped while the rest
                        // of the element still loads.
                        continue;
                    }
                    if (attributes.getLocalName(i).startsWith(ATTR_SOURCE)) {
                        if (sources == null) {
                            sources = new Vector<Integer>();
                        }
                        // Values are collected in the order the attributes arrive; the index
                        // suffix in the attribute name is not read.
                        sources.add(Integer.parseInt(attributes.getValue(i)));
                    } else if (attributes.getLocalName(i).startsWith(ATTR_PRODUCT_ID)) {
                        if (productIDs == null) {
                            productIDs = new Vector<Integer>();
                        }
                        productIDs.add(Integer.parseInt(attributes.getValue(i)));
                    }
                }
                // Lists are set only when at least one entry was read, so a pad with none keeps
                // what XuGamepad(true) gave it.
                if (sources != null) {
                    pad.setSource(sources);
                }
                if (productIDs != null) {
                    pad.setProductID(productIDs);
                }
                mArrayList.add(pad);
            }

        }

        private void readAttribute(XuGamepad pad, Attributes attributes, int i) {
                    if (attributes.getLocalName(i).equals(ATTR_NAME)) {
                        pad.setName(attributes.getValue(i));
                    } else if (attributes.getLocalName(i).equals(ATTR_SERIAL)) {
                        pad.setSerial(Integer.parseInt(attributes.getValue(i)));
                    } else if (attributes.getLocalName(i).equals(ATTR_DESCRIPT)) {
                        pad.setDescriptor(attributes.getValue(i));
                    } else if (attributes.getLocalName(i).startsWith(ATTR_SOURCE)) {
                        // Parsed only so that a non-numeric value throws and the attribute is
                        // rejected; the list itself is built in startElement.
                        Integer.parseInt(attributes.getValue(i));
                    } else if (attributes.getLocalName(i).startsWith(ATTR_PRODUCT_ID)) {
                        Integer.parseInt(attributes.getValue(i));
                    } else if (attributes.getLocalName(i).startsWith("AXIS_")) {
                        pad.pXuMotionMap[XuMotionType.valueOf(attributes.getLocalName(i)).ordinal()] = Integer
                                .parseInt(attributes.getValue(i));
                    } else if (attributes.getLocalName(i).startsWith("MOTION2KEY_")) {
                        pad.pXuM2KMap[XuM2KeyType.valueOf(attributes.getLocalName(i)).ordinal()] = Integer
                                .parseInt(attributes.getValue(i));
                    } else {
                        // Any attribute name not matched above must be an XuKeyType constant; an
                        // unknown name makes valueOf throw IllegalArgumentException, and
                        // startElement skips that attribute.
                        pad.pXuKeyMap[XuKeyType.valueOf(attributes.getLocalName(i)).ordinal()] = Integer
                                .parseInt(attributes.getValue(i));
                    }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

    }

}
