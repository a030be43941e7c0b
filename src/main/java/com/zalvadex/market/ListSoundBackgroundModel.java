/*
 * Serves as a Swing list model over an XML DOM. Each entry is an element named by item_name and
 * carries an id attribute, localized name children, and a file child with name, time and size
 * attributes. start() loads the document from the home path, or builds an empty list root when
 * loading fails. insert and the remove methods edit the DOM, write it back to the same file when
 * it came from one, and notify listeners. Removed entries are copied into an optional second
 * model, so two instances can hand entries to each other. With withInfo set, a synthetic first row
 * appears, and only getElementAt, getSize and getSongId shift for it.
 */
package com.zalvadex.market;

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

public class ListSoundBackgroundModel extends AbstractListModel {

	/**
	 * Always reads bg.xml, whatever file this instance came from, and keeps only the entry whose
	 * id equals block_id, with no info row.
	 */
	public ListSoundBackgroundModel clone(int block_id) {

		return new ListSoundBackgroundModel("bg.xml", false, block_id);

	}

	private static final long serialVersionUID = 1451661903800625573L;

	private long sizeInSec = 0L;

	private Document doc;

	/**
	 * Receives copies of entries removed here, and loses its own entries whose ids also appear
	 * here when removeDuplicit runs.
	 */
	private ListSoundBackgroundModel secondModel = null;

	/**
	 * Set true only by start(). It gates every write back to the file, so a model built from a
	 * Document is never saved.
	 */
	private boolean isFromFile;

	/**
	 * Resolved against Config.getHomePath() both when loading and when saving.
	 */
	private String listFileName = "bg.xml";

	private boolean withInfo = false;

	/**
	 * Tag name that every lookup counts as an entry. Changing it through setItem_name changes what
	 * the model lists without firing any event.
	 */
	private String item_name = "song";

	private boolean isShowTime = false;

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

	/**
	 * Wraps an existing DOM without reading or saving a file. Entries are looked up under the
	 * default item name.
	 */
	public ListSoundBackgroundModel(Document doc, boolean withInfo) {
		this.doc = doc;
		isFromFile = false;
		this.withInfo = withInfo;
	}

	/**
	 * @param withInfo
	 *            if true, the list shows an extra first item meaning
	 *            "without sound background"
	 */
	public ListSoundBackgroundModel(String doc_or_fileName, boolean withInfo) {

		start(doc_or_fileName, withInfo);

	}

	/**
	 * doc is replaced only by a successful parse. So a failed reload keeps any document already
	 * held, and the empty-list fallback below runs only when none exists yet.
	 */
	public void start(String doc_or_fileName, boolean withInfo) {

		isFromFile = true;

		listFileName = doc_or_fileName;

		this.withInfo = withInfo;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// With external entities turned off, the parser does not fetch outside content named
			// in the list file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			try {
				doc = db.parse(new File(Config.getHomePath() + doc_or_fileName));
				doc.getDocumentElement().normalize();

			} catch (SAXException sxe) {
				Log.logger.log(Level.INFO, sxe.getMessage());
			} catch (IOException e) {
				Log.logger.log(Level.INFO, "File " + doc_or_fileName + " not found");
			}
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}

		// The bare list root lets insert() find its list element and makes every lookup see zero
		// entries instead of failing on a null document.
		if (doc == null) {
			try {
				doc = dbf.newDocumentBuilder().newDocument();
				Element rootElement = doc.createElement("list");
				doc.appendChild(rootElement);

				Log.logger.log(Level.INFO, "Created new list");

			} catch (ParserConfigurationException ex) {
				Log.logger.log(Level.INFO, ex.getMessage());
			}
		}
	}

	public ListSoundBackgroundModel(String doc_or_fileName,
			boolean withInfo, String item_name) {
		this.item_name = item_name;
		start(doc_or_fileName, withInfo);
	}

	/**
	 * Loads the list and keeps only the entry whose id equals block_id.
	 */
	public ListSoundBackgroundModel(String doc_or_fileName,
			boolean withInfo, int block_id) {

		// Nothing here saves, but start() has marked the model as file-backed, so a later insert
		// or remove writes the filtered list to the loaded file.
		start(doc_or_fileName, withInfo);

		// the node list is live, so its length shrinks as entries are removed
		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		// Example: the ids are 3, 5, 7 and block_id is 5. At s=0, 3 is removed and s goes back to
		// 0 over [5, 7]. At s=0, 5 is kept. At s=1, 7 is removed and s returns to 1, which equals
		// the new length 1, so the loop ends.
		for (int s = 0; s < listOfEntries.getLength(); s++) {
			Node entryNode = listOfEntries.item(s);
			if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
				Element entryElement = (Element) entryNode;

				Log.logger.log(Level.INFO,
						"remove test = " + entryElement.getAttribute("id"));

				if (!entryElement.getAttribute("id").equals("" + block_id)) {

					Log.logger.log(Level.INFO,
							"remove = " + entryElement.getAttribute("id"));

					entryElement.getParentNode().removeChild(entryElement);
					--s;
				}

			}

		}

	}

	public void refresh() {
	}

	/**
	 * Appends a copy of n under the first list element. This needs that element to exist, which
	 * start() guarantees for file-backed models.
	 */
	public void insert(Node n) {

		Log.logger.log(Level.INFO,
				"doc.getElementsByTagName(\"list\"):"
						+ doc.getElementsByTagName("list"));

		Log
				.logger
				.log(
						Level.INFO,
						"doc.getElementsByTagName(\"list\").item(0):"
								+ doc.getElementsByTagName("list").item(0));

		// The deep clone leaves n untouched in its own document. adoptNode then lets the copy be
		// appended here, since DOM refuses children owned by another document.
		doc.getElementsByTagName("list").item(0).appendChild(
				doc.adoptNode(n.cloneNode(true)));

		if (isFromFile) {
			saveFile();
		}
		// Listeners receive position 0 whatever index the new entry gets, and fireContentChanged
		// delivers it as contentsChanged.
		itemAdded(0);
	}

	/**
	 * Writes to the file in the home path whose name was passed to start().
	 */
	private void saveFile() {
		TransformerFactory transfac = TransformerFactory.newInstance();
		Transformer trans;
		try {
			// Writes the whole DOM unchanged through an identity transform. Failures are only
			// logged, so callers never learn that a save did not happen.
			trans = transfac.newTransformer();

			DOMSource source = new DOMSource(doc);
			File f = new File(Config.getHomePath() + listFileName);
			StreamResult result = new StreamResult(f);

			try {
				Log.logger.log(Level.WARNING, "SAVE FILE: " + f.getAbsolutePath());
				trans.transform(source, result);

				Log.logger.log(Level.WARNING, "FILE SAVED");

			} catch (TransformerException e) {
				Log.logger.log(Level.WARNING, e.getMessage());
			}
		} catch (TransformerConfigurationException e1) {
			Log.logger.log(Level.WARNING, e1.getMessage());
		}
	}

	/**
	 * For each entry here, removes the first entry with the same id from the second model. That
	 * model is neither saved nor notified.
	 */
	public void removeDuplicit() {

		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			Node entryNode = listOfEntries.item(s);

			if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
				Element entryElement = (Element) entryNode;

				if (secondModel != null) {
					secondModel.removeById(entryElement.getAttribute("id"));
				}

			}
		}

	}

	/**
	 * The index counts raw entries and ignores the withInfo row. Once detached, the node can still
	 * be passed to the second model, because insert() copies it. A removal event is fired.
	 */
	public void remove(int index) {
		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int i = 0; i < totalEntries; i++) {
			Node n = listOfEntries.item(i);

			// index is compared with raw entry positions. An index past the end removes nothing,
			// yet the file is still saved and a removal event is still fired.
			if (index == i) {

				n.getParentNode().removeChild(n);

				if (secondModel != null) {
					secondModel.insert(n);
				}
				break;
			}

		}

		if (isFromFile) {
			saveFile();
		}

		itemRemoved(index);
	}

	/**
	 * Stops at the first matching id, so duplicates beyond it remain. No save and no event follow.
	 */
	public void removeById(String id) {
		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			Node entryNode = listOfEntries.item(s);
			if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
				Element entryElement = (Element) entryNode;

				if (entryElement.getAttribute("id").equals(id)) {
					entryElement.getParentNode().removeChild(entryElement);
					return;
				}

			}

		}
	}

	/**
	 * The caller supplies the index used for the event. The element must still have a parent, and
	 * the second model gets its copy before the detach.
	 */
	public void remove(Element entryElement, int index) {
		Log.logger.log(Level.INFO,
				"remove element:" + entryElement.getNodeName());

		if (secondModel != null) {
			secondModel.insert(entryElement);
		}

		entryElement.getParentNode().removeChild(entryElement);

		if (isFromFile) {
			saveFile();
		}

		itemRemoved(index);
	}

	protected final void itemAdded(int position) {
		fireContentChanged(new ListDataEvent(this,
				ListDataEvent.INTERVAL_ADDED, position, position));
	}

	protected final void itemRemoved(int position) {
		fireContentChanged(new ListDataEvent(this,
				ListDataEvent.INTERVAL_REMOVED, position, position));
	}

	protected final void contentChanged() {
		fireContentChanged(new ListDataEvent(this,
				ListDataEvent.CONTENTS_CHANGED, -1, -1));
	}

	/**
	 * Every event type goes to contentsChanged, so listeners never get intervalAdded or
	 * intervalRemoved calls.
	 */
	private final void fireContentChanged(ListDataEvent event) {
		for (ListDataListener ldl : listenerList
				.getListeners(ListDataListener.class)) {
			ldl.contentsChanged(event);
		}
	}

	public Object getElementAt(int position) {

		// With withInfo, row 0 is the localized no-background text and position 2 maps to entry 1.
		if (withInfo) {
			Log.logger.log(Level.INFO, "withInfo = " + withInfo);
			if (position == 0)
				return Config.getSrb().getString("WithoutSoundBackground");
			position--;
		}

		String name = "x";

		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			if (position == s) {
				Node entryNode = listOfEntries.item(s);
				if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
					Element entryElement = (Element) entryNode;

					String time = "";

					// In DOM, a missing time attribute reads as an empty string, so the label then
					// ends with a single space.
					if (isShowTime) {
						Element e = (Element) entryElement
								.getElementsByTagName("file")
								.item(0);
						String time_only = e.getAttribute("time");
						if (time_only != null) {
							time = time + " " + time_only;
						}
					}

					NodeList nameList = entryElement
							.getElementsByTagName("name");
					for (int s_name = 0; s_name < nameList.getLength(); s_name++) {
						Element nameElement = (Element) nameList.item(s_name);
						String langx = nameElement.getAttribute("lang");
						// Only a name child whose lang equals Config.locale gives the label.
						// Without one, the loop falls through to the x placeholder.
						if (langx.equals(Config.locale)) {
							String short_name = nameElement
									.getAttribute("name");
							return short_name + time;
						}
					}

				}

			}

		}
		Log.logger.log(Level.INFO, "getElementAt(" + position + ")" + name
				+ " isfile=" + isFromFile + " nodeList="
				+ listOfEntries.item(0).getNodeName());
		return name;
	}

	public long getSizeInSec() {
		return sizeInSec;
	}

	public void setSizeInSec(long sizeInSec) {
		this.sizeInSec = sizeInSec;
	}

	public void setSecondModel(ListSoundBackgroundModel secondModel) {
		this.secondModel = secondModel;
	}

	public ListSoundBackgroundModel getSecondModel() {
		return secondModel;
	}

	public int getSize() {

		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();

		if (!isFromFile) {
		}

		// Example: three entries with withInfo give 4 rows.
		if (withInfo) {
			Log.logger.log(Level.INFO, "withInfo = " + withInfo);
			return totalEntries + 1;
		}

		return totalEntries;
	}

	/**
	 * Raw index with no info-row shift, so callers holding a list row of a withInfo model must
	 * subtract one first. The path joins the sound directory, the separator from Config and the
	 * file name attribute.
	 */
	public File getFile(int position) {
		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			if (position == s) {
				Node entryNode = listOfEntries.item(s);
				if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
					Element entryElement = (Element) entryNode;

					Element fileElement = (Element) entryElement
							.getElementsByTagName("file")
							.item(0);

					return new File(Config.getBgSoundPath()
							+ Config.getBackslash()
							+ fileElement.getAttribute("name"));
				}

			}

		}

		return null;
	}

	/**
	 * Same raw indexing as getFile(int), but returns only the name attribute.
	 */
	public String getFileName(int position) {
		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			if (position == s) {
				Node entryNode = listOfEntries.item(s);
				if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
					Element entryElement = (Element) entryNode;

					Element fileElement = (Element) entryElement
							.getElementsByTagName("file")
							.item(0);

					return fileElement.getAttribute("name");
				}

			}

		}

		return null;
	}

	/**
	 * Example with withInfo: row 0 becomes -1, matches nothing and yields null, while row 1 gives
	 * entry 0's id.
	 */
	public String getSongId(int position) {
		if (withInfo) {
			position--;
		}

		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			if (position == s) {
				Node entryNode = listOfEntries.item(s);
				if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
					Element entryElement = (Element) entryNode;
					return entryElement.getAttribute("id");
				}

			}

		}

		return null;
	}

	/**
	 * Raw index, and it returns whatever node sits there without a type check, unlike getElement.
	 */
	public Node getNode(int position) {

		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			if (position == s) {
				return listOfEntries.item(s);

			}

		}

		return null;
	}

	public Element getElement(int position) {

		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			if (position == s) {
				Node entryNode = listOfEntries.item(s);
				if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
					return (Element) entryNode;
				}

			}

		}

		return null;
	}

	/**
	 * Any failure, including a missing file child whose null access throws inside the try, yields
	 * 0.
	 */
	public int getSize(int position) {
		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			if (position == s) {
				Node entryNode = listOfEntries.item(s);
				if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
					Element entryElement = (Element) entryNode;

					Element fileElement = (Element) entryElement
							.getElementsByTagName("file")
							.item(0);

					try {
						return Integer.parseInt(fileElement
								.getAttribute("size"));
					} catch (Exception e) {
						Log.logger.log(Level.WARNING,
								"Parsing error:" + e.getMessage());
						return 0;
					}

				}

			}

		}

		return 0;

	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_name() {
		return item_name;
	}

	/**
	 * Returns the raw entry index, without any info-row offset, or -1 when no id matches.
	 */
	public int getIndexList(int block_id) {
		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			Node entryNode = listOfEntries.item(s);
			if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
				Element entryElement = (Element) entryNode;

				if (entryElement.getAttribute("id").equals("" + block_id)) {
					return s;
				}

			}

		}
		return -1;
	}

	/**
	 * Looks up by the id attribute rather than by position, taking the first match and building
	 * the same path as getFile(int).
	 */
	public File getFile(String block_id) {
		NodeList listOfEntries = doc.getElementsByTagName(getItem_name());
		int totalEntries = listOfEntries.getLength();
		for (int s = 0; s < totalEntries; s++) {
			Node entryNode = listOfEntries.item(s);
			if (entryNode.getNodeType() == Node.ELEMENT_NODE) {
				Element entryElement = (Element) entryNode;

				if (entryElement.getAttribute("id").equals(block_id)) {
					Element fileElement = (Element) entryElement
							.getElementsByTagName("file")
							.item(0);

					return new File(Config.getBgSoundPath()
							+ Config.getBackslash()
							+ fileElement.getAttribute("name"));
				}

			}

		}

		return null;
	}

}
