/*
 * Controls a sound download dialog that shows a local list loaded from bg.xml and a server list
 * built from XML that URLTools fetches. show() parses the server XML, links both list models as
 * mirrors and opens the dialog. delete() removes selected local entries. download() either starts
 * a Downloader thread for the selected server entries or cancels a running one. restoreSelected()
 * removes the entries chosen for download from the server list and resets the button, and
 * setProgress() moves the progress bar whose maximum download() sets.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;
import com.zalvadex.output.PlaylistModel;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import netbeans.sirius.dialog.SoundMarket;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoundMarketCtrl {

    /**
     * Joins the non-null chunks into one XML string, parses its UTF-8 bytes and prints each song's
     * file dir and names to standard output. It returns null only if UTF-8 encoding fails, which
     * every JVM supports. Any parse or traversal exception is printed, and the method returns the
     * parsed document, or null if parsing itself failed.
     */
    private static Document parseSongXml(String[] songArray) {
        StringBuffer buff = new StringBuffer();
        Document attrs = null;
        int i;
        for (i = 0; i < songArray.length; i++) {
            if (songArray[i] != null) {
                buff.append(songArray[i]);
            }
        }
        String xml = buff.toString();
        ByteArrayInputStream
                ba = null;
        try {
            ba = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            // Get the factory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Server data must not pull in external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            // Document Builder
            DocumentBuilder db = dbf.newDocumentBuilder();
            attrs = db.parse(ba);
            attrs.getDocumentElement().normalize();
            System.out.println("Root element " + attrs.getDocumentElement().getNodeName());
            NodeList nodeLst = attrs.getElementsByTagName("song");
            System.out.println("Information of all songs");
            for (int s = 0; s < nodeLst.getLength(); s++) {
                Node node = nodeLst.item(s);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    NodeList fileList = element.getElementsByTagName("file");
                    // A song element with no file child makes item(0) null, so getAttribute
                    // throws. The catch prints it and the remaining songs go unprinted, yet the
                    // document is still returned.
                    Element fileElement = (Element) fileList.item(0);
                    System.out.println("file : " + fileElement.getAttribute("dir"));
                    NodeList nameList = element.getElementsByTagName("name");
                    for (int nm = 0; nm < nameList.getLength(); nm++) {
                        Element nameElement = (Element) nameList.item(nm);
                        System.out.println("name : " + nameElement.getAttribute("name") + " lang = "
                                + nameElement.getAttribute("lang"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return attrs;
    }
    private SoundMarket dialog;
    private PlaylistModel leftList, rightList;
    /**
     * True from starting a download until it is cancelled or restoreSelected runs. download() uses
     * it to toggle between start and cancel.
     */
    private boolean downloading = false;
    /**
     * Rows and elements chosen when the download started, kept so restoreSelected can remove them
     * from the server list.
     */
    private int[] selectedRows;
    private ArrayList selectedElements;

    /**
     * When the server list cannot be fetched, the status message is shown and the created dialog
     * is never made visible. Otherwise the mirrors are linked both ways before removeMirrored runs
     * on the local list. Each list gets its own mouse adapter and starts with row 0 selected.
     */
    public final void show() {
        dialog = new SoundMarket(null, true, this);
        dialog.setTitle(AppConfig.getMenuModel().lookup("DownloadFromServer"));
        String[] bl = URLTools.getInstance().getBackgroundList();
        if (bl == null) {
            JOptionPane.showMessageDialog(null, URLTools.getStatusMessage());
            return;
        }
        Document attrs;
        attrs = parseSongXml(bl);
        leftList = new PlaylistModel("bg.xml", false);
        rightList = new PlaylistModel(attrs, false);
        leftList.setMirror(rightList);
        rightList.setMirror(leftList);
        leftList.removeMirrored();
        dialog.localList.setModel(leftList);
        dialog.localList.setSelectedIndex(0);
        dialog.localList.addMouseListener(new SoundMarketClickAdapter(this));
        dialog.serverList.setModel(rightList);
        dialog.serverList.setSelectedIndex(0);
        dialog.serverList.addMouseListener(new SoundMarketClickAdapterAlt(this));
        dialog.statusLabel.setVisible(false);
        dialog.addWindowListener(new SoundMarketCloseAdapter(this));
        AppUtils.centerDialog(dialog, null);
        dialog.setVisible(true);
    }

    public final void setDialogVisible(boolean show) {
        dialog.setVisible(true);
    }

    protected final void hide() {
        dialog.setVisible(false);
    }

    public static void main(String[] args) {
    }

    /**
     * Needs at least one selected row on a non-empty list, since selected[0] is logged before the
     * loop. All elements and indices are captured first. Each removeElement then gets its element
     * with the index from before any removal. Afterwards both lists are refreshed and row 0 is
     * selected in each.
     */
    public final void delete() {
        if (leftList.getSize() == 0) {
            Log.logger.log(Level.INFO, "lsbm.getSize() == 0");
            return;
        }

        int[] selected = dialog.localList.getSelectedIndices();
        Log.logger.log(Level.INFO, "selected index = "
                + selected[0]);
        List l = new ArrayList();
        List el = new ArrayList();
        for (int s = 0; s < selected.length; s++) {
            l.add(leftList.getFileName(selected[s]));
            el.add(leftList.getElement(selected[s]));
        }
        Log.logger.log(Level.INFO, "size left = " + leftList.getSize() + ", size right = " + rightList.getSize());
        for (int s = 0; s < selected.length; s++) {
            leftList.removeElement((Element) el.get(s), selected[s]);
        }
        Log.logger.log(Level.INFO, "size left = " + leftList.getSize() + ", size right = " + rightList.getSize());
        Log.logger.log(Level.INFO, "el(0) left = " + leftList.getElementAt(0));
        dialog.localList.updateUI();
        dialog.serverList.updateUI();
        dialog.localList.invalidate();
        dialog.serverList.invalidate();
        dialog.localList.repaint();
        dialog.serverList.repaint();
        dialog.serverList.setSelectedIndex(0);
        dialog.localList.setSelectedIndex(0);
        dialog.repaint();
    }
    /**
     * Set by download(), which sends it cancel(true) when pressed again during a download.
     */
    private Downloader downloader = null;

    /**
     * Acts as a toggle. While downloading, it restores the download label, clears the flag and
     * cancels the downloader, so a later restoreSelected does nothing. Otherwise it needs a
     * selection on the non-empty server list and sums the file sizes as the progress maximum;
     * files of 300 and 700 give 1000. It then hands the names, base URL, sounds path and this
     * controller to a new Downloader thread.
     */
    public final void download() {
        if (downloading) {
            updateButtonLabel(1);
            downloading = false;
            if (downloader != null) {
                downloader.cancel(true);
            }
        } else {
            if (rightList.getSize() == 0) {
                Log.logger.log(Level.INFO, "lsbmServer.getSize() == 0");
                return;
            }
            selectedRows = dialog.serverList.getSelectedIndices();
            Log.logger.log(Level.INFO, "selected index = "
                    + selectedRows[0]);
            List l = new ArrayList();
            selectedElements = new ArrayList();
            int sum = 0;
            for (int s = 0; s < selectedRows.length; s++) {
                sum += rightList.getFileSize(selectedRows[s]);
                l.add(rightList.getFileName(selectedRows[s]));
                selectedElements.add(rightList.getElement(selectedRows[s]));
            }
            Log.logger.log(Level.INFO, "Sumary of size = " + sum);
            dialog.statusLabel.setVisible(true);
            dialog.statusLabel.updateUI();
            dialog.progressBar.setMaximum(sum);
            URLTools.getInstance();
            JLabel label = dialog.statusLabel;
            String url = URLTools.getServerUrl() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=";
            String targetPath = AppConfig.getBgSoundsPath();
            URLTools.getInstance();
            downloader = new Downloader(label, url, l, targetPath, this);
            downloader.start();
            downloading = true;
            updateButtonLabel(2);
        }
    }

    /**
     * Code 1 shows the download label with a leading arrow and code 2 the cancel label. Any other
     * code leaves the text unchanged.
     */
    private void updateButtonLabel(int button) {
        if (button == 1) {
            dialog.downloadButton.setText("<< " + AppConfig.getMenuModel().lookup("Download"));
        }
        if (button == 2) {
            dialog.downloadButton.setText(AppConfig.getMenuModel().lookup("Cancel"));
        }
    }

    public final void confirm() {
        dialog.setVisible(false);
    }

    /**
     * Runs at most once per started download, as it clears downloading first. It removes the
     * stored elements from the server list using the row indices captured at download time,
     * refreshes both lists and resets the button label.
     */
    public final void restoreSelected() {
        if (downloading) {
            downloading = false;
            Log.logger.log(Level.INFO, "size left = " + leftList.getSize() + ", size right = " + rightList.getSize());
            for (int s = 0; s < selectedRows.length; s++) {
                rightList.removeElement((Element) selectedElements.get(s), selectedRows[s]);
            }
            Log.logger.log(Level.INFO, "size left = " + leftList.getSize() + ", size right = " + rightList.getSize());
            Log.logger.log(Level.INFO, "el(0) left = " + leftList.getElementAt(0));
            dialog.localList.updateUI();
            dialog.serverList.updateUI();
            dialog.localList.invalidate();
            dialog.serverList.invalidate();
            dialog.localList.repaint();
            dialog.serverList.repaint();
            dialog.serverList.setSelectedIndex(0);
            dialog.localList.setSelectedIndex(0);
            dialog.repaint();
            updateButtonLabel(1);
        }
    }

    /**
     * The value is measured against the maximum that download() set from the summed file sizes.
     */
    public final void setProgress(int value) {
        dialog.progressBar.setValue(value);
    }
}
