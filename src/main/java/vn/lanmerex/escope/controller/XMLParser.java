package vn.lanmerex.escope.controller;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class XMLParser {
    private static final String TAG = XMLParser.class.getSimpleName();

    /**
     * Parses the reply text; null when it is not well-formed XML.
     */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            return builder.parse(is);
        } catch (Exception e) {
            Log.e(TAG, "getDomElement: " + e.getMessage());
            return null;
        }
    }

    /**
     * Text of the first element named tag under item, "" when there is none.
     */
    public String getValue(Element item, String tag) {
        NodeList list = item.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            return "";
        }
        return list.item(0).getTextContent();
    }
}
