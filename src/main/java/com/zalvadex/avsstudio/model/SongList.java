/*
 * Exposes an XML song list file as a Swing list model. The constructor parses the file from the
 * current directory path. If that parse fails, it starts an empty document with a "list" root
 * instead. Every other method reads or edits that one shared document. Items are the "song"
 * elements in document order, fetched afresh by tag name on each call, so positions from
 * indexOfSong, getSongAt and replaceSong all use that order. Edits stay in memory until save
 * writes the document back to the same file.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.AbstractListModel;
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

public final class SongList extends AbstractListModel {
    
    private Document document;
    private boolean ready = true;
    /**
     * Set true by the constructor; while true, getElementAt adds each song's file time to its
     * label.
     */
    private boolean showTime;
    private boolean withoutSoundOption = false;
    private DocumentBuilderFactory builderFactory;
    private String itemTag = "song";
    private String fileName;

    public SongList(String file) {
        showTime = true;
        fileName = file;
        // Features are set on the factory before any builder is made, so they apply to every
        // builder it creates.
        builderFactory = DocumentBuilderFactory.newInstance();
        // the list file is read without resolving external entities
        try {
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ex) {
            // A parser that rejects a feature only causes a log entry; loading goes on without it.
            Log.logger.log(Level.INFO, ex.getMessage());
        }

        DocumentBuilder builder = null;
        try {
            builder = builderFactory.newDocumentBuilder();
            try {
                // The path is the current directory string joined to the file name with no
                // separator added.
                document = builder.parse(new File(AppConfig.getCurrentDirPath() + file));
                // Merges adjacent text nodes so later reads see one node per text run.
                document.getDocumentElement().normalize();
            } catch (SAXException ex) {
                Log.logger.log(Level.INFO, ex.getMessage());
            } catch (IOException ex) {
                Log.logger.log(Level.INFO, "File " + file + " not found");
            }
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        }
        
        // The fresh document's "list" root is the first child that appendSong, prependSong and
        // replaceSong work on.
        if (document == null) {
            try {
                document = builderFactory.newDocumentBuilder().newDocument();
                Element root = document.createElement("list");
                document.appendChild(root);
                Log.logger.log(Level.INFO, "Created new list");
            } catch (ParserConfigurationException ex1) {
                Log.logger.log(Level.INFO, ex1.getMessage());
            }
            return;
        }
    }
    
    /**
     * Serialises the whole document with a default Transformer; failures are logged and not
     * rethrown, so callers get no signal that the write failed.
     */
    public final void save() {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try {            
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(document);
            // Writes back to the file name the constructor read.
            final File file = new File(AppConfig.getCurrentDirPath() + fileName);
            StreamResult result = new StreamResult(file);
            try {
                Log.logger.log(Level.WARNING, "SAVE FILE: " + file.getAbsolutePath());
                transformer.transform(source, result);
                Log.logger.log(Level.WARNING, "FILE SAVED");
            } catch (TransformerException ex) {
                Log.logger.log(Level.WARNING, ex.getMessage());
            }
        } catch (TransformerConfigurationException ex) {
            Log.logger.log(Level.WARNING, ex.getMessage());
        }
    }

    /**
     * Removes only the first song whose id attribute equals id; with no match the document is
     * unchanged.
     */
    public final void removeSong(final String id) {
        NodeList nl = document.getElementsByTagName(itemTag);
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            // Elements returned by tag name always pass this check.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;
                if (el.getAttribute("id").equals(id)) {
                    final Node parent = el.getParentNode();
                    parent.removeChild(el);
                    // The tag-name NodeList is live, so removing an element shifts the items after
                    // it; stopping here avoids walking a list that has changed under the loop.
                    break;
                }
            }
        }
    }

    /**
     * Builds the label for row i. The label is the "name" child whose lang equals
     * AppConfig.locale, plus the optional time, prefixed "* " when id is 100 or more. For example,
     * id "105", time "3:20" and a matching name "Intro" give "* Intro 3:20".
     */
    public final Object getElementAt(int i) {
        // With this option, row 0 is the menu entry and song rows shift down by one.
        if (withoutSoundOption)
            if (i == 0) return AppConfig.getMenuModel().lookup("WithoutSoundBackground");
            else i--;
        String name = "x";
        String title = "";
        int id = 0;
        NodeList nl = document.getElementsByTagName(itemTag);
        for (int j = 0; j < nl.getLength(); j++) {
            if (i == j) {
                Node node = nl.item(j);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element el = (Element) node;
                    // A missing or non-numeric id attribute makes parseInt throw
                    // NumberFormatException.
                    id = Integer.parseInt(el.getAttribute("id"));
                    if (showTime) {
                        NodeList nlfile = el.getElementsByTagName("file");
                        Element elfile = (Element) nlfile.item(0);
                        final String time = elfile.getAttribute("time");
                        // DOM getAttribute returns an empty string, not null, for a missing
                        // attribute, so a separating space is still added.
                        if (time != null) {
                            title = title + " " + time;
                        }
                    }
                    NodeList nlName = el.getElementsByTagName("name");
                    for (int k = 0; k < nlName.getLength(); k++) {
                        Element elName = (Element) nlName.item(k);
                        final String locale = elName.getAttribute("lang");
                        if (locale.equals(AppConfig.locale)) {
                            return (id >= 100 ? "* " : "") + elName.getAttribute("name") + title;
                        }
                    }
                }
                break;
            }
        }
        // Reached when no name matches the locale or i is past the last song; the result is "x",
        // and any time text is dropped.
        return (id >= 100 ? "* " : "") + name;
    }

    /**
     * Counts song elements at any depth in the document, plus one for the extra row when that
     * option is set.
     */
    public final int getSize() {
        NodeList nl = document.getElementsByTagName(itemTag);
        if (withoutSoundOption)
            return nl.getLength() + 1;
        return nl.getLength();
    }
    
    public final String getItemTag() {
        return itemTag;
    }
    
    /**
     * Returns the first song with a matching id, wrapped with the shared document, or null if none
     * matches.
     */
    public final SongEntry findSong(final String id) {
        NodeList nl = document.getElementsByTagName(itemTag);
        for (int j = 0; j < nl.getLength(); j++) {
            Node node = nl.item(j);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;
                final String itemId = el.getAttribute("id");
                if (itemId.equals(id)) {
                    SongEntry se = new SongEntry(el, document);
                    return se;
                }
            }
        }
        return null;
    }
    
    /**
     * The same id lookup as findSong, but returns the raw element.
     */
    private Element findElement(final String id) {
        NodeList nl = document.getElementsByTagName(itemTag);
        for (int j = 0; j < nl.getLength(); j++) {
            Node node = nl.item(j);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;
                final String itemId = el.getAttribute("id");
                if (itemId.equals(id)) {
                    return el;
                }
            }
        }
        return null;
    }
    
    /**
     * pos is a raw song index with no extra-row offset; it must be below the song count, because
     * item returns null beyond it.
     */
    public final SongEntry getSongAt(final int pos) {
        NodeList nl = document.getElementsByTagName(itemTag);
        final Node node = nl.item(pos);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element el = (Element) node;
            SongEntry se = new SongEntry(el, document);
            return se;
        }
        return null;
    }

    public final Document getDocument() {
        return document;
    }

    /**
     * Adds el under the document's first child, then moves it ahead of that node's first child.
     * Example: root [A, B] becomes [el, A, B]. el must come from this document, for instance one
     * built via getDocument, or appendChild throws.
     */
    public final void prependSong(final Element el, final String parent) {
        findElement(parent);
        final Node newNode = document.getFirstChild().appendChild(el);
        document.getFirstChild().insertBefore(newNode, document.getFirstChild().getFirstChild());
    }

    /**
     * Adds el as the last child of the document's first child.
     */
    public final void appendSong(final Element el, final String parent) {
        findElement(parent);
        document.getFirstChild().appendChild(el);
    }

    /**
     * Returns the position among song elements, matching getSongAt's indexing, or -1 when absent.
     */
    public final int indexOfSong(String songId) {
        NodeList nl = document.getElementsByTagName(itemTag);
        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;
                final String id = el.getAttribute("id");
                if (id.equals(songId))
                    return i;
            }
        }
        return -1;
    }

    /**
     * An out-of-range pos leaves the document unchanged.
     */
    public final void replaceSong(Element newEl, final int pos) {
        Element el = null;
        NodeList nl = document.getElementsByTagName(itemTag);
        for (int j = 0; j < nl.getLength(); j++) {
            if (pos == j) {
                Node node = nl.item(j);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    el = (Element) node;
                    break;
                }
            }
        }
        if (el != null) {
            Log.logger.log(Level.INFO, "el = " + el + "\n newEl = " + newEl);
            // replaceChild needs el to be a direct child of the root; a song nested deeper makes
            // it throw.
            document.getFirstChild().replaceChild(newEl, el);
        }
    }
    
}
