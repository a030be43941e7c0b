/*
 * Swing window for editing programs loaded from one file and plotting the selected one as a
 * level-over-time polyline. Load builds mp and a fresh Zobraz, so it must run before a list click,
 * Save, Refresh or export, which all rely on mp and zz. A list click stores the editor text into
 * the previously open program, then shows the new one. mshow turns its DB lines into segments in
 * zz, prints a byte-level command listing for each new segment to ps, and opens chart views.
 * generateHtmlPages repeats this for every program while writing PHP pages.
 */
package com.zalvadex.sirius.app;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.app.JChartAVSEdit;
import com.zalvadex.avsstudio.model.ShowAVSSerie;
import com.zalvadex.common.logging.Log;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.logging.Level;

public class SiriusJFrame extends javax.swing.JFrame {
    private static final long serialVersionUID = 912314759514061101L;
    private final static String SERVER = "<?php echo HTTP_SERVER.'/'; ?>";

	/**
	 * List model of the loaded programs; null until Load succeeds.
	 */
	MProgs mp=null;
	/**
	 * Program currently shown; refreshText writes the editor text back into it and mshow draws it.
	 */
	MProg mpopen=null;
	private Zobraz zz;
    /**
     * Creates new form
     */
    public SiriusJFrame() {
        initComponents();
        // The file field initializer runs before this body, so file is already set; if creation
        // fails, ps stays null and mshow skips the command listing.
        try {
			file.createNewFile();
			ps=new PrintStream (file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        jPanel2 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jButtonLoad = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        jCheckLoadAndExportJpg = new javax.swing.JCheckBox();
        jTextExport = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jPanel1.setLayout(new java.awt.GridLayout(1, 0));

        jList1.setModel(new javax.swing.AbstractListModel() {
			private static final long serialVersionUID = -2157370595902042933L;
			String[] strings = { "", "", "", "ghjghj", "ghjghj" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        jList1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jList1MouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jList1);

        jPanel1.add(jScrollPane1);

        jTextPane1.setText("adfgsdfgsdfgdfgsdfgsdfgsdfg");
        jTextPane1.setPreferredSize(new java.awt.Dimension(300, 300));
        jTextPane1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextPane1KeyTyped(evt);
            }
        });
        jScrollPane2.setViewportView(jTextPane1);

        jPanel1.add(jScrollPane2);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel2.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                jPanel2MouseMoved(evt);
            }
        });
 
        jButton1.setText("Save");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel4.add(jButton1);

        jButton2.setText("Refresh");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel4.add(jButton2);

        jPanel3.setLayout(new java.awt.BorderLayout());

        jLabel2.setText("jLabel2");
        jPanel3.add(jLabel2, java.awt.BorderLayout.NORTH);

        jLabel1.setText("jLabel1");
        jPanel3.add(jLabel1, java.awt.BorderLayout.CENTER);

        jPanel4.add(jPanel3);

        jTextField1.setText("E:\\SIRIUS\\SPECPROG.INC");
        jPanel4.add(jTextField1);

        jButtonLoad.setText("Load");
        jButtonLoad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLoad(evt);
            }
        });

        jPanel4.add(jButtonLoad);
        jPanel4.add(jCheckLoadAndExportJpg);
        jTextExport.setText("<-Automaticky export do jpg"); 
        jPanel4.add(jTextExport);

        jPanel2.add(jPanel4, java.awt.BorderLayout.CENTER);

        jPanel5.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        jPanel2.add(jPanel5, java.awt.BorderLayout.NORTH);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Asks for a program file, puts its path in the text field and builds the program list from
     * it; a cancelled dialog changes nothing.
     */
    private void jButtonLoad(java.awt.event.ActionEvent evt) {
    	FileDialog  fd = new FileDialog(this, "KickJava.com", FileDialog.LOAD);
    	fd.setVisible(true);
    	String filename = fd.getDirectory() + fd.getFile();
    	// dialog was cancelled
    	if (fd.getFile() == null)    { 
    	return; 
    	}
    	jTextField1.setText(filename);
        mp=new MProgs(jTextField1.getText());
        // Each Load adds another plot component to jPanel5 and points zz at the new one.
        zz=new Zobraz();
        zz.setPreferredSize(new Dimension(900,150));
        jPanel5.add(zz);
        zz.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                jZzMouseMoved(evt);
            }
        });

        
        jList1.setModel(mp);
        pack();
        // With the checkbox ticked, every program is drawn and its pages written right after
        // loading.
        if (jCheckLoadAndExportJpg.isSelected()) {
        	generateHtmlPages(); 
        }
	}
    /**
     * Writes contents with the platform default charset to a path relative to the working
     * directory, replacing any existing file; I/O errors are printed and not passed on.
     */
    static void saveString(final String fileName, String contents) {
		File fPage = new File(fileName);

		try {
			FileOutputStream fos = new FileOutputStream(fPage);

			try {
				fos.write(contents.getBytes());
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

    /**
     * For each program writes a detail page named after it and adds a linked thumbnail cell to an
     * overview page, then draws it with mshow, which also advances the chart name counter.
     */
    public void generateHtmlPages() {

		Log.logger.log(Level.INFO,"mp.progs.size(): "+ mp.progs.size());

		Iterator<MProg> itm1 = mp.progs.iterator();
		// i counts programs handled, iq counts overview pages; with nine programs q1 and q2 get
		// four cells and q3 gets one.
		int i = 0;
		int iq = 0;
		String qPage = "";
		while (itm1.hasNext()) {
			mpopen = itm1.next();
			// Every four programs start a new overview table, and iq numbers the q files from 1. A
			// final group of fewer than four is saved as well.
			if (i % 4 == 0) {
				// create q page
				qPage = "<table align=\"center\"><tr>";
				iq++;
			}

			i++;

			// Each cell links both the thumbnail and the display name to the program's page, shows
			// its time in brackets and is followed by an empty spacer cell.
			qPage = qPage + "<td align=\"center\"><a href=\""+SERVER+"index.php"
					+ "?main_page=page_3&program=" + mpopen.name + ".php\">"
					+ "<img src=\"" + SERVER
					+ "images/programy/" + "Thumb_" + mpopen.name
					+ ".JPG\" alt=\"" + mpopen.name2 + "\" " + "title=\""
					+ mpopen.name2 + "\" " + "border=\"0\"" + ">" + "</a>"
					+ "<br>" + "<a href=\"" + SERVER +"index.php"
					+ "?main_page=page_3&program=" + mpopen.name + ".php\">"
					+ mpopen.name2 + "</a><br>" + "(" + mpopen.time + ")"
					+ "</td>" + "<td>" + "&nbsp;" + "</td>";

			if ((i % 4 == 0 && i > 0) || !itm1.hasNext()) {
				qPage = qPage + "</tr>" + "</table>";
				saveString("q" + iq + ".php", qPage);
			}
			// The full-size image links to main_page=page_3 without a program parameter.
			String pageDetail = "<h2>" + mpopen.name2 + "</h2><br>" + "(" + mpopen.time + ")"
					+ "<div align=\"center\">" + "<a href=\""+SERVER+"index.php?"
					+ "main_page=page_3" + "\"><img src=\""+SERVER+"images/programy/"
					+ mpopen.name + ".jpg\" " + "alt=\"" + mpopen.name2+"\" " + "title=\"" + mpopen.name2
					+ "\" " + "border=\"0\"" + "></a></div>";

			saveString(mpopen.name + ".php", pageDetail);
			mshow();
			
		}
	}
    /**
     * Maps the pointer height above the baseline (y = 120) to a frequency in four linear pieces: 0
     * to 40 px gives 1 to 5 Hz, 40 to 65 gives 5 to 10, 65 to 105 gives 10 to 30, then 1 Hz per
     * pixel. Example: y = 50 gives fr2 = 70 and fr = 10 + 0.5*5 = 12.5 Hz.
     */
    private void jZzMouseMoved(java.awt.event.MouseEvent evt) {
		int fr2=120-evt.getPoint().y;
		double fr=0;
		if (fr2<=40) {
			fr=1+0.1*(fr2-0);
		} else if (fr2<=65) {
			fr=5+0.2*(fr2-40);
		} else if (fr2<=105) {
			fr=10+0.5*(fr2-65);					
		} else {
			fr=30+1*(fr2-105);
		}
		// Each pixel is 5 seconds; the time is shown in seconds, as the label says.
		jLabel2.setText("t = "+evt.getPoint().x*5+" [sec] fr = "+fr+" Hz");
	}
	private void jPanel2MouseMoved(java.awt.event.MouseEvent evt) {
	}
    private void jTextPane1KeyTyped(java.awt.event.KeyEvent evt) {
    }
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        refreshText();
        mshow();
    }
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        refreshText();
        mp.save(jTextField1.getText());

    }
    
	final ShowAVSSerie chartAVS=new ShowAVSSerie("Line Chart Demo");


	/**
	 * Replaces the open program's lines with the editor text, one entry per line, and lets the
	 * program rebuild its contents; does nothing when no program is open.
	 */
	void refreshText() {
        if (mpopen!=null) {
            BufferedReader in = new BufferedReader(new StringReader(jTextPane1.getText()));
            mpopen.lines.clear();
            try {
				// A StringReader stays ready until closed, so the null from readLine is what ends
				// the loop.
				while (in.ready()) {
					String str;
					str=in.readLine();
					if (str==null) break;
					Log.logger.log(Level.INFO,str);
					mpopen.lines.add(str);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            mpopen.setContents();
        }
	}
	
	/**
	 * Keeps only the digits 0-9, so " 20," becomes "20"; signs, spaces and commas are dropped, and
	 * a part with no digits makes the later Integer.decode throw.
	 */
	String recode(String in){
		String out="";
		for (int i=0;i<in.length() ;i++ ) {
			if ((in.charAt(i)>='0') && in.charAt(i)<='9') {
				out=out+in.charAt(i);
			} else continue;
		}
		return out;
	}
    
    final int PROG_CONST=0;

	File file=new File(Config.getHomePath()+"pokus.txt");
    PrintStream ps = null;

    /**
     * Turns each DB line of the open program into segments in zz, where x counts time in 5-second
     * steps and y is the level, then repaints and opens chart views named from kkkk.
     */
    void mshow() {
        int i,x;
        Iterator<String> it = mpopen.lines.iterator();
        String line="";
        i=0;
        x=0;
        // i is the segment count, x the running time, i19 the first segment of the current repeat
        // block and lastI the count already written to ps.
        int i19=-20;
        Integer n2=null,n1=null,n0=null; 
        int lastI = 0;
        while (it.hasNext()) {
        	line=it.next();
        	int id,id2;
        	// only lines with a DB that is not commented out by ';'
        	if (((line.indexOf(";")>=line.indexOf("DB")) || line.indexOf(";")==-1) &&
        			(line.indexOf("DB")!=-1))
        	{
                id=line.indexOf("DB");
                // Skips "DB" and one separator, so in "DB 1,20,30" n0 = 1 comes from "1,", n1 = 20
                // from ",20," and n2 = 30 from ",30".
                id+=3;
                
                id2=line.indexOf(",");
                // Without a comma the part runs to the line end; substring(id, id2+1) includes the
                // comma, which recode strips.
                if (id2==-1) id2=line.length()-1;
                
                try {
					n0=Integer.decode(recode(line.substring(id,id2+1)));
					id=line.indexOf(",");
	                if (id!=-1) {
	                    id2=line.indexOf(",",id+1);
		                if (id2==-1) id2=line.length()-1;
	                	n1=Integer.decode(recode(line.substring(id,id2+1)));
	                	id=line.indexOf(",",id+1);
					    if (id!=-1) {
	                        id2=line.indexOf(",",id+1);
			                if (id2==-1) id2=line.length()-1;
		                	n2=Integer.decode(recode(line.substring(id,id2+1)));
	                	}
	                		
	                }
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
                    
            } else {
            	continue;
            }
            
			// Every parsed value line lands here, so n0 must hold a known code; n1 and n2 keep
			// their values from earlier lines when a line has fewer than three numbers. A failed
			// decode prints a trace and the line is skipped.
			switch (n0) {
			case 0:
			case 6:
			case 7: // constant
				// Flat segment at level n1 lasting n2 steps.
				zz.x0[i]=x;
				zz.y0[i]=n1;
				x+=n2;
				zz.x1[i]=x;
				zz.y1[i]=n1;
				i++;
				break;
			case 1: // decrease
				// Ramps start at the previous segment's end level, so an earlier segment must
				// exist, and move by (n2*5-1)/n1 in integer math: n2 = 20, n1 = 10 gives 99/10 = 9
				// over 20 steps.
				zz.x0[i]=x;
				x+=n2;
				zz.x1[i]=x;
				zz.y0[i]=zz.y1[i-1];
				zz.y1[i]=zz.y0[i]-(n2*5-1)/n1;
				i++;
				break;
			case 2: // increase
				zz.x0[i]=x;
				x+=n2;
				zz.x1[i]=x;
				zz.y0[i]=zz.y1[i-1];
				zz.y1[i]=zz.y0[i]+(n2*5-1)/n1;
				i++;
				break;
			case 12: // increase 0.1s
				// Same ramp, but the duration is n2/10 steps with integer division, so n2 = 25
				// lasts 2 steps.
				zz.x0[i]=x;
				x+=n2/10;
				zz.x1[i]=x;
				zz.y0[i]=zz.y1[i-1];
				zz.y1[i]=zz.y0[i]+(n2*5-1)/n1;
				i++;
				break;
			case 11: // decrease 0.1s
				zz.x0[i]=x;
				x+=n2/10;
				zz.x1[i]=x;
				zz.y0[i]=zz.y1[i-1];
				zz.y1[i]=zz.y0[i]-(n2*5-1)/n1;
				i++;
				break;
			case 19: // repeat 
				// Marks where the repeat block starts; no segment is added.
				i19=i;
				break;
			case 20: // end
				// dx spans the block from its first start to its last end; the block is copied
				// n1-1 more times, each shifted by k*dx. Example: block from x = 10 to 30 and n1 =
				// 3 gives copies at +20 and +40, and x moves on by 40.
				int dx=zz.x1[i-1]-zz.x0[i19];
				int imax=i;
				for (int k=1;k<n1;k++) for (int l=i19;l<imax;l++) {
					zz.x0[i]=zz.x0[l]+k*dx;
					zz.x1[i]=zz.x1[l]+k*dx;
					zz.y0[i]=zz.y0[l];
					zz.y1[i]=zz.y1[l];
					i++;
				}	
				x+=(n1-1)*dx;
				break;
			}		

			if (lastI!=i) { // zvetseni zaznamu do i o posledni radek programu
				lastI=i;
				if ((ps!=null) && (zz.x1[i-1]>zz.x0[i-1])) {
					
					ps.println(" PRG_SETFR,");
					// computeFr of the start level, times ten, is written as high and low bytes:
					// 500 gives 1 and 244.
					double fr=ShowAVSSerie.computeFr(zz.y0[i-1])*10;
					ps.println (" "+(int)fr/256+",");
					ps.println (" "+(int)fr%256+",");
					
					// Segment length in seconds, five per step.
					int t=(zz.x1[i-1]-zz.x0[i-1])*5;
					if (zz.y1[i-1]-zz.y0[i-1]!=0){
						double df=Math.abs(ShowAVSSerie.computeFr(zz.y1[i-1])-ShowAVSSerie.computeFr(zz.y0[i-1]));
						// kf is ten times the seconds per unit of computeFr change: 60 s over a
						// change of 12 gives 50; it follows a plus or minus command chosen by
						// direction.
						int kf=(int) (10*t/df);
						if (kf>65536) System.out.println("error out of range (kf > 65536)");
						if (zz.y1[i-1] > zz.y0[i-1])
							ps.println(" PRG_SETPLUSKF,");
						else
							ps.println(" PRG_SETMINUSKF,");
						ps.println (" "+kf/256+",");
						ps.println (" "+kf%256+", // zmena "+df+"Hz"+" za "+t+" sec");
					}
					
					// Waits under 256 seconds take one byte, longer ones two: 300 s is written as
					// 1 and 44.
					if (t<256) {
						ps.println (" PRG_WAIT8,");
						ps.println (" "+t+",");
					} else {
						ps.println (" PRG_WAIT16,");
						ps.println (" "+t/256+",");
						ps.println (" "+t%256+",");
					}
				}
			}

        }
        // Only the first max segments are drawn; the arrays hold 200.
        zz.max=i;
        zz.repaint();
        
      String fname="";
      // Every four calls share a prefix and idx runs 1 to 4: kkkk = 5 gives LE2, and from kkkk =
      // 16 the prefixes are P1, P2 and so on, so kkkk = 17 gives P12.
      int p=kkkk/4;
      int idx=(kkkk%4)+1;
      switch (p) {
      case 0: fname="En";break;
      case 1: fname="LE";break;
      case 2: fname="rE";break;
      case 3: fname="SL";break;
      default: 
    	  fname="P"+(p-3);
      }
      fname=fname+idx;
      kkkk++;
    
      
		// The shared chart gets the segments under this name, and a new edit window on zz opens on
		// every call.
		chartAVS.showAVS(zz,fname,"","");
		JChartAVSEdit jave=new JChartAVSEdit(zz);
		jave.setVisible(true);
    }

    /**
     * Counts mshow calls to name charts; it is never reset, so a new Load continues the sequence.
     */
    int kkkk=0;
    
    // Variables declaration - do not modify
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButtonLoad;
    private javax.swing.JCheckBox jCheckLoadAndExportJpg;
    private javax.swing.JLabel jTextExport;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JList jList1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTextPane jTextPane1;
    // End of variables declaration
    private void jList1MouseClicked(java.awt.event.MouseEvent evt) {
        // Stores edits into the previously open program before switching, so they are kept.
        refreshText();
        mpopen=mp.progs.get(jList1.getSelectedIndex());
        jTextPane1.setText(mpopen.contents);
        // The chosen program's text also goes to ps as a C-style comment ahead of its command
        // listing.
        ps.println("\n/* "+mpopen.contents+" */");
        mshow();        
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new SiriusJFrame().setVisible(true);
            }
        });
    }
}
