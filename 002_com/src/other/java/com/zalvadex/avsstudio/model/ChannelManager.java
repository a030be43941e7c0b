/*
 * Loads channel records from an XML file in the application data directory into a map of Track
 * objects keyed by track id, hands out tracks by id, and writes the whole map back to disk. The
 * constructor loads once and keeps the parsed DOM, or an empty one with a "list" root. save later
 * empties that root and rebuilds one "channel" element per map entry. Whatever name was given to
 * the constructor, save writes to channels.xml. A PlaylistModel over "sessions.xml" is created
 * alongside and exposed as the session store.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Manage channel
 * 
 *  
 */
public class ChannelManager {

    /**
     * Holds Track values keyed by track id. getChannel looks up with Integer keys, so a loaded
     * entry is found only if getTrackId yields a key equal to that Integer.
     */
    private Map channels = new HashMap();

    private PlaylistModel sessionStore;

    /**
     * The DOM from load, reused by save, which finds the first element named "list" and rebuilds
     * its children.
     */
    private Document document;

    public ChannelManager(String fileName) {
        sessionStore = new PlaylistModel("sessions.xml", false);
        load(fileName);

    }

    /**
     * The file name is joined to AppConfig.getDataDir() by plain string concatenation. If the file
     * cannot be read or parsed, the result is an empty document and no channels.
     */
    private void load(String fileList) {
        Document doc = null;
        // first open the channel file ==> if not possible create new
        // empty Document
        DocumentBuilderFactory dbf = DocumentBuilderFactory
                .newInstance();
        // A factory that does not recognise this feature throws here; the error is only logged,
        // and parsing continues with default settings.
        try {
            // reject DOCTYPE declarations so no external entities are resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Log.logger.log(Level.INFO, e.getMessage());
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            try {
                doc = db.parse(new File(
                        AppConfig.getDataDir() + fileList));
                // normalize merges adjacent text nodes, so Track receives each element with
                // unsplit text.
                doc.getDocumentElement().normalize();
            } catch (SAXException e) {
                // On a parse error or a missing file, doc stays null and control falls through to
                // the empty-list branch below.
                Log.logger.log(Level.INFO, e.getMessage());
            } catch (IOException e) {
                Log.logger.log(Level.INFO, "File " + fileList
                        + " not found");
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // The fresh document has only an empty "list" root, so the map stays empty and
        // getChannelCount returns 0.
        if (doc == null) //if no document
        {
            try {
                doc = dbf.newDocumentBuilder().newDocument();
                Element rootNode = doc.createElement("list");
                doc.appendChild(rootNode);
                document = doc;
                Log.logger.log(Level.INFO, "Created new list");
                return;
            } catch (ParserConfigurationException e) {
                Log.logger.log(Level.INFO, e.getMessage());
                return;
            }
        }
        document = doc;
        // Read the channel elements below the root element
        NodeList channelNodes;
        if (null != (channelNodes = doc.getDocumentElement().getChildNodes())) {
            for (int i = 0; i < channelNodes.getLength(); i++) {
                System.out.println("node = " + channelNodes.item(i));

                // Whitespace text and comment children are skipped. Every element child, whatever
                // its tag, is turned into a Track that holds a reference to this manager.
                if (channelNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Track channel = new Track(channelNodes
                            .item(i), this);
                    System.out.println("id = "
                            + channel.getTrackId());
                    // If two elements carry the same id, the later one replaces the earlier one in
                    // the map.
                    channels.put(channel.getTrackId(), channel);
                }
            }
        }

    }

    /**
     * Only builds a manager over channels.xml, which loads and logs each node.
     */
    public static void main(String[] args) {
        new ChannelManager("channels.xml");
    }

    public final int getChannelCount() {
        return channels.size();
    }

    /**
     * Returns track with this id, creating it if it does not exist yet.
     * 
     * @param id track number
     * @return channel
     *  
     */
    public final Track getChannel(int id) {
        Track channel;
        if ((channel = (Track) channels.get(new Integer(
                id))) == null) {
            // The new track goes into the map at once, so save writes it even if it is never
            // modified. For example, getChannel(7) on an empty map makes getChannelCount return 1.
            channel = new Track(id);
            channels.put(new Integer(id), channel);
        }
        return channel;
    }

    public final PlaylistModel getSessionStore() {
        return sessionStore;
    }

    /**
     * Rebuilds instead of diffing: every old child, including text nodes, is removed first, so
     * repeated saves do not duplicate elements.
     */
    public final void save() {
        //first remove all nodes except the root one
        Node child;
        do {
            child = document.getElementsByTagName("list").item(
                    0).getFirstChild();
            // Removes the first child on each pass until the list element has no children.
            if (child != null) {
                document.getElementsByTagName("list").item(0).removeChild(
                        child);
            }
        } while (child != null);
        //create new nodes
        Collection channelSet = channels.values();
        Iterator i = channelSet.iterator();
        while (i.hasNext()) {
            Track channel = (Track) i.next();
            Element e = document.createElement("channel");
            e.setAttribute("id", "" + channel.getTrackId());
            // Each names entry becomes a "name" child with lang and name attributes. Keys and
            // values are cast to String, so the map must hold strings.
            Map names = channel.getNames();
            Set keys = names.entrySet();
            Iterator j = keys.iterator();
            while (j.hasNext()) {
                Element child_ = document.createElement("name");
                Map.Entry entry = (Map.Entry) j.next();
                child_.setAttribute("lang", (String) entry.getKey());
                child_.setAttribute("name", (String) entry.getValue());
                e.appendChild(child_);
            }
            // A negative session or group id is left out of the output; 0 and above are written.
            if (channel.getSessionId() >= 0)
                e.setAttribute("sid", "" + channel.getSessionId());
            if (channel.getGroupId() >= 0)
                e.setAttribute("bid", "" + channel.getGroupId());
            // Each flag is written as the string form of its value.
            e.setAttribute("isgc", "" + channel.isGcEnabled());
            e.setAttribute("isuc", "" + channel.isUcEnabled());
            e.setAttribute("isoa", "" + channel.isOnAir());
            document.getElementsByTagName("list").item(0).appendChild(e);
        }

        //Use a Transformer for output
        TransformerFactory tFactory = TransformerFactory.newInstance();
        try {
            Transformer transformer = tFactory.newTransformer();
            DOMSource source = new DOMSource(document);
            File file = new File(AppConfig.getDataDir()
                    + "channels.xml");
            StreamResult result = new StreamResult(file);
            try {
                Log.logger.log(Level.WARNING, "SAVE FILE: "
                        + file.getAbsolutePath());
                // The default Transformer copies the DOM to the file unchanged. Failures are only
                // logged at WARNING, so the caller cannot tell whether the save succeeded.
                transformer.transform(source, result);
                Log.logger.log(Level.WARNING, "FILE SAVED");
            } catch (TransformerException te) {
                Log.logger.log(Level.WARNING, te.getMessage());
            }
        } catch (TransformerConfigurationException ex1) {
            Log.logger.log(Level.WARNING, ex1.getMessage());
        }
    }
}
