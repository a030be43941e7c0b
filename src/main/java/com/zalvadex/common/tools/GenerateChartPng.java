/*
 * A Swing tool that renders 52 numbered .avs programs to 1280x800 PNG files with JFreeChart. The
 * constructor builds the frame and calls generatePng. For each program, generatePng loads the file
 * into the AVSModel's DataXY and points the chart manager at that data. It then builds a combined
 * chart, saves it as a PNG and swaps a fresh ChartPanel into the frame's panel. It implements
 * IAppControl only so it can stand in as the application control; most of those methods do nothing
 * or return null or false.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.swing.JPopupAVS;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.channel.ChannelModel;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class GenerateChartPng implements IAppControl {

	private JFrame frame;
	
	private XYChartManager cxy;

	    private AVSModel avsModel = new AVSModel();
		
		private JFreeChart chart;
		
	    private JPanel panelChartInside;

	    private JPanel jContentPane;

	    private JLabel label = new JLabel();

		
		/**
		 * Launch the application.
		 */
		public static void main(String[] args) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						// All 52 charts are generated inside this constructor, on the event
						// thread, before the frame is made visible.
						GenerateChartPng window = new GenerateChartPng();
						window.frame.setVisible(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	    @Override
	    public void fileOpen(String fname) {
	        File file = null;
	        file = new File(fname);
	        // A missing file is only logged. The model keeps whatever was loaded before, so the
	        // next chart is built from that earlier data.
	        if (!file.exists()) {
	            file = null;
	            Log.logger.log(Level.WARNING, "file not found!");
	            return;
	        }

	        avsModel.getDataXY().loadFile(file);
	    }



	    /**
	     * This method initializes jPanelChart 
	     *  
	     * @return javax.swing.JPanel  
	     */
	    private JPanel getJPanelChart() {
	        // A ChartPanel is built only while cxy.chartPanel is null; otherwise the existing one
	        // is returned. generatePng clears that field before each call, so each new chart gets
	        // its own panel. If no chart has been built, this returns null.
	        if (cxy != null && cxy.chartPanel == null) {
	            if (chart == null) {
	                Log.logger.log(Level.INFO,"chart is null");
	                return null;
	            }
	            ChartPanel panel = new ChartPanel(chart, true, true, true, true, true);
	            cxy.chartPanel = panel;
	            // The built chart manager reports edits to a MainView owner; this tool has none.
	            panel.setMouseZoomable(false);
	            panel.setName("ChartPanel");
	            panel.setPopupMenu(new JPopupAVS(cxy));
	            panel.addMouseListener(cxy);
	            panel.addMouseMotionListener(cxy);
	            // With these maximum draw sizes, JFreeChart draws the chart directly at up to 1200
	            // pixels per side before it scales a buffered image.
	            panel.setMaximumDrawHeight(1200);
	            panel.setMaximumDrawWidth(1200);
	        }
	        return cxy.chartPanel;
	    }

	    public void generatePng(final JPanel panelChart) {

          // One chart manager is created for the whole run and reused; each pass only swaps its
          // data with setData.
          cxy = new XYChartManager(panelChart,avsModel.getDataXY());
		  for(int i=1;i<=52;i++) {
			String name = "h:/workspace/JAVSEdit1.0/avsdata/avs/program"+String.format("%02d", i)+".avs";
		    Log.logger.log(Level.INFO,"name = "+name);
		    fileOpen(name);
	        cxy.setData(avsModel.getDataXY());
	        chart = cxy.createCombinedChart2();
	        
	        File file = new File("h:/Dropbox/Photos/generated/program"+String.format("%02d", i)+".png");
            try {
				// A failed write is printed, and the loop goes on to the next program.
				ChartUtilities.saveChartAsPNG(file, chart, 1280, 800);
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
	        // The previous inner panel is removed and chartPanel is cleared, so panelChart holds
	        // only the latest chart. Without this, getJPanelChart would hand back the old panel.
	        if (panelChartInside != null) {
	            panelChart.remove(panelChartInside);
	            cxy.chartPanel = null;
	        }
	        panelChartInside = new JPanel();
	        panelChartInside.setLayout(new BorderLayout(0,0));
	        panelChartInside.add(getJPanelChart(), BorderLayout.CENTER);
	        panelChart.add(panelChartInside, BorderLayout.CENTER);
	        cxy.refreshAll();

		  }

	    }

		/**
		 * Create the application.
		 */
		public GenerateChartPng() {
			initialize();
		}


		/**
		 * Initialize the contents of the frame.
		 */
		private void initialize() {
			frame = new JFrame();
			frame.setBounds(100, 100, 950, 600);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			
			JPanel panel = new JPanel();
			frame.getContentPane().add(panel, BorderLayout.CENTER);
			generatePng(panel);
		
		
		}

		
		
		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#getFrame()
		 */
		@Override
		public JFrame getFrame() {
			// These IAppControl methods do nothing here. getJLabelPosition is the exception: it
			// returns a label that is never shown, so callers get a non-null label.
			return null;
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#repaint()
		 */
		@Override
		public void repaint() {
			
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#getJLabelPosition()
		 */
		@Override
		public JLabel getJLabelPosition() {
			
			return label;
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#playData(com.zalvadex.model.channel.ChannelModel)
		 */
		@Override
		public void playData(ChannelModel channel) {
			
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#generateData()
		 */
		@Override
		public void generateData() {
			
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#generate4Victory2(com.zalvadex.model.channel.ChannelModel)
		 */
		@Override
		public boolean generate4Victory2(ChannelModel channel) {
			return false;
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#v2upload()
		 */
		@Override
		public boolean v2upload(ChannelModel channel,UploadTo upTo,boolean nonstop) {
			return false;
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#fileOpen(java.lang.String, javax.swing.JPanel, com.zalvadex.model.channel.ChannelModel)
		 */
		@Override
		public void fileOpen(String string, JPanel panelChart,
				ChannelModel channel) {
			
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#fileOpen(com.zalvadex.model.channel.ChannelModel)
		 */
		@Override
		public void fileOpen(ChannelModel channel) {
			
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#setMenu(int)
		 */
		@Override
		public void setMenu(int panelChart) {
			
		}

		/* (non-Javadoc)
		 * @see com.zalvadex.avsstudio.view.interf.IAppControl#library()
		 */
		@Override
		public boolean library(ChannelModel channel) {
			return false;
		}
}
