/*
 * Shows market items as a wrapping grid of icon tiles, each with two text lines, and adds
 * rubber-band selection to JList. start installs the model, a fixed 124x72 cell layout and a
 * renderer that fills one shared panel per cell from NodeListElement data. One
 * RubberBandingListener handles press, drag and release. Dragging while drag is off draws a
 * translucent rectangle and selects every cell it touches, and a release that leaves a selection
 * turns Swing drag on, so the next drag starts a transfer instead of a new band. A press outside
 * any cell clears the selection and calls clickOut on the IMarketControl handler; a press on a
 * cell reports that item to it.
 */
package com.zalvadex.market2;

import com.zalvadex.common.tools.Log;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;

class ReorderbleList extends JList {

	private static final long serialVersionUID = 8622146408105291117L;

	
	/**
	 * Ignores the value argument and reads the item from the list model by index, then restyles
	 * the shared icon and labels and returns the same panel p for every cell.
	 */
	class MyListCellRenderer implements ListCellRenderer
	{
        @Override
		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
        {
        	NodeListElement item = (NodeListElement)getModel().getElementAt(index);
	    	icon.setIcon( isSelected? item.sicon: item.nicon );
    		label.setText(item.title);
	    	// Both borders have 2-pixel insets, so a change of focus alters the look but not the
	    	// cell's size.
	    	label.setBorder(cellHasFocus? dotBorder: empBorder); 
    		
	    	label.setForeground( isSelected? list.getSelectionForeground(): list.getForeground() );
    		
	    	label.setBackground( isSelected? list.getSelectionBackground(): list.getBackground() ); 
	    	label2.setText(item.title2);
	    	label2.setBorder(cellHasFocus? dotBorder: empBorder); 
	    	label2.setForeground( isSelected? list.getSelectionForeground(): list.getForeground() );
	    	label2.setBackground( isSelected? list.getSelectionBackground(): list.getBackground() ); 
	    	// Applied after the selection colour, so a bought item's second line stays green even
	    	// when it is selected.
	    	if(item.isBought())
		    	label2.setBackground( Color.green );
		    return p;
        }
	}

    /**
     * Stores the callback that mousePressed uses; it has no null check there, so it must be set
     * before the user clicks a cell.
     */
    public void setHandler(IMarketControl hh)
    {
    	iMarketControl = hh;
    }
	
	

	class RubberBandingListener extends MouseInputAdapter {
		@Override
		public void mouseDragged(MouseEvent e) {
	    	 Log.logger.log(Level.INFO,"click");
	    	JList list = (JList)e.getSource();
	    	// While drag is on (the last release left a selection), the motion belongs to Swing's
	    	// drag gesture and no band is drawn.
	    	if(list.getDragEnabled()) return;
	    	// The first drag event after a release fixes the band's anchor corner; release clears
	    	// it again.
	    	if(srcPoint==null)
	    		srcPoint = e.getPoint();
			Point destPoint = e.getPoint();
			// Rebuilds the band as a rectangle from the anchor to the current point, in any
			// direction; e.g. anchor (10,10) and point (200,90) give corners (10,10), (200,10),
			// (200,90), (10,90).
			polygon.reset();
			polygon.addPoint(srcPoint.x, srcPoint.y);
			polygon.addPoint(destPoint.x, srcPoint.y);
			polygon.addPoint(destPoint.x, destPoint.y);
			polygon.addPoint(srcPoint.x, destPoint.y);
			setSelectedIndices(getIntersectsIcons(polygon));
			repaint();
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
	    	 Log.logger.log(Level.INFO,"click");
	    	setFocusable(true);
	    	
        	if(srcPoint==null || (!getDragEnabled()))
        	{
		    	JList list = (JList)e.getSource();
		    	Component glassPane = list.getRootPane().getGlassPane();
		    	glassPane.setVisible(false);
        	}
        	
	    	srcPoint = null;
	    	
	    	// Drag is armed only when the release leaves at least one cell selected.
	    	setDragEnabled(getSelectedIndices().length>0);
	    	       	
			repaint();
		}
		@Override
		public void mousePressed(MouseEvent e)
		{
	    	 Log.logger.log(Level.INFO,"click");
			// locationToIndex returns the nearest cell even for points in empty space, so the cell
			// bounds are checked to tell a hit from a miss; on an empty list it gives -1,
			// getCellBounds returns null and the press is ignored.
			int index = locationToIndex(e.getPoint());
			Rectangle rect = getCellBounds(index, index);
			if(rect == null) return;
			try{
				if(!rect.contains(e.getPoint()))
		    	{
					System.out.println("aaa:");
		    		iMarketControl.clickOut();
			    	JList list = (JList)e.getSource();
			    	Component glassPane = list.getRootPane().getGlassPane();
			    	glassPane.setVisible(false);
					// A miss also resets the anchor and lead to -1, makes the list unfocusable and
					// disarms drag, so the next drag starts a band.
					clearSelection();
					getSelectionModel().setAnchorSelectionIndex(-1);
					getSelectionModel().setLeadSelectionIndex(-1);
					setFocusable(false);
			    	setDragEnabled(false);
		    	}
				else
				{
					System.out.println("bbb");
					// The model must be a ListModelPurchased here; a failed cast or call is caught
					// below and only printed.
					ListModelPurchased m = (ListModelPurchased) getModel();
					System.out.println("bbb "+((NodeListElement)m.getElementAt(index)).title2);
		    		iMarketControl.iconClick((NodeListElement) m.getElementAt(index));
		    		setFocusable(true);
			       	// With drag armed, the existing multi-selection is kept so it can be dragged;
			       	// otherwise the clicked cell becomes the only selection.
			       	if(getDragEnabled())
			       		return;
			       	
					System.out.println("ccc:"+index);
					setSelectedIndex(index);
				}
					repaint();
			}catch(Exception ex){
				ex.printStackTrace();
			}

	    
        }

		/**
		 * Tests every cell's bounds against the band and returns the hit indices in ascending
		 * order, or an empty array when none intersect.
		 */
		private int[] getIntersectsIcons(Shape p) {
			ListModel model = getModel();
			Vector<Integer> list = new Vector<Integer>(model.getSize());
			for (int i = 0; i < model.getSize(); i++) {
				Rectangle r = getCellBounds(i, i);
				if (p.intersects(r)) {
					list.add(i);
				}
			}
			int[] il = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				il[i] = list.get(i).intValue();
			}
			return il;
		}
	}

	/**
	 * The model argument is not used; start installs the model. Field initializers run before this
	 * body, so rbl already exists.
	 */
	public ReorderbleList(ListModel model) {
		addMouseMotionListener(rbl);
		addMouseListener(rbl);
	}
	    private RubberBandingListener rbl = new RubberBandingListener();
		/**
		 * One component reused by the renderer for every cell: the icon in the centre and the two
		 * labels stacked in panel along the bottom.
		 */
		private final JPanel p = new JPanel(new BorderLayout());
		private final JLabel icon = new JLabel((Icon)null, JLabel.CENTER);
		private final JLabel label = new JLabel("", JLabel.CENTER);
		private final JPanel panel = new JPanel();
		private final JLabel label2 = new JLabel("", JLabel.CENTER);
		private final Border dotBorder = new DotBorder(2, 2, 2, 2);
		private final Border empBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		/**
		 * Outline colour of the band; pcolor is its fill. start sets both and paintComponent reads
		 * them.
		 */
		private Color rcolor;
		private Color pcolor;

	  void start( ListModel model )
      {
	         rcolor = SystemColor.activeCaption;
	        pcolor = makeColor(rcolor);
        setModel( model );
        
        setLayoutOrientation( JList.HORIZONTAL_WRAP );
        // With HORIZONTAL_WRAP, a visible row count of 0 makes the list wrap cells to the
        // available width.
        setVisibleRowCount( 0 ); 
        setFixedCellWidth( 124 );
        setFixedCellHeight( 72 ); 
        

        icon.setOpaque(false); // default:false

        label.setOpaque(true); // default:false
        label.setForeground(getForeground());
        label.setBackground(getBackground());
        
        label.setBorder(empBorder);
        label2.setOpaque(true); // default:false
        label2.setForeground(getForeground());
        label2.setBackground(getBackground());
        
        label2.setBorder(empBorder);
        p.setOpaque(false); // default:false
        p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        p.add(icon);
        panel.setLayout(new GridLayout(0, 1, 0, 0));
        panel.add(label);
        panel.add(label2);
        p.add(panel,BorderLayout.SOUTH);
 
        setCellRenderer( cellRenderer );
      }
	  
		/**
		 * Source-over at 10% opacity, so the band's fill tints the cells beneath without hiding
		 * them.
		 */
		private final AlphaComposite alcomp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.1f);
		private final Polygon polygon = new Polygon();
		private Point srcPoint = null;
		public IMarketControl iMarketControl = null;
		
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The band is painted only while one is being dragged out with drag off.
			if (srcPoint == null || (getDragEnabled() )) return;
			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(rcolor);
			g2d.drawPolygon(polygon);
			g2d.setComposite(alcomp);
			g2d.setPaint(pcolor);
			g2d.fillPolygon(polygon);
			g2d.drawLine(1, 1, 100, 100);
			System.out.println("paing");
		}

		/**
		 * Keeps the strongest of the three channels and zeroes the others; a tie goes to the later
		 * channel, e.g. (40,40,20) gives (0,40,0) and (90,30,90) gives (0,0,90).
		 */
		private Color makeColor(Color c) {
			int r = c.getRed();
			int g = c.getGreen();
			int b = c.getBlue();
			if (r > g) {
				if (r > b) {
					return new Color(r, 0, 0);
				} else
					return new Color(0, 0, b);
			} else {
				if (g > b) {
					return new Color(0, g, 0);
				} else
					return new Color(0, 0, b);
			}
		}
		private ListCellRenderer cellRenderer = new MyListCellRenderer(); 

	}
