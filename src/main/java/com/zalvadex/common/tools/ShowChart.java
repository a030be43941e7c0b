/*
 * Shows an AVS program file as a chart in a Swing window. main creates the window on the event
 * thread; initialize calls fileOpen with a panel. fileOpen loads the file into avsModel, creates
 * or updates an XYChartManager, builds a combined chart and wraps the ChartPanel from
 * getJPanelChart in an inner panel. IAppControl is implemented so the chart manager and its popup
 * have an owner; most of its callbacks do nothing.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.swing.JPopupAVS;
import com.zalvadex.model.channel.ChannelModel;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class ShowChart implements IAppControl{

	private JFrame frame;
	private XYChartManager cxy; //graph only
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
					ShowChart window = new ShowChart();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public ShowChart() {
		initialize();
	}

	/**
	 * A missing file only logs a warning and returns, leaving previously loaded data in the model.
	 */
	public void fileOpen(String fname) {
		File file = null;
		file = new File(fname);
		if (!file.exists()) {
			file = null;
			com.zalvadex.common.tools.Log.logger.log(Level.WARNING, "file not found!");
			return;
		}
		avsModel.getDataXY().loadFile(file);
	}
	


	//only for graph, not editing
	private JPanel getJPanelChart() {
		// A ChartPanel is built only when the manager has none; fileOpen clears cxy.chartPanel so
		// a new chart gets a new panel.
		if(cxy!=null && cxy.chartPanel==null){
			if (chart == null) {
				com.zalvadex.common.tools.Log.logger.log(Level.INFO, "chart is null");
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
			// Above 1200 pixels, JFreeChart draws at this size and scales the image instead of
			// redrawing larger.
			panel.setMaximumDrawHeight(1200);
			panel.setMaximumDrawWidth(1200);
		}
		return cxy.chartPanel;
	}
	

	public void fileOpen(String fname, JPanel panelChart) {
		this.fileOpen(fname);
		// The manager is reused across opens and only given the new data.
		if(cxy==null){
			cxy = new XYChartManager(panelChart, avsModel.getDataXY());
		}else{
			cxy.setData(avsModel.getDataXY());
		}
		// The chart must exist before getJPanelChart runs, because that method returns null when
		// chart is null.
		chart = cxy.createCombinedChart2();
		// The old inner panel is removed first so repeated opens do not stack charts in
		// panelChart.
		if(panelChartInside!=null){
				panelChart.remove(panelChartInside);
				cxy.chartPanel = null;
		}
		panelChartInside = new JPanel();
		panelChartInside.setLayout(new BorderLayout(0, 0));
		panelChartInside.add(getJPanelChart(), BorderLayout.CENTER);
		panelChart.add(panelChartInside, BorderLayout.CENTER);
		cxy.refreshAll();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.setBounds(100, 100, 950, 600);
		// Closing the window ends the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel panel = new JPanel();
		
		fileOpen("h:/workspace/JAVSEdit1.0/avsdata/avs/program01.avs", panel);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
	}

	@Override
	public JFrame getFrame() {
		return null;
	}

	@Override
	public void repaint() {
	}

	@Override
	public JLabel getJLabelPosition() {
		return label;
	}

	@Override
	public void playData(ChannelModel channel) {
		
	}

	@Override
	public void generateData() {
		
	}

	@Override
	public boolean generate4Victory2(ChannelModel channel) {
		return false;
	}

	@Override
	public boolean v2upload(ChannelModel channel, UploadTo upTo,
			boolean nonstop) {
		return false;
	}

	@Override
	public void fileOpen(ChannelModel channelModel) {
		
	}

	@Override
	public void setMenu(int operation) {
		
	}

	@Override
	public boolean library(ChannelModel channel) {
		return false;
	}

	@Override
	public void fileOpen(String fName, JPanel panelChart,
			ChannelModel channelModel) {
		
	}

}
