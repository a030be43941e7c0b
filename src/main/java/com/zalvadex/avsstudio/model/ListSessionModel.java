/*
 * Presents the entry elements of an XML list document as a Swing list model. Entries are all
 * elements whose tag is item_name, found anywhere in the document in document order, and most
 * index-based methods walk that list again on each call. A model built from a file loads it under
 * the home path, or starts an empty list root, and rewrites the file after insert, remove(int) and
 * remove(Element, int). Two models can be paired through secondModel so that entries removed from
 * one are copied into the other.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.Config;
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

public class ListSessionModel extends AbstractListModel
{
	private static final long serialVersionUID = 1451661903800625573L;
	/**
	 * Only stored and returned through its getter and setter; no other method here reads it.
	 */
	private long sizeInSec = 0;
	private Document doc;
	/**
	 * Partner list: entries removed here are inserted into it, and removeDuplicit prunes ids from
	 * it that are present here. Null means no pairing.
	 */
	private ListSessionModel secondModel = null;
	/**
	 * When true, insert, remove(int) and remove(Element, int) rewrite fileName under the home path
	 * after each change.
	 */
	private boolean isFromFile;
	private String fileName;
	/**
	 * When true, the list shows one extra leading row, so in getElementAt, getSongId and getSize
	 * the view index is one higher than the entry index.
	 */
	private boolean withInfo = false;
	/**
	 * Tag name of the elements counted as list entries; every lookup searches the whole document
	 * for it.
	 */
	private String item_name = "song";
	private boolean isShowTime = true;

	public boolean isShowTime()
	{
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime)
	{
		this.isShowTime = isShowTime;
	}

	public ListSessionModel(Document doc, boolean withInfo)
	{
		this.setDoc(doc);
		isFromFile = false;
		this.withInfo = false;

	}

	/**
	 * Set by start; the fallback that creates an empty document reuses it after a failed parse.
	 */
	private DocumentBuilderFactory dbf;

	public ListSessionModel(String file, boolean withInfo)
	{
		this.start(file, false);
	}

	/**
	 * Loads fileName relative to Config.getHomePath(). External general and parameter entities are
	 * switched off before parsing; if the parser does not support those features, the error is
	 * logged and parsing goes ahead. A missing or malformed file leaves the document null, and the
	 * block below then replaces it with a new document that holds only an empty list root. Nothing
	 * is written to disk until a later change calls saveFile.
	 */
	public void start(String file, boolean withInfo)
	{
		isFromFile = true;
		this.fileName = file;
		this.withInfo = withInfo;
		dbf = DocumentBuilderFactory.newInstance();
		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e)
		{
			Log.logger.log(Level.INFO, e.getMessage());
		}
		try
		{
			DocumentBuilder db = dbf.newDocumentBuilder();

			try
			{
				this.setDoc(db.parse(new File(Config.getHomePath() + file)));
				// Merges adjacent text nodes, so later attribute and child lookups see a
				// normalized tree.
				this.getDoc().getDocumentElement().normalize();
			} catch (SAXException e)
			{
				Log.logger.log(Level.INFO, e.getMessage());
			} catch (IOException e)
			{
				Log.logger.log(Level.INFO, "File " + file + " not found");
			}
		} catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}

		if (this.getDoc() == null)
		{
			try
			{
				DocumentBuilder db = dbf.newDocumentBuilder();
				this.setDoc(db.newDocument());
				// The root is named list because insert appends to the first element of that name.
				Element root = this.getDoc().createElement("list");

				this.getDoc().appendChild(root);
				Log.logger.log(Level.INFO, "Created new list");
			} catch (ParserConfigurationException e)
			{
				Log.logger.log(Level.INFO, e.getMessage());

			}

		}

	};

	public ListSessionModel(String file, boolean withInfo, String item_name)
	{
		this.item_name = item_name;
		this.start(file, withInfo);
	}

	public void refresh()
	{
	};

	/**
	 * Appends a deep copy of n under the first list element. The copy is adopted into this
	 * document, so n may come from the partner model's document and stays where it is. Saves when
	 * file-backed and reports an addition at index 0.
	 */
	public void insert(Node n)
	{
		Log.logger.log(Level.INFO, "doc.getElementsByTagName(\"list\"):" + this.getDoc().getElementsByTagName("list"));
		Log.logger.log(Level.INFO, "doc.getElementsByTagName(\"list\").item(0):" + this.getDoc().getElementsByTagName("list").item(0));
		// Requires at least one list element, because item(0) returns null otherwise.
		this.getDoc().getElementsByTagName("list").item(0).appendChild(this.getDoc().adoptNode(n.cloneNode(true)));
		if (isFromFile)
		{
			saveFile();
		}
		this.itemAdded(0);
	}

	/**
	 * Writes to the loaded file under the home path. Errors are only
	 * logged.
	 */
	public void saveFile()
	{
		// Uses the default identity transform, so the DOM is serialized as it is and replaces the
		// whole file.
		TransformerFactory trsFactory = TransformerFactory.newInstance();
		try
		{
			Transformer transformer = trsFactory.newTransformer();
			DOMSource source = new DOMSource(this.getDoc());
			File f = new File(Config.getHomePath() + fileName);
			StreamResult result = new StreamResult(f);

			try
			{
				Log.logger.log(Level.WARNING, "SAVE FILE: " + f.getAbsolutePath());
				transformer.transform(source, result);

				Log.logger.log(Level.WARNING, "FILE SAVED");
			} catch (TransformerException e)
			{
				Log.logger.log(Level.WARNING, e.getMessage());
			}
		} catch (TransformerConfigurationException e)
		{
			Log.logger.log(Level.WARNING, e.getMessage());
		}
	}

	/**
	 * For each entry here, deletes the entry with the same id from the partner model, so shared
	 * ids remain only in this list. The partner is neither saved nor notified.
	 */
	public void removeDuplicit()
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());

		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			Node n = nl.item(program_id);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element el = (Element) n;
				if (secondModel != null)
				{
					secondModel.removeById(el.getAttribute("id"));
				}
			}
		}
	}

	/**
	 * pdx counts entries without the withInfo row. The detached node is handed to the partner,
	 * whose insert copies it into its own document. Saves when file-backed; listeners get no event
	 * here.
	 */
	public void remove(int pdx)
	{

		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			Node n = nl.item(program_id);
			if (pdx == program_id)
			{
				n.getParentNode().removeChild(n);
				if (secondModel != null)
				{
					secondModel.insert(n);
				}
				break;
			}
		}
		if (isFromFile)
		{
			saveFile();
		}
		
	}

	/**
	 * Deletes only the first entry whose id attribute equals programId; a missing id changes
	 * nothing. It neither saves nor notifies.
	 */
	public void removeById(String programId)
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			Node n = nl.item(program_id);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element el = (Element) n;
				if (el.getAttribute("id").equals(programId))
				{
					el.getParentNode().removeChild(el);
					break;
				}
			}
		}

	}

	/**
	 * Copies the element into the partner before detaching it. Because insert clones, removing the
	 * element here does not affect the copy. elToRemove must still have a parent. Saves when
	 * file-backed and reports removal of row pdx.
	 */
	public void remove(Element elToRemove, int pdx)
	{
		Log.logger.log(Level.INFO, "remove element:" + elToRemove.getNodeName());
		if (secondModel != null)
		{
			secondModel.insert(elToRemove);
		}

		elToRemove.getParentNode().removeChild(elToRemove);
		if (isFromFile)
		{
			saveFile();
		}
		this.itemRemoved(pdx);
	}

	protected final void itemAdded(int pdx)
	{
		fireContentChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, pdx, pdx));
	}

	protected final void itemRemoved(int pdx)
	{
		fireContentChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, pdx, pdx));
	}

	protected final void contentChanged()
	{
		fireContentChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1));
	}

	/**
	 * Every event, whatever its type, reaches listeners through contentsChanged.
	 */
	private final void fireContentChanged(ListDataEvent ev)
	{
		ListDataListener[] ls = listenerList.getListeners(ListDataListener.class);
		for (ListDataListener l : ls)
		{
			l.contentsChanged(ev);
		}
	}

	/**
	 * With withInfo, row 0 is the localized WithoutSoundBackground text and row r maps to entry
	 * r-1. The label is the entry's name for Config.locale. When isShowTime is on, a space and the
	 * file time follow it, and an asterisk prefix marks ids of 100 or more. Example: id 104, time
	 * 3:20 and locale name Rain give "* Rain 3:20". With no matching name, or past the end, the
	 * label falls back to x.
	 */
	public Object getElementAt(int pdx)
	{
		if (withInfo)
		{
			if (pdx == 0)
			{
				return Config.getSrb().getString("WithoutSoundBackground");
			}
			pdx--;
		}
		int item_id = 0;
		String name = "x";

		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			if (pdx == program_id)
			{
				Node n = nl.item(program_id);
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					Element el = (Element) n;
					// Throws NumberFormatException if the id attribute is missing or not an
					// integer.
					item_id = Integer.parseInt(el.getAttribute("id"));

					String time = "";
					if (isShowTime)
					{

						// Requires a file child element; the first one found supplies the time
						// attribute.
						Element el_file = (Element) el.getElementsByTagName("file").item(0);
						String time_delim = el_file.getAttribute("time");
						if (time_delim != null)
						{
							time += " " + time_delim;
						}
					}
					NodeList nll = el.getElementsByTagName("name");
					for (int name_id = 0; name_id < nll.getLength(); name_id++)
					{
						Element el_ll = (Element) nll.item(name_id);
						if (el_ll.getAttribute("lang").equals(com.zalvadex.avsstudio.app.Config.locale))
						{
							return (item_id >= 100 ? "* " : "") + el_ll.getAttribute("name") + time;
						}
					}
				}
			}
		}

		return (item_id >= 100 ? "* " : "") + name;
	}

	public long getSizeInSec()
	{
		return sizeInSec;
	}

	public void setSizeInSec(long sizeInSec)
	{
		this.sizeInSec = sizeInSec;
	}

	public void setSecondModel(ListSessionModel secondModel)
	{
		this.secondModel = secondModel;
	}

	public ListSessionModel getSecondModel()
	{
		return secondModel;
	}

	/**
	 * Counts all entry elements, plus one for the leading row when withInfo is set.
	 */
	public int getSize()
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		if (!isFromFile)
		{
		}
		return withInfo ? nl.getLength() + 1 : nl.getLength();
	};

	/**
	 * pdx is an entry index with no withInfo shift. Builds the path from the background sound
	 * directory, a separator from Config and the first file child's name attribute; returns null
	 * when pdx is out of range.
	 */
	public File getFile(int pdx)
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			if (pdx == program_id)
			{
				Node n = nl.item(program_id);
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					Element el = (Element) n;
					Element el_file = (Element) el.getElementsByTagName("file").item(0);
					return new File(Config.getBgSoundPath() + Config.getBackslash() + el_file.getAttribute("name"));
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup as getFile, but returns only the name attribute.
	 */
	public String getFileName(int pdx)
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			if (pdx == program_id)
			{
				Node n = nl.item(program_id);
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					Element el = (Element) n;
					Element el_file = (Element) el.getElementsByTagName("file").item(0);
					return el_file.getAttribute("name");
				}
			}
		}
		return null;
	}

	/**
	 * Unlike getFile and getNode, this shifts pdx for the withInfo row, so it takes the same row
	 * index as getElementAt. Returns null for the leading row and for an index out of range.
	 */
	public String getSongId(int pdx)
	{
		if (withInfo)
		{
			pdx--;
		}
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			if (pdx == program_id)
			{
				Node n = nl.item(program_id);
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					Element el = (Element) n;
					return el.getAttribute("id");
				}
			}
		}
		return null;
	}

	public Node getNode(int pdx)
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			if (pdx == program_id)
			{
				return nl.item(program_id);
			}
		}
		return null;
	}

	public Element getElement(int pdx)
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			if (pdx == program_id)
			{
				Node n = nl.item(program_id);
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					Element el = (Element) n;
					return el;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the first file child's size attribute. An unparsable value is logged and counts as 0,
	 * and an out-of-range pdx also gives 0.
	 */
	public int getSize(int pdx)
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			if (pdx == program_id)
			{
				Node n = nl.item(program_id);
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					Element el = (Element) n;
					Element el_file = (Element) el.getElementsByTagName("file").item(0);
					try {
					return Integer.parseInt(el_file.getAttribute("size"));
					}catch(Exception e){
						Log.logger.log(Level.WARNING,"Parsing error:"+e.getMessage());
						return 0;
					}
				}
			}
		}
		return 0;
	}

	public void setItem_name(String item_name)
	{
		this.item_name = item_name;
	}

	public String getItem_name()
	{
		return item_name;
	}

	/**
	 * Wraps the first entry with the given id in a new Session bound to this document; returns
	 * null if none matches.
	 */
	public Session getSession(String id)
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());

		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			Node n = nl.item(program_id);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element el = (Element) n;
				if (el.getAttribute("id").equals(id))
				{
					return new Session(el, getDoc());
				}
			}
		}

		return null;
	}

	public Element getElement(String id)
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());

		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			Node n = nl.item(program_id);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element el = (Element) n;
				if (el.getAttribute("id").equals(id))
				{
					return el;
				}
			}
		}

		return null;
	}

	/**
	 * Indexes the entry list directly, so pdx must be in range: item returns null otherwise, and
	 * the type check then fails.
	 */
	public Session getSession(int pdx)
	{
		Node n = this.getDoc().getElementsByTagName(getItem_name()).item(pdx);
		if (n.getNodeType() == Node.ELEMENT_NODE)
		{
			Element el = (Element) n;
			return new Session(el, getDoc());
		}
		return null;
	}

	public void setDoc(Document doc)
	{
		this.doc = doc;
	}

	public Document getDoc()
	{
		return doc;
	}

	/**
	 * Appends el under the document's first child, then moves it before that node's first child,
	 * which leaves it at the top. el must belong to this document. Nothing is saved or announced.
	 */
	public void addElement(Element el, String id)
	{
		getElement(id);
		Node ins = doc.getFirstChild().appendChild(el);
		doc.getFirstChild().insertBefore(ins, doc.getFirstChild().getFirstChild());
	}

	public void addElementAtLast(Element el, String id)
	{
		getElement(id);
		doc.getFirstChild().appendChild(el);
	}

	/**
	 * Returns one more than the largest entry id, with 100 as a floor: ids 3, 101 and 105 give
	 * 106, and an empty list gives 101. New ids are therefore always above 100, which getElementAt
	 * marks with an asterisk. Every id must parse as an integer.
	 */
	public int getNewId()
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());
		int last_id = 100;
		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			Node n = nl.item(program_id);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				int id = Integer.parseInt(((Element) n).getAttribute("id"));
				if (id > last_id)
				{
					last_id = id;
				}
			}
		}
		return last_id + 1;
	}

	/**
	 * Returns the entry index of the first matching id, not counting the withInfo row, or -1 if
	 * none matches.
	 */
	public int getPos(String id)
	{
		NodeList nl = this.getDoc().getElementsByTagName(getItem_name());

		for (int program_id = 0; program_id < nl.getLength(); program_id++)
		{
			Node n = nl.item(program_id);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element el = (Element) n;
				if (el.getAttribute("id").equals(id))
				{
					return program_id;
				}
			}
		}

		return -1;
	}

	/**
	 * newEl must belong to this document, and the old entry must be a direct child of the
	 * document's first child, as DOM replaceChild requires. An out-of-range pdx does nothing, and
	 * nothing is saved or announced.
	 */
	public void replace(Element newEl, int pdx)
	{
		Element el = getElement(pdx);
		if (el != null)
		{
			Log.logger.log(Level.INFO, "el = " + el + "\n newEl = " + newEl);
			doc.getFirstChild().replaceChild(newEl, el);
		}

	}

	/**
	 * Detaches the document's top-level nodes, the list root among them; it neither saves nor
	 * notifies.
	 */
	public void clear()
	{
		NodeList list = this.getDoc().getChildNodes();

		for (int i = 0; i < list.getLength(); i++)
		{
			this.getDoc().removeChild(list.item(i));
		}
	}

}
