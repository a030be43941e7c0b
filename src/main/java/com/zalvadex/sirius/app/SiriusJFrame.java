/*
 * Main window of the program editor. It lists the entries of a loaded program file, edits the
 * chosen entry's lines, and draws them as a chart of segments. It also writes commands derived
 * from each new segment to an output file and can export PHP pages for all entries. The listener
 * classes work through its package-private fields: loading sets programModel and chart, a list
 * click sets currentEntry, and every redraw runs applyTextEdits and then drawChart.
 */
package com.zalvadex.sirius.app;

import com.zalvadex.avsstudio.app.JChartAVSEdit;
import com.zalvadex.avsstudio.model.ShowAVSSerie;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;

public class SiriusJFrame extends javax.swing.JFrame {

    /**
     * Null until a file is loaded; each load replaces it with a new model.
     */
    ProgramFileModel programModel = null;
    /**
     * The entry the editor shows; applyTextEdits writes into it and drawChart reads its lines.
     */
    ProgramEntry currentEntry = null;
    /**
     * Created anew by each load; drawChart fills its segment arrays and count.
     */
    ChartComponent chart;
    /**
     * Receives every drawn chart together with its page token.
     */
    private ShowAVSSerie serie = null; 
    private File outputFile = null;
    /**
     * Stays null if the file cannot be opened, and drawChart then writes no commands.
     */
    PrintStream output = null;
    /**
     * Counts drawChart calls for the window's whole life and picks each chart's token. Loading a
     * file does not reset it, so tokens continue across files.
     */
    private int pageCounter = 0;
    /** Creates the main window and opens the output file. */
    public SiriusJFrame(){
        serie = new ShowAVSSerie("Line Chart Demo");
        outputFile = new File("pokus.txt");
        output = null;
        initComponents();
        try {
            // createNewFile leaves an existing file in place, but the FileOutputStream below
            // truncates it, so each run starts with an empty output file.
            outputFile.createNewFile();
            // Flushed on every println, so the output is in the file even when the window is
            // closed by System.exit.
            output = new PrintStream(new FileOutputStream(outputFile), true);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list and editor sit side by side in the center. Below them, the chart holder sits above
     * the button row. The list shows StaticListModel rows until a file is loaded.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        listScrollPane = new JScrollPane();
        programList = new JList();
        textScrollPane = new JScrollPane();
        textPane = new JTextPane();
        bottomPanel = new JPanel();
        controlPanel = new JPanel();
        saveButton = new JButton();
        refreshButton = new JButton();
        labelPanel = new JPanel();
        infoLabel = new JLabel();
        statusLabel = new JLabel();
        pathField = new JTextField();
        loadButton = new JButton();
        chartHolder = new JPanel();
        autoExportBox = new JCheckBox();
        autoExportLabel = new JLabel();

        setDefaultCloseOperation(EXIT_ON_CLOSE);

        // One row with as many columns as needed, so the list and editor share the width equally.
        mainPanel.setLayout(new GridLayout(1, 0));

        programList.setModel(new StaticListModel(this));
        programList.addMouseListener(new ListClickAdapter(this));
        listScrollPane.setViewportView(programList);

        mainPanel.add(listScrollPane);

        textPane.setText("adfgsdfgsdfgdfgsdfgsdfgsdfg");
        textPane.setPreferredSize(new Dimension(300, 300));
        textPane.addKeyListener(new EditorKeyAdapter(this));
        textScrollPane.setViewportView(textPane);

        mainPanel.add(textScrollPane);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.addMouseMotionListener(new PanelMouseMotionAdapter(this));

        saveButton.setText("Save");
        saveButton.addActionListener(new SaveButtonListener(this));
        controlPanel.add(saveButton);

        refreshButton.setText("Refresh");
        refreshButton.addActionListener(new RefreshButtonListener(this));
        controlPanel.add(refreshButton);

        labelPanel.setLayout(new BorderLayout());

        infoLabel.setText("jLabel2");
        labelPanel.add(infoLabel, BorderLayout.NORTH);

        statusLabel.setText("jLabel1");
        labelPanel.add(statusLabel, BorderLayout.CENTER);

        controlPanel.add(labelPanel);

        pathField.setText("E:\\SIRIUS\\SPECPROG.INC");
        controlPanel.add(pathField);

        loadButton.setText("Load");
        loadButton.addActionListener(new LoadButtonListener(this));
        controlPanel.add(loadButton);
        controlPanel.add(autoExportBox);

        autoExportLabel.setText("<-Automaticky export do jpg");
        controlPanel.add(autoExportLabel);

        bottomPanel.add(controlPanel, BorderLayout.CENTER);

        chartHolder.setBorder(new LineBorder(new Color(0, 0, 0)));
        // The holder stays empty until LoadButtonListener puts a chart into it.
        bottomPanel.add(chartHolder, BorderLayout.NORTH);

        getContentPane().add(bottomPanel, BorderLayout.SOUTH);

        // pack sizes the window from preferred sizes; loading packs again once the 900 by 150
        // chart is added.
        pack();
    }

    /**
     * Writes the text in the platform default charset, replacing any existing file. Callers pass
     * bare names, so files land in the working directory. Errors are printed, not thrown.
     */
    private static void writeFile(String fileName, String text){
        File file = new File(fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(text.getBytes());
                fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * For each entry, this writes a page named after its label and adds a cell to an index table
     * of four cells per row, saved as q1.php, q2.php and so on. It also draws the entry's chart,
     * so each entry appends commands to the output and opens an edit window. currentEntry is left
     * at the last entry.
     */
    final void exportPages(){
        Log.logger.log(Level.INFO, "mp.progs.size(): " + programModel.entries.size());
        Iterator iterator = programModel.entries.iterator();
        // i counts entries handled so far; j numbers the index file being built.
        int i = 0,j=0;
        String html = "";
        while (iterator.hasNext()) {
            currentEntry = (ProgramEntry) iterator.next();
            // Entries 1, 5, 9 and so on start a fresh table string and the next file number, so
            // entries 1 to 4 go to q1 and 5 to 8 to q2.
            if(i%4 == 0){
                html = "<table align=\"center\"><tr>";j++;
            }
            i++;
            
            // The PHP echo tags are written verbatim into the file as part of the link and image
            // paths.
            html += "<td align=\"center\">"+
            "<a href=\"<?php echo HTTP_SERVER.'/'; ?>index.php?main_page=page_3&program="+
            currentEntry.code+".php\">"+
            "<img src=\"<?php echo HTTP_SERVER.'/'; ?>images/programy/Thumb_"+
            currentEntry.code+".JPG\" alt=\""+
            currentEntry.title+
            "\" title=\""+
            currentEntry.title+
            "\" border=\"0\">"+
            "</a>"+
            "<br>"+
            "<a href=\"<?php echo HTTP_SERVER.'/'; ?>index.php?main_page=page_3&program="+
            currentEntry.code+".php\">"+
            currentEntry.title+"</a><br>"+
            "("+currentEntry.info+")"+
            "</td><td>&nbsp;</td>";
                
            // A complete row of four is written here; a trailing group of 1 to 3 entries is
            // written after the loop. Example: 6 entries write q1.php and q2.php.
            if(i%4 == 0 && i>0)
            {
                html +=  "</tr></table>";
                SiriusJFrame.writeFile("q"+j+".php", html);
            }
            // The entry's own page shows its title and info, plus the image named by its label
            // without the Thumb_ prefix, which links back to page_3.
            String page = "<h2>" + currentEntry.title + "</h2><br>"+
            "("+currentEntry.info+")"+
            "<div align=\"center\">"+
            "<a href=\"<?php echo HTTP_SERVER.'/'; ?>index.php?main_page=page_3\">" +
            "<img src=\"<?php echo HTTP_SERVER.'/'; ?>images/programy/"+
            currentEntry.code+".jpg\" alt=\""+
            currentEntry.title+
            "\" title=\""+
            currentEntry.title+
            "\" border=\"0\">"+
            "</a>"+
            "</div>";
            // Named by label, so label A1 gives A1.php, and entries with the same label overwrite
            // each other's page.
            SiriusJFrame.writeFile(currentEntry.code + ".php", page);

            drawChart();
        }
        // When the count is a multiple of four, zero included, nothing is left to write, and no
        // entries means no index file.
        if (i%4 != 0)
        {
            html +=  "</tr></table>";
            SiriusJFrame.writeFile("q"+j+".php", html);
        }
    }
    
    /**
     * Replaces the current entry's lines with the editor's lines and rebuilds its text, doing
     * nothing when no entry is current. Callers run it before switching entries, saving or
     * redrawing so the edits are not lost.
     */
    final void applyTextEdits(){
        if (currentEntry != null) {
            BufferedReader br = new BufferedReader(new StringReader(textPane.getText()));
            currentEntry.lines.clear();
            try {
                String line;
                // A StringReader stays ready until closed, so the loop ends on readLine's null.
                // readLine returns no empty line for a final newline, so "a\nb\n" gives two lines.
                while (br.ready() && (line = br.readLine()) != null) {
                    Log.logger.log(Level.INFO, line);
                    currentEntry.lines.add(line);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Keeps text in step with lines, since ListClickAdapter shows text when the entry is
            // chosen again.
            currentEntry.rebuildText();
        }
    }
    private JButton saveButton;
    private JButton refreshButton;
    private JButton loadButton;
    JCheckBox autoExportBox;
    private JLabel autoExportLabel;
    private JLabel statusLabel;
    JLabel infoLabel;
    JList programList;
    private JPanel mainPanel;
    private JPanel bottomPanel;
    private JPanel labelPanel;
    private JPanel controlPanel;
    JPanel chartHolder;
    private JScrollPane listScrollPane;
    private JScrollPane textScrollPane;
    JTextField pathField;
    JTextPane textPane;
    
    /**
     * Keeps only the characters 0 to 9, so " 11," gives "11" and ",-3" gives "3". Signs, letters
     * and spaces are dropped, and a field with no digits gives an empty string that Integer.decode
     * rejects.
     */
    private static String digitsOnly(String s){
        String output = "";
        
        for (int i = 0; i < s.length(); i++){
            if (s.charAt(i)>='0' && s.charAt(i)<='9'){
                output+=s.charAt(i);
            }
        }
        
        return output;
    }
    
    /**
     * Turns each data line of the current entry into chart segments laid end to end along x, with
     * org as the running position. For each line that adds segments, it prints commands for the
     * last new segment to the output. It then hands the chart and a token to serie and opens a new
     * edit window on it. A data line has DB before any ';' and up to three comma-separated
     * numbers, read as opcode, opcode2 and opcode3.
     */
    final void drawChart(){
        // ipos is the next free segment slot and becomes chart.count at the end.
        int ipos = 0;
        int org = 0;
        // dx marks the first segment of a repeated block and is set by opcode 19.
        int dx=-20;
        // opcode2 and opcode3 live outside the loop, so a line with fewer fields reuses the
        // previous line's values.
        Integer opcode=null;
        Integer opcode2=null;
        Integer opcode3=null;
        // last holds the segment count after the previous line, so commands are written only for
        // lines that added segments.
        int last=0;
        
        for (Iterator i=currentEntry.lines.iterator();i.hasNext();){
            String s=(String)i.next();
            int min=s.indexOf(";");
            int db=s.indexOf("DB");
            // skip lines without DB and lines where DB is commented out
            if ((min<db && min!=-1) || db==-1) continue;                    
            int ix=s.indexOf("DB");
            // Numbers start three characters after DB, just past "DB " in " DB 11,20,300".
            ix+=3;
            int comma=s.indexOf(",");
            // With no comma, the field runs to the end of the line, since substring's end is comma
            // + 1.
            if (comma==-1) comma=s.length()-1;
            // Trace for " DB 11,20,300": "11," gives 11, ",20," gives 20, and ",300" gives 300.
            try {
                // A parse failure is printed and the line is skipped.
                opcode = Integer.decode(digitsOnly(s.substring(ix, comma + 1)));
                ix=s.indexOf(",");
                if (ix!=-1){
                    comma=s.indexOf(",",ix+1);
                    if (comma==-1) comma=s.length()-1;
                    opcode2 = Integer.decode(digitsOnly(s.substring(ix,comma+1))) ;
                    ix=s.indexOf(",",ix+1);
                    if (ix!=-1){
                        comma=s.indexOf(",",ix+1);
                        if (comma==-1) comma=s.length()-1;
                        opcode3 = Integer.decode(digitsOnly(s.substring(ix,comma+1))) ;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }
            // opcode is set here, since lines that fail to parse are skipped.
            switch (opcode) {
                // Falling segment: x advances by opcode3/10 and y drops by (opcode3*5-1)/opcode2
                // in integer division. Example: opcode2 20 and opcode3 300 give 30 wide and
                // (1500-1)/20 = 74 down.
                case 11:
                    chart.startX[ipos]=org;
                    org+=opcode3/10;
                    chart.endX[ipos]=org;
                    // Ramps continue from the previous segment's end height; a ramp as the first
                    // segment starts at 0.
                    chart.startY[ipos]=ipos>0 ? chart.endY[ipos-1] : 0;
                    int off= (opcode3*(5)-1)/opcode2.intValue();
                    chart.endY[ipos]=chart.startY[ipos]-off;
                    ipos++;
                break;
                // Rising counterpart of opcode 11, with the same width and step.
                case 12:
                    chart.startX[ipos]=org;
                    org+=opcode3/10;
                    chart.endX[ipos]=org;
                    chart.startY[ipos]=ipos>0 ? chart.endY[ipos-1] : 0;
                    off= (opcode3*(5)-1)/opcode2.intValue();
                    chart.endY[ipos]=chart.startY[ipos]+off;
                    ipos++;
                break;
                // Same rise as opcode 12, but x advances by the whole opcode3 rather than
                // opcode3/10.
                case 2:
                    chart.startX[ipos]=org;
                    org+=opcode3;
                    chart.endX[ipos]=org;
                    chart.startY[ipos]=ipos>0 ? chart.endY[ipos-1] : 0;
                    off= (opcode3*(5)-1)/opcode2.intValue();
                    chart.endY[ipos]=chart.startY[ipos]+off;
                    ipos++;
                break;
                // Same drop as opcode 11, but x advances by the whole opcode3.
                case 1:
                    chart.startX[ipos]=org;
                    org+=opcode3;
                    chart.endX[ipos]=org;
                    chart.startY[ipos]=ipos>0 ? chart.endY[ipos-1] : 0;
                    off= (opcode3*(5)-1)/opcode2.intValue();
                    chart.endY[ipos]=chart.startY[ipos]-off;
                    ipos++;
                break;
                // Flat segment at height opcode2 and opcode3 wide; unlike the ramps, it does not
                // continue from the previous end height.
                case 0:
                case 7:
                case 6:
                    chart.startX[ipos]=org;
                    org+=opcode3;
                    chart.endX[ipos]=org;
                    chart.startY[ipos]=opcode2;
                    chart.endY[ipos]=opcode2;
                    ipos++;
                break;
                case 19:
                    // start of a repeated block
                    dx=ipos;
                    break;
                case 20:
                    // repeat the segments since the block start
                    int w=chart.endX[ipos-1]-chart.startX[dx];
                    // end is fixed before copying, so the appended copies are not copied again.
                    int end=ipos;
                    for (int c=1;c<opcode2.intValue();c++){
                        for (int x=dx;x<end;x++){
                            chart.startX[ipos]=chart.startX[x]+c*w;
                            chart.endX[ipos]=chart.endX[x]+c*w;
                            chart.startY[ipos]=chart.startY[x];
                            chart.endY[ipos]=chart.endY[x];
                            ipos++;
                        }
                    }
                    org+=w*(opcode2.intValue()-1);
                    break;
                // Any other opcode adds no segment.
                default:
                break;
            }
            // Only the last segment added is described, so a repeat writes commands for its final
            // copy alone.
            if (last!=ipos) {
                last=ipos;
                if (output!=null){
                    // Zero-width segments write no commands.
                    if (chart.endX[ipos-1]>chart.startX[ipos-1]) {
                        output.println(" PRG_SETFR,");
                        // The start level's frequency, times 10 and truncated, is written as two
                        // bytes, high then low. For example, 123.4 gives 1234, written as 4 and
                        // 210.
                        double f=ShowAVSSerie.frequencyOf(chart.startY[ipos-1]);
                        f=f*10;
                        output.println(" "+((int)f)/256+",");
                        output.println(" "+((int)f)%256+",");
                        // delta is the segment width times 5, so a segment 30 wide gives 150.
                        int delta=5*(chart.endX[ipos-1])-5*(chart.startX[ipos-1]);
                        if ((chart.endY[ipos-1]-chart.startY[ipos-1])!=0) {
                            double f1=ShowAVSSerie.frequencyOf(chart.endY[ipos-1]);
                            double f2=ShowAVSSerie.frequencyOf(chart.startY[ipos-1]);
                            double df=Math.abs(f1-f2);                                
                            // kf is delta*10 over the size of the frequency change, truncated. The
                            // direction goes into the command name, not into kf.
                            int kf=(int)((delta*10)/df);
                            if (kf>65536) System.out.println("error out of range (kf > 65536)");
                            if (chart.endY[ipos-1]>chart.startY[ipos-1])
                                output.println(" PRG_SETPLUSKF,");
                            else 
                                output.println(" PRG_SETMINUSKF,");
                            output.println(" "+kf/256+",");
                            output.println(" "+kf%256+", // zmena "+df+"Hz za "+delta+" sec");
                        }
                        // A wait under 256 fits one byte. A longer one is written as two bytes,
                        // high then low, so 300 gives 1 and 44.
                        if (delta<256){
                            output.println(" PRG_WAIT8,");
                            output.println(" "+
                            delta+",");
                        } else {
                            output.println(" PRG_WAIT16,");
                            output.println(" "+
                            (delta)/256+",");
                            output.println(" "+
                            (delta)%256+",");
                            
                        }
                    }
                }
            }
        }
        // count tells paint how many slots are valid; slots past it keep values from earlier
        // draws.
        chart.count = ipos;
        chart.repaint();
        // Four numbered slots per group: counter 5 gives group 1 and slot 2, so token LE2. Groups
        // past 3 become P1, P2 and so on.
        int t= pageCounter/4;
        int i =pageCounter%4+1;
        String button="";
        switch (t){
            case 0: button ="En"; break;
            case 1: button ="LE"; break;
            case 2: button ="rE"; break;
            case 3: button ="SL"; break;
            default: button ="P"+(t-3);
        }
        pageCounter++;
        String token=button+""+i;
        // Each call passes the same chart object and opens one more edit window on it.
        serie.buildChart(chart,token,"","");
        JChartAVSEdit avsEdit = new JChartAVSEdit(chart);
            avsEdit.setVisible(true);
    }

    public static void main(String args[]){
        // The window is built on the Swing event thread through MainLauncher.
        java.awt.EventQueue.invokeLater(new MainLauncher());
    }
}
