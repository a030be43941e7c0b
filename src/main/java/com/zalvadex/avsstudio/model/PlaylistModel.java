/*
 * Serves a Swing list model backed by a DOM document that is parsed from a file under the
 * application data path. Each entry element (tag "song") becomes one row, labelled with its name
 * for the current locale and, optionally, its file's time. An optional synthetic first row,
 * "without sound", shifts every real entry down by one. If the file cannot be loaded, an empty
 * document with root "list" is created instead. findSong and addSong read and extend that same
 * document, and save writes it to sessions.xml.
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

public final class PlaylistModel extends AbstractListModel { 

    /**
	 * @return the document
	 */
	public final Document getDocument() {
		// Returns the live document, so changes callers make to it are exactly what save writes
		// out.
		return document;
	}

	// nacteny XML dokument
    private Document document;
    private boolean modified;
    
    /**
     * When true, row 0 is a synthetic entry, and the size and every index are shifted by one.
     */
    private boolean hasNoSoundEntry = false;
    
    /**
     * This tag name selects the entry elements for labels, size, lookup and insertion.
     */
    private String entryTagName = "song";
    /**
     * When true, each row label gets the time attribute of the entry's first file child appended.
     */
    private boolean showTime = true;
    
    /**
	 * @return the entryTagName
	 */
	public final String getEntryTagName() {
		return entryTagName;
	}

	/**
	 * The path is built by plain string concatenation onto AppConfig.getDataPath(), so the
	 * separator must come from one of the two parts. The ns flag enables the synthetic first row.
	 */
	public PlaylistModel(String str, boolean ns) {
    	
    	modified = true;
    	
    	
    	hasNoSoundEntry = ns;
    	
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	
    	try {
			// zakaze externi entity
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
	    	// nacte data do modelu
	        try {
	            
	            
	        	File sessionFile = new File(AppConfig.getDataPath() + str);
	        	
	        	// A parse error or unreadable file is only logged and leaves document null, which
	        	// the fallback below handles.
	        	document = builder.parse(sessionFile);
	            // Merges adjacent text nodes so the tree has one text node per run of text.
	            document.getDocumentElement().normalize();
	            
	            
	            
	            
	        } catch (SAXException e) {
	            Log.logger.log(Level.INFO, e.getMessage());
	            
	        } catch (IOException e) {
	        	
	        	Log.logger.log(Level.INFO, "File " + str + " not found");
	        }
			
		} catch (ParserConfigurationException e) {
			
			
			// If the factory cannot build a parser, document stays null, and the fallback below
			// tries the same factory again.
			e.printStackTrace();
		}
    	
    
    	// The fallback yields an empty root "list", so getSize returns 0, or 1 when the synthetic
    	// entry is on.
    	if (document == null) {
    		// pokud nemam vytvorim novy
			try {
				DocumentBuilder db = factory.newDocumentBuilder();
				document = db.newDocument();
				
				Element root = document.createElement("list");
				// This root is the first child of the document, and addSong appends new entries to
				// it.
				document.appendChild(root);
				
				Log.logger.log(Level.INFO, "Created new list");				
			} catch (ParserConfigurationException e) {
				Log.logger.log(Level.INFO, e.getMessage());
			}
			
    	}
    	
    }

    
    
    
    public final void save() {
    	
        // ulozi dokument do sessions.xml
        TransformerFactory transf = TransformerFactory.newInstance();
       
        try {
            Transformer transformer = transf.newTransformer();
            DOMSource source = new DOMSource(document);
            File sessionFile = null;
            
            // The output file is always sessions.xml in the data path, whatever file name the
            // model was loaded from.
            sessionFile = new File(AppConfig.getDataPath() + "sessions.xml");
            
            StreamResult result = new StreamResult(sessionFile);

            try {
            	
            	Log.logger.log(Level.WARNING, "SAVE FILE: " + sessionFile.getAbsolutePath());
				// Any transform failure is only logged, so the caller of save gets no sign that it
				// failed.
				transformer.transform(source, result);
				
            	Log.logger.log(Level.WARNING, "FILE SAVED");
			} catch (TransformerException e) {
				
            	Log.logger.log(Level.WARNING, e.getMessage());
			}
        } catch (TransformerConfigurationException e) {
        	Log.logger.log(Level.WARNING, e.getMessage());
        }
    }

    /***                                
     * @see javax.swing.ListModel#getElementAt(int)                    
     */
    public final Object getElementAt(int index) {
    	
    	// Example: with the synthetic entry on, index 0 returns the menu lookup, and index 3 maps
    	// to entry 2.
    	if (hasNoSoundEntry) {
			if (index == 0)
				return AppConfig.getMenuModel().lookup("WithoutSoundBackground");
			else {
				index--;
			}
		}

        return getItem(index);
        
    }

    /***
     * Vraci velikost seznamu
     */
    public final int getSize() {
        return getLength();
    }

    
    /**
     * Returns "x" when i has no matching entry or when no name element matches AppConfig.locale.
     */
    private String getItem(int i) {
    	
    	String retText = "x";
    	
        NodeList list = null;
        list = document.getElementsByTagName(this.entryTagName);
        
        for (int j = 0; j < list.getLength(); j++) {
        	
        	
            Node node = null;
                        
            // Short-circuit evaluation means list.item(j) is fetched only for the matching index.
            if (i == j && (node = list.item(j)).getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;
                Element fileElement;
                
                String addTxt = "";
                
                if (showTime) {
                	NodeList nl = el.getElementsByTagName("file");
                	// Requires each entry to have at least one file child; only the first one is
                	// read.
                	fileElement = (Element) nl.item(0);
                	String val = fileElement.getAttribute("time");
                	if (val != null)
                		addTxt += " " + val;
                }
                
            	
                NodeList action = el.getElementsByTagName("name");
                
                for (int k = 0; k < action.getLength(); k++) {
                	Element nameElement;
					nameElement = (Element) action.item(k);
					// The first name whose lang equals the locale wins; for example, name "Intro"
					// with time "3:05" gives "Intro 3:05".
					if (nameElement.getAttribute("lang").equals(AppConfig.locale)) {
						retText = nameElement.getAttribute("name") + addTxt;
						return retText;
					}
				}                
                
                
            }
        }
    	return retText;
    }

    
    /**
     * Vraci celkovou delku seznamu
     */
    private int getLength() {
        
        
        Document doc = document;
        NodeList list = doc.getElementsByTagName(entryTagName);

        
        // pridava prvek ktery oznacuje ze nemam zvuk
        if (hasNoSoundEntry) {            
            return list.getLength() + 1;
        }        
        
        
        return list.getLength();        
    }


	/**
	 * Compares id attributes as exact strings, so "7" and "07" do not match. Returns a new Song
	 * over the live element, or null when no entry matches.
	 */
	public final Song findSong(String string) {
        Document doc = document;
        
        NodeList list = doc.getElementsByTagName(entryTagName);
        
        for (int i = 0; i < list.getLength(); i++) {
        	Node node;
            
            if ((node = list.item(i)).getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;
                String id = el.getAttribute("id");
                
                
                if (id.equals(string)) {
					return new Song(el);
				}
                
            }
        }
        
        return null;	
	}


	public final void addSong(Element songElement, String string) {
        Document doc = document;
        
        NodeList list = doc.getElementsByTagName(entryTagName);
        
        for (int i = 0; i < list.getLength(); i++) {
        	Node node;
            
            if ((node = list.item(i)).getNodeType() == Node.ELEMENT_NODE) {
                Element el = (Element) node;
                String id = el.getAttribute("id");
                
                
                if (id.equals(string)) {
                	break;
				}
                
            }
        }

        // Whatever the loop found, the element is appended to the document's first child, and an
        // existing entry with the same id is not replaced. The first child is the root only if no
        // comment or processing instruction comes before it.
        document.getFirstChild().appendChild(songElement);
	}
    
}
