/*
 * Shows a dialog that compares the local sound-background list with the list the server offers,
 * and lets the user delete local entries or download server entries. start fetches the server's
 * XML through the shared URLTools session, parses it with xmlread and links the two list models to
 * each other. download starts a Downloader for the selected server entries and keeps their indices
 * and elements in fields. downloadIsCompleted later reads those fields to take the same entries
 * off the server list. isDownloading ties these together: the download button toggles between
 * starting and cancelling, and a completion only takes effect while the flag is set.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.market.ListSoundBackgroundModel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import netbeans.sirius.dialog.InterfaceSoundMarket;
import netbeans.sirius.dialog.SoundMarket;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoundMarketCtrl implements InterfaceSoundMarket {
  
  /**
   * Modes for setDownloadButton: DOWNLOAD shows the start label, CANCEL shows the stop label.
   */
  private static final int DOWNLOAD = 1;
  private static final int CANCEL = 2;
  
  private SoundMarket soundMarket;
    
  public boolean isSuccess = false;
  
  public ListSoundBackgroundModel lsbm;
  private ListSoundBackgroundModel lsbmServer;
  /**
   * True from the moment a Downloader is started until the user cancels or downloadIsCompleted
   * runs; download uses it to choose between starting and stopping.
   */
  private boolean isDownloading = false;
  
  /**
   * Kept from download so that downloadIsCompleted removes exactly the entries chosen at start,
   * even if the list selection changed in the meantime.
   */
  private int[] idxs;
  private ArrayList<Element> listNodes;
  
  private Downloader downloader = null;
  
  /**
   * Joins the non-null lines into one XML text, parses it and prints the songs found.
   */
  public static Document xmlread(String[] s) {

    // Null entries are skipped and the rest are joined with no separator, so {"<a>", null, "</a>"}
    // becomes "<a></a>".
    StringBuffer sb = new StringBuffer();
    Document doc = null;
    for (int i = 0; i < s.length; i++) {
      if (s[i] != null) {
        sb.append(s[i]);
      }
    }
    String sreaded = sb.toString();
    ByteArrayInputStream bais = null;
    try {
      // UTF-8 is a standard charset that every JVM supports, so this catch branch is not expected
      // to run.
      bais = new ByteArrayInputStream(sreaded.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
      return null;
    }

    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // the XML comes from the server, so external entities are not resolved
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbFactory.setExpandEntityReferences(false);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      doc = dBuilder.parse(bais);

      // normalize merges adjacent text nodes, so the values read below are not split across
      // several nodes.
      doc.getDocumentElement().normalize();

      System.out.println("Root element " + doc.getDocumentElement().getNodeName());
      // The rest of this block only prints to the console. The parsed document is returned either
      // way; only a parse failure leaves doc null.
      NodeList nList = doc.getElementsByTagName("song");
      System.out.println("Information of all songs");

      for (int i = 0; i < nList.getLength(); i++) {
        Node nNode = nList.item(i);
        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
          Element eElement = (Element) nNode;
          // This expects a file child in each song. If one is missing, the exception is caught
          // below and the document that was already parsed is still returned.
          Element eFile = (Element) eElement.getElementsByTagName("file").item(0);
          System.out.println("file : " + eFile.getAttribute("dir"));
          NodeList nNames = eElement.getElementsByTagName("name");
          for (int k = 0; k < nNames.getLength(); k++) {
            Element eName = (Element) nNames.item(0);
            System.out.println(
                    "name : " + eName.getAttribute("name")
                    + " lang = " + eName.getAttribute("lang"));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return doc;

  }
  
  /**
   * The two models are linked before removeDuplicit is called on the local one, so it can see the
   * server model. The dialog is made visible only after the models, listeners and centering are in
   * place.
   */
  public void start() {
    soundMarket = new SoundMarket(null, true, this);
    soundMarket.setTitle(Config.getSrb().getString("DownloadFromServer"));
    
    Document doc = null;
    // The server list comes from the singleton session, so it uses whatever server, proxy and
    // cookie earlier calls have set.
    doc = xmlread(URLTools.createSession().getSoundList());
    
    lsbm = new ListSoundBackgroundModel("bg.xml", false);
    lsbmServer = new ListSoundBackgroundModel(doc, false);
    
    lsbm.setSecondModel(lsbmServer);
    lsbmServer.setSecondModel(lsbm);

    lsbm.removeDuplicit();
    soundMarket.jListMyPC.setModel(lsbm);
    soundMarket.jListMyPC.setSelectedIndex(0);
    soundMarket.jListMyPC.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        jListFilesMouseClicked(evt);
      }
    });
    
    soundMarket.jListServer.setModel(lsbmServer);
    soundMarket.jListServer.setSelectedIndex(0);
    soundMarket.jListServer.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        jListFilesMouseClicked(evt);
      }
    });
    
    // The download info label stays hidden until download starts a transfer.
    soundMarket.jLabelDownloadInfo.setVisible(false);
    
    soundMarket.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {
        // Closing the window only hides the dialog; start would build a new one.
        closing(e);
      }
    });
    
    Tools.centerDialog(soundMarket, null);
    
    soundMarket.setVisible(true);
  }
  
  public void setVisible(boolean visible) {
    soundMarket.setVisible(visible);
  }

  protected void jListFilesMouseClicked(MouseEvent evt) {
  }
  
  protected void closing(WindowEvent e) {
    soundMarket.setVisible(false);
  }
  
  private void updateConfig() { 
  }

  public static void main(String[] args) {
  }
  
  /**
   * An empty local model returns at once. Otherwise the file names and elements of every selected
   * row are gathered before anything is removed.
   */
  public void delete(ActionEvent evt) {
    if(lsbm.getSize() == 0) {
      Log.logger.log(Level.INFO, "lsbm.getSize() == 0");
      return;
    }
    
    int[] idxs = soundMarket.jListMyPC.getSelectedIndices();
    Log.logger.log(Level.INFO, "selected index = " + idxs[0]);
    List<String> strs = new ArrayList<String>();
    List<Element> nodes = new ArrayList<Element>();
    for(int i=0;i< idxs.length;i++) {
      strs.add((String)lsbm.getFileName(idxs[i]));
      nodes.add((Element)lsbm.getElement(idxs[i]));
    }
    Log.logger.log(Level.INFO, "size left = " + lsbm.getSize() + ", size right = " + lsbmServer.getSize());
    for(int i=0;i< idxs.length;i++) {
      // Each removal receives both the element captured above and its original index.
      lsbm.remove(nodes.get(i), idxs[i]);
    }    
    Log.logger.log(Level.INFO, "size left = " + lsbm.getSize() + ", size right = " + lsbmServer.getSize());
    Log.logger.log(Level.INFO, "el(0) left = " + lsbm.getElementAt(0));
    
    // Both lists are refreshed because the models refer to each other, and the selection of each
    // is reset to the first row.
    soundMarket.jListMyPC.updateUI();
    soundMarket.jListServer.updateUI();
    soundMarket.jListMyPC.invalidate();
    soundMarket.jListServer.invalidate();
    soundMarket.jListMyPC.repaint();
    soundMarket.jListServer.repaint();
    soundMarket.jListServer.setSelectedIndex(0);
    soundMarket.jListMyPC.setSelectedIndex(0);
    soundMarket.repaint();
  }
  
  /**
   * A second click while a download runs only resets the button and the flag and asks the
   * Downloader to stop; the lists stay unchanged.
   */
  public void download(ActionEvent evt) {
    if(isDownloading) {
       setDownloadButton(DOWNLOAD);
       isDownloading = false;
       if(downloader != null) {
         downloader.setStop(true);
       }
    }
    else {
      if(lsbmServer.getSize() == 0) {
        Log.logger.log(Level.INFO, "lsbmServer.getSize() == 0");
        return;
      }

      idxs = soundMarket.jListServer.getSelectedIndices();
      Log.logger.log(Level.INFO, "selected index = " + idxs[0]);
      List<String> strs = new ArrayList<String>();
      listNodes = new ArrayList<Element>();
      int size = 0;
      for(int i=0;i< idxs.length;i++) {
        // The progress maximum is the sum of the selected entries' sizes; for sizes 300 and 700 it
        // is 1000, and setProgress values are measured against it.
        size += lsbmServer.getSize(idxs[i]);
        strs.add((String)lsbmServer.getFileName(idxs[i]));
        listNodes.add((Element)lsbmServer.getElement(idxs[i]));
      }
      Log.logger.log(Level.INFO, "Sumary of size = " + size);

      soundMarket.jLabelDownloadInfo.setVisible(true);
      soundMarket.jLabelDownloadInfo.updateUI();
      soundMarket.jProgressBar1.setMaximum(size);
          
      URLTools ut = URLTools.createSession();
      // The Downloader gets the label, a base URL ending in "fname=", the file names, the local
      // sound folder and this controller. ut and the last argument are the same singleton
      // instance.
      downloader = new Downloader(
              soundMarket.jLabelDownloadInfo, 
              ut.getUrlName() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=", 
              strs, Config.getBgSoundPath(), this, URLTools.createSession());
      downloader.start();
      isDownloading = true;
      setDownloadButton(CANCEL);
    }
  }
  
  /**
   * Any value other than DOWNLOAD or CANCEL leaves the button text as it is.
   */
  private void setDownloadButton(int what) {    
    if(what == DOWNLOAD) {
      soundMarket.jButtonDownload.setText("<< " +Config.getSrb().getString("Download"));
    }
    if(what == CANCEL) {
      soundMarket.jButtonDownload.setText(Config.getSrb().getString("Cancel"));
    }
  }
    
  public void ok(ActionEvent evt) {
    soundMarket.setVisible(false);
  }
  
  /**
   * Acts only while isDownloading is true, so a completion that arrives after a cancel leaves the
   * server list as it is. The entries removed are those stored by download.
   */
  public void downloadIsCompleted() {
    if(isDownloading) {
      isDownloading = false;      
      Log.logger.log(Level.INFO, "size left = " + lsbm.getSize() + ", size right = " + lsbmServer.getSize());
      for(int i=0;i< idxs.length;i++) {
        lsbmServer.remove(listNodes.get(i), idxs[i]);
      }    
      Log.logger.log(Level.INFO, "size left = " + lsbm.getSize() + ", size right = " + lsbmServer.getSize());
      Log.logger.log(Level.INFO, "el(0) left = " + lsbm.getElementAt(0));

      soundMarket.jListMyPC.updateUI();
      soundMarket.jListServer.updateUI();
      soundMarket.jListMyPC.invalidate();
      soundMarket.jListServer.invalidate();
      soundMarket.jListMyPC.repaint();
      soundMarket.jListServer.repaint();
      soundMarket.jListServer.setSelectedIndex(0);
      soundMarket.jListMyPC.setSelectedIndex(0);
      soundMarket.repaint();
      setDownloadButton(DOWNLOAD);
    }
  }

  public void setProgress(int length) {
    // The value is read against the maximum that download set.
    soundMarket.jProgressBar1.setValue(length);
  }

}
