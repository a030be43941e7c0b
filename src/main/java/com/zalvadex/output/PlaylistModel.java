/*
 * Swing list model backed by an XML DOM whose rows are the "song" elements found anywhere in the
 * document. Each song carries an id attribute, per-language "name" children and a "file" child
 * with name and size attributes. The document is parsed from a file under the current directory,
 * or supplied in memory. If withInfo is true, getSize, getElementAt and getId treat row 0 as a
 * synthetic entry and shift the rest by one. getFileAt, getFileName, getElement, getFileSize and
 * indexOfId use raw positions. removeElement moves an item into an optional mirror model, and
 * file-backed models rewrite their file after each removal.
 */
package com.zalvadex.output;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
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
    private Document document;
	/**
	 * Receives deep copies of items removed by removeElement, and loses items with matching ids in
	 * removeMirrored.
	 */
	private PlaylistModel mirror = null;
	/**
	 * Only models with this flag set write themselves back to disk in removeElement.
	 */
	private boolean fromFile; // false if created from an in-memory document
	private String fileName;
	/**
	 * When true, an extra first row is shown ahead of the XML items.
	 */
	private boolean withInfo = false;
	/**
	 * Matched with getElementsByTagName, so nested elements with this tag count as rows too.
	 */
	private String itemTag = "song";
	private boolean modified = false;
	
	/**
	 * create list from an in-memory xml dom
	 */
	public PlaylistModel(Document document, boolean withInfo) {
		// fileName stays null here, and fromFile is false, so save is never reached for this
		// model.
		this.document = document;
        fromFile = false;
        this.withInfo = withInfo;
	}
	
	/**
	 * create list from file
	 */
	public PlaylistModel(String fileName, boolean withInfo) {
		load(fileName, withInfo);
	}
	
	/**
	 * On a missing file or malformed XML, document stays null and an empty document with a "list"
	 * root is built, so the model starts empty instead of failing.
	 */
	private void load(String fileName, boolean withInfo) {
        fromFile = true;
        this.fileName = fileName;
        this.withInfo = withInfo;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// external entities are never resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			try {
				// The directory path and fileName are joined with no separator added between them.
				document = db.parse(new File(AppConfig.getCurrentDirPath()+fileName));
				// Merges adjacent text nodes so later reads see one text node per run.
				document.getDocumentElement().normalize();
            } catch (SAXException ex) {
                Log.logger.log(Level.INFO, ex.getMessage());
            } catch (IOException e) {
				Log.logger.log(Level.INFO, "File " + fileName + " not found");
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        if (document == null) {
            try {
                document = dbf.newDocumentBuilder().newDocument();
                // removeElement looks up this "list" root on a mirror to append moved items.
                Element root = document.createElement("list");
                document.appendChild(root);
                Log.logger.log(Level.INFO, "Created new list");
            } catch (ParserConfigurationException ex) {
                Log.logger.log(Level.INFO, ex.getMessage());
            }
        }
	}
	
	/**
	 * create list from file and keep only the element with the given id
	 */
	public PlaylistModel(String fileName, boolean withInfo, int sliceId) {
        // Loads the file without the extra row, then deletes every item whose id text differs from
        // sliceId in decimal form.
        load(fileName, false);
		Document doc = document;
		Node node;
		Element element = null;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s=0; s<nodeList.getLength(); s++) {
			node = nodeList.item(s);
			if (node.getNodeType()==Node.ELEMENT_NODE) {

				element = (Element) node;
				Log.logger.log(Level.INFO, "remove test = " + element.getAttribute("id"));
				if (!element.getAttribute("id").equals(sliceId+""))	{
				Log.logger.log(Level.INFO, "remove = " + element.getAttribute("id"));	
					element.getParentNode().removeChild(element);
					// The NodeList is live, so removing an item shifts later ones down. For ids 1,
					// 2 and 3 with sliceId 2: id 1 is removed and s returns to 0, where id 2 is
					// kept. At s = 1, id 3 is removed and the loop ends.
					s--;
				}				
			}
		}   
	}

	/**
	 * save current list to file
	 */
    private void save() {
        // Writes the whole DOM back to the path it was loaded from. Transformer errors are logged
        // and not rethrown.
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try {
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(document);
            File file = new File(AppConfig.getCurrentDirPath()+fileName);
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
	 * For each item here, removes the first mirror item with the same id. It does nothing without
	 * a mirror, and neither saves nor notifies listeners.
	 */
	public final void removeMirrored() {
		Document doc = document;
		Node node;
		Element element = null;;
		PlaylistModel mirror = null;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s=0; s<nodeList.getLength(); s++) {
			node = nodeList.item(s);
			if (node.getNodeType()==Node.ELEMENT_NODE) {
					element = (Element) node;
					if (this.mirror!=null) {
						mirror =  this.mirror;
						String elemId = element.getAttribute("id");
						Document doc2 = mirror.document;
						Node node2;
						Element element2 = null;
						NodeList nodeList2 = doc2.getElementsByTagName(mirror.itemTag);
						for (int s2=0; s2<nodeList2.getLength(); s2++) {
							node2 = nodeList2.item(s2);
							if (node2.getNodeType()==Node.ELEMENT_NODE) {
								element2 = (Element) node2;
								if (element2.getAttribute("id").equals(elemId)) {
									element2.getParentNode().removeChild(element2);
									break;
								} 
							}
						}
				}
			}
		} 		
	}

	/**
	 * Moves element into the mirror if one is set, then detaches it here. index is used only in
	 * the event sent to this model's listeners.
	 */
	public final void removeElement(Element element, int index) {
        Log.logger.log(Level.INFO, "remove element:" + element.getNodeName());
		if (mirror!=null) {
            Node srcNode = element;
            PlaylistModel model = mirror;
			Log.logger.log(Level.INFO, "doc.getElementsByTagName(\"list\"):" + model.document.getElementsByTagName("list"));
			Log.logger.log(Level.INFO, "doc.getElementsByTagName(\"list\").item(0):" + model.document.getElementsByTagName("list").item(0));
				// The clone belongs to this document, so it is adopted before being appended under
				// the mirror's first "list" element.
				model.document.getElementsByTagName("list").item(0).appendChild(model.document.adoptNode(srcNode.cloneNode(true)));
            if (model.fromFile) model.save();
			model.fireContentsChanged(new ListDataEvent(model, ListDataEvent.INTERVAL_ADDED, 0, 0));
		}
		element.getParentNode().removeChild(element);
		if (fromFile) save();
		fireContentsChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
	}

	/**
	 * Overloads AbstractListModel's notifier. It calls contentsChanged on each registered
	 * ListDataListener with the given event, whatever its type field says.
	 */
	private final void fireContentsChanged(ListDataEvent e) {
		Object[] listeners = listenerList.getListeners(ListDataListener.class);
		for (int i = 0; i < listeners.length; i++) {
			((ListDataListener) listeners[i]).contentsChanged(e);
		}
	}
	
	/**
	 * With withInfo set, row 0 returns the menu entry looked up for "WithoutSoundBackground" and
	 * other rows move back one. For example, row 3 reads item 2. The result is the first "name"
	 * child whose lang equals AppConfig.locale, otherwise "x".
	 */
	public final Object getElementAt(int index) {
		// add WithoutSound
		if (withInfo) {
			Log.logger.log(Level.INFO, "withInfo = " + withInfo);
			if (index == 0) {
                return AppConfig.getMenuModel().lookup("WithoutSoundBackground");
			} else index--;
		}
		// Fallback for out-of-range rows and for items with no name in the current locale.
		String s = "x";
		Document doc = document;
		Node node;
		Element element = null;;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s0=0; s0<nodeList.getLength(); s0++) {
			if (index==s0) {
				node = nodeList.item(s0);
				if (node.getNodeType()==Node.ELEMENT_NODE) {
					
					element = (Element) node;
					String suffix = "";
					NodeList nodeList2 = element.getElementsByTagName("name");
					Element element2 = null;
					for (int s2=0; s2<nodeList2.getLength(); s2++) {
						element2 = (Element) nodeList2.item(s2);
						if (element2.getAttribute("lang").equals(AppConfig.locale)) {
							return element2.getAttribute("name") + suffix;
						}
					}
				}
			}
		} 
		Log.logger.log(Level.INFO, "getElementAt(" + index +")" + s + " isfile=" + fromFile + " nodeList=" + nodeList.item(0).getNodeName());
		return s;
	}
	
	public final void setMirror(PlaylistModel mirror) {
		this.mirror = mirror;
	}
	
	/**
	 * Adds one row when withInfo is set, matching the shift in getElementAt.
	 */
	public final int getSize() {
		Document doc = document;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		if (withInfo) {
			Log.logger.log(Level.INFO, "withInfo = " + withInfo);
			return nodeList.getLength() + 1;
		} else return nodeList.getLength();
	}
	
	/**
	 * Uses the raw position with no withInfo shift. The file path is the background sounds path,
	 * then the path separator, then the first "file" child's name. Returns null for out-of-range
	 * positions.
	 */
	public final File getFileAt(int index) {
		Document doc = document;
		Node node;
		Element element = null;;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s=0; s<nodeList.getLength(); s++) {
			if (index==s) {
				node = nodeList.item(s);
				if (node.getNodeType()==Node.ELEMENT_NODE) {
					
					element = (Element) node;
					NodeList nodeList2 = element.getElementsByTagName("file");
					Element element2 = (Element) nodeList2.item(0);
					return new File(AppConfig.getBgSoundsPath()+AppConfig.getPathSeparator()+element2.getAttribute("name"));
				}
			}
		} 
		return null;
	}
	
	/**
	 * Same raw-position lookup as getFileAt, returning only the stored file name.
	 */
	public final String getFileName(int index) {
		Document doc = document;
		Node node;
		Element element = null;;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s=0; s<nodeList.getLength(); s++) {
			if (index==s) {
				node = nodeList.item(s);
				if (node.getNodeType()==Node.ELEMENT_NODE) {
					
					element = (Element) node;
					NodeList nodeList2 = element.getElementsByTagName("file");
					Element element2 = (Element) nodeList2.item(0);
					return element2.getAttribute("name");
				}
			}
		} 
		return null;
	}
	
	/**
	 * Applies the withInfo shift, so row 0 becomes -1 with withInfo set and the method returns
	 * null.
	 */
	public final String getId(int index) {
		if (withInfo) index--;
		Document doc = document;
		Node node;
		Element element = null;;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s=0; s<nodeList.getLength(); s++) {
			if (index==s) {
				node = nodeList.item(s);
				if (node.getNodeType()==Node.ELEMENT_NODE) {
					
					element = (Element) node;
					return element.getAttribute("id");
				}
			}
		} 
		return null;		
	}
	
	/**
	 * Raw position, no withInfo shift; returns null when out of range.
	 */
	public final Element getElement(int index) {
		Document doc = document;
		Node node;
		Element element = null;;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s=0; s<nodeList.getLength(); s++) {
			if (index==s) {
				node = nodeList.item(s);
				if (node.getNodeType()==Node.ELEMENT_NODE) {
					
					element = (Element) node;
					return element;
				}
			}
		} 
		return null;
	}
	
	/**
	 * Returns 0 when the position is out of range or the size attribute is missing or not a
	 * number. An absent attribute reads as an empty string and fails to parse.
	 */
	public final int getFileSize(int index) {
		Document doc = document;
		Node node;
		Element element = null;;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s=0; s<nodeList.getLength(); s++) {
			if (index==s) {
				node = nodeList.item(s);
				if (node.getNodeType()==Node.ELEMENT_NODE) {
					
					element = (Element) node;
					NodeList nodeList2 = element.getElementsByTagName("file");
					Element element2 = (Element) nodeList2.item(0);
					try {
						int value = Integer.parseInt(element2.getAttribute("size"));
						return value;
					} catch (Exception ex) {
                        Log.logger.log(Level.WARNING, "Parsing error:" + ex.getMessage());
                        return 0;
					}
				}
			}
		} 
		return 0;
	}	
	
	/**
	 * Compares against the decimal text of id and returns the raw position, without the withInfo
	 * offset, or -1 if no item matches.
	 */
	public final int indexOfId(int id) {
		Document doc = document;
		Node node;
		Element element = null;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s=0; s<nodeList.getLength(); s++) {
			node = nodeList.item(s);
			if (node.getNodeType()==Node.ELEMENT_NODE) {
				element = (Element) node;
				if (element.getAttribute("id").equals(id+"")) return s;				
			}
		} 
		return -1;
	}
	
	/**
	 * Returns the file of the first item whose id attribute equals the given text, or null if none
	 * matches.
	 */
	public final File getFileById(String id) {
		Document doc = document;
		Node node;
		Element element = null;;
		NodeList nodeList = doc.getElementsByTagName(itemTag);
		for (int s=0; s<nodeList.getLength(); s++) {
			node = nodeList.item(s);
			if (node.getNodeType()==Node.ELEMENT_NODE) {
				element = (Element) node;
				if (element.getAttribute("id").equals(id)) {
					NodeList nodeList2 = element.getElementsByTagName("file");
					Element element2 = (Element) nodeList2.item(0);
					return new File(AppConfig.getBgSoundsPath()+AppConfig.getPathSeparator()+element2.getAttribute("name"));	
				}				
			}
		} 
		return null;		
	}
}
