package com.zalvadex.avsstudio.view.panel;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.FileInputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dialog čistě pro DEBUG účely
 */
public class PanelBGImage extends JPanel {
	//Image used to display panel background
	private Image backgroundImage = null;
	//Button added once the image is loaded
	private JButton wellButton = new JButton("WELL");
	//Error message - if file load failed
    private String loadError = "";

	/**
	 * Creates background image panel.
	 * It takes Image file named stressb.png as a background
	 */
	public PanelBGImage() {
		// A null layout means children appear only at the bounds set on them, as the button's
		// bounds are below.
		super(null);
		try {
			//Load image from a file
			String imageFile = "stressb.png";
			//Read all file to byte array
			FileInputStream inFile = new FileInputStream(imageFile);
			// available() is used as the file size, and a single read() is assumed to fill the
			// whole array.
			byte[] imageFileAsArray = new byte[inFile. available()];
			inFile.read(imageFileAsArray);
			inFile.close();
			//Create image and wait until it is loaded
			backgroundImage = Toolkit.getDefaultToolkit().createImage(imageFileAsArray);
			MediaTracker tracker = new MediaTracker(this);
			tracker. addImage(backgroundImage, 0);
			// Blocks until the image is decoded, so the first paint already has its size and
			// pixels.
			tracker. waitForAll();

			//Add well button to the panel
			wellButton.setBounds(20,20,70,40);
	        // The button is added only when loading succeeded; any failure skips it and leaves
	        // only the error text.
	        add(wellButton);
		}
		catch (Exception e) {
			loadError = "File load failed: " + e.getMessage();
		}
	}

	/**
	 * Paints background image
	 * @param g Graphics
	 */
	public void paintComponent(Graphics g) {
    if (backgroundImage != null) {
      g.drawImage(backgroundImage, 0, 0, this);
    }
    else {
      // On failure the message is drawn instead of the image; before any load attempt it would be
      // empty.
      g.drawString(loadError,40,40);
    }
  }

  /**
   * DEBUG
   * @param args String[]
   */
  public static void main(String[] args) {
    PanelBGImage app = new PanelBGImage();
    JFrame frame = new JFrame("Background image");

    frame.setBounds(10, 10, 400, 300);

    frame.getContentPane().setLayout(new GridLayout());
    frame.getContentPane().add(app);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);
  }
}
