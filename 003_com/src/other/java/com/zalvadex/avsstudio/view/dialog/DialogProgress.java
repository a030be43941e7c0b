/*
 * Progress window that a controller drives through the IProgressView methods: setPercent moves the
 * bar, setLbl and setBtn change the texts, and close hides the window. The constructor fixes
 * whether the user may stop early. Without that permission, the cancel button and the close box
 * reach the controller only after setPercent(100) has marked the work done. The controller must be
 * attached with setiProgressControl first, because both handlers skip the call while it is null.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.IProgressControl;
import com.zalvadex.avsstudio.controler.IProgressView;
import com.zalvadex.common.logging.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle.ComponentPlacement;

public class DialogProgress extends JDialog implements IProgressView {

	private static final long serialVersionUID = 4536013100605498007L;
	private JProgressBar jProgressBar;
	private JButton jButtonCancel;
	private JLabel lblText;
	
	private IProgressControl iProgressControl;
	/**
	 * Becomes true when setPercent receives exactly 100 or when setDone is called. When early exit
	 * is not allowed, it is what unlocks cancel and closing.
	 */
	private boolean isDone = false;
	
	private boolean cancelAllowed = false;
	
	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		DialogProgress inst = new DialogProgress(frame, true);
		inst.setVisible(true);
	}
	
	public DialogProgress(JFrame frame, boolean cancelAllowed) {
		super(frame);
		this.cancelAllowed = cancelAllowed;
		// Without cancelAllowed the close box does not hide the dialog; closing() hides it once
		// the work is done.
		if (!cancelAllowed) setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// When early exit is allowed, the default close operation also hides the dialog
				// after this listener runs.
				if(iProgressControl!=null && (DialogProgress.this.cancelAllowed || isDone)) iProgressControl.closing();
			}
		});
		initGUI();
	}
	
	private void initGUI() {
		try {
			this.setTitle(Config.getSrb().getString("Progress"));
			jProgressBar = new JProgressBar();
			jProgressBar.setMinimum(0);
			jProgressBar.setMaximum(100);
			
			jButtonCancel = new JButton();
			jButtonCancel.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					Log.logger.log(Level.INFO, "cancel isDone = "+isDone()+" ,cancelAllowed = "+cancelAllowed);
					// Before the work is done and without cancelAllowed, the user gets a message
					// instead. With cancelAllowed set but no controller attached, the click does
					// nothing.
					if(iProgressControl!=null && (isDone() || cancelAllowed)) iProgressControl.cancel();
					else if(!cancelAllowed) 
						JOptionPane.showMessageDialog(Config.parentFrame, Config.getSrb().getString("ToEarlyExit"));
					
				}
			});
			jButtonCancel.setText("Cancel");
			
			lblText = new JLabel("");
			
			GroupLayout groupLayout = new GroupLayout(getContentPane());
			groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblText, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)
							.addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jButtonCancel)
						.addGap(20))
			);
			groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(jButtonCancel)
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(lblText)))
						.addContainerGap(22, Short.MAX_VALUE))
			);
			getContentPane().setLayout(groupLayout);
			this.setSize(431, 87);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public JProgressBar getJProgressBar() {
		return jProgressBar;
	}


	public void setJProgressBar(JProgressBar progressBar) {
		jProgressBar = progressBar;
	}


	public JButton getJButtonCancel() {
		return jButtonCancel;
	}


	public void setJButtonCancel(JButton buttonCancel) {
		jButtonCancel = buttonCancel;
	}

	public void setLblText(String lblText) {
		this.lblText.setText(lblText);
	}

	public String getLblText() {
		return lblText.getText();
	}

	/**
	 * setLbl repaints after changing the text, whereas setLblText only sets it.
	 */
	@Override
	public void setLbl(String lblText) {
		this.lblText.setText(lblText);
		repaint();
	}

	@Override
	public void setiProgressControl(IProgressControl iProgressControl) {
		this.iProgressControl =iProgressControl;
	}

	public IProgressControl getiProgressControl() {
		return iProgressControl;
	}

	/**
	 * Hides only when early exit is allowed or the work is done, so a controller call made earlier
	 * is ignored.
	 */
	@Override
	public void close() {
		if(cancelAllowed || isDone) {
			this.setVisible(false);
			this.setVisible(false);
		}
	}

	@Override
	public void setPercent(int percent) {
		jProgressBar.setValue(percent);
		// Only exactly 100 marks completion: the bar clamps 101 to its maximum of 100, but isDone
		// stays false.
		if(percent==100) isDone=true;
	}
	
	@Override
	public void setBtn(String text) {
		this.getJButtonCancel().setText(text);
	}

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}
}
