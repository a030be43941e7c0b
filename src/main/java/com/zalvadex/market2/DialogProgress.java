/*
 * Shows a 0–100 progress bar, a status label and a Cancel button, and passes cancel clicks and
 * window-close events to an IProgressControl. Two flags gate those actions: cancelAllowed, fixed
 * at construction, and isDone, which setPercent sets when the value is exactly 100. While neither
 * flag holds, Cancel only shows a warning, close() does nothing and closing the window does not
 * reach the control. The control must be set with setiProgressControl before either action can
 * reach it.
 */
package com.zalvadex.market2;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.IProgressControl;
import com.zalvadex.avsstudio.controler.IProgressView;
import com.zalvadex.common.tools.Log;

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

public class DialogProgress extends JDialog implements IProgressView
{
	private static final long serialVersionUID = 4536013100605498007L;
	private JProgressBar jProgressBar;
	private JButton jButtonCancel;
	private JLabel lblText;
	private IProgressControl iProgressControl;
	/**
	 * Set by setPercent(100) or setDone; only setDone(false) clears it again.
	 */
	private boolean isDone = false;
	private boolean cancelAllowed = false;
	
	/**
	* Auto-generated main method to display this JDialog
	*/
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		DialogProgress inst = new DialogProgress(frame, true);
		inst.setVisible(true);
	}
	
	public DialogProgress(JFrame frame, boolean cancelAllowed)
	{
		super(frame);
		this.cancelAllowed = cancelAllowed;

		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// JDialog's default close operation still hides the window; this check only
				// decides whether the control is told through closing().
				if (iProgressControl != null && (DialogProgress.this.cancelAllowed || isDone))
				{
					iProgressControl.closing();
				}
			}
		});
		
		initGUI();
	}
	
	private void initGUI()
	{
		try
		{
			{
				this.setTitle(Config.getSrb().getString("Progress"));
				jProgressBar = new JProgressBar();
				jProgressBar.setMinimum(0);
				jProgressBar.setMaximum(100);
			}
			{
				jButtonCancel = new JButton();
				jButtonCancel.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						Log.logger.log(Level.INFO, "cancel isDone = " + isDone() + " ,cancelAllowed = " + cancelAllowed);
						// With a control and either flag set, cancel() is called. With
						// cancelAllowed false, the message under key ToEarlyExit is shown. With
						// cancelAllowed true but no control, the click does nothing.
						if (iProgressControl != null && (isDone() || cancelAllowed)) iProgressControl.cancel();
						else if(!cancelAllowed) JOptionPane.showMessageDialog(Config.parentFrame, Config.getSrb().getString("ToEarlyExit"));
					}
				});
				// The label is fixed text rather than a bundle lookup; setBtn can replace it.
				jButtonCancel.setText("Cancel");
			}
			{
				lblText = new JLabel("");
			}
			GroupLayout groupLayout = new GroupLayout(getContentPane());
			// Label and bar share one column that can widen; the button sits to their right, with
			// a 20-pixel gap to the edge.
			groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(lblText, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)
							.addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(jButtonCancel)
					.addGap(20)));
			// Vertically, the button lines up with the top of the bar-over-label stack.
			groupLayout.setVerticalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(jButtonCancel)
							.addGroup(groupLayout.createSequentialGroup()
									.addComponent(jProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(lblText)))
					.addContainerGap(22, Short.MAX_VALUE)));
			getContentPane().setLayout(groupLayout);
			this.setSize(431, 87);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public JProgressBar getJProgressBar()
	{
		return jProgressBar;
	}
	
	/**
	 * The new bar is not added to the layout, so setPercent then drives it and not the bar on
	 * screen.
	 */
	public void setJProgressBar(JProgressBar progressBar)
	{
		jProgressBar = progressBar;
	}
	
	public JButton getJButtonCancel()
	{
		return jButtonCancel;
	}
	
	public void setJButtonCancel(JButton buttonCancel)
	{
		jButtonCancel = buttonCancel;
	}
	
	public void setLblText(String lblText)
	{
		this.lblText.setText(lblText);
	}
	
	public String getLblText()
	{
		return lblText.getText();
	}

	/**
	 * Same as setLblText, but also requests a repaint.
	 */
	public void setLbl(String str)
	{
		lblText.setText(str);
		this.repaint();
	}
	
	public void setiProgressControl(IProgressControl iProgressControl)
	{
		this.iProgressControl = iProgressControl;
		
	}

	public IProgressControl getiProgressControl()
	{
		return iProgressControl;
	}

	/**
	 * Hides only once cancelling is allowed or progress is done; otherwise the call has no effect.
	 */
	public void close()
	{
			if (cancelAllowed || isDone)
			{
				this.setVisible(false);
				this.setVisible(false);
			}
	}

	/**
	 * Only exactly 100 marks the job done, so 99 leaves Cancel blocked when cancelAllowed is
	 * false.
	 */
	public void setPercent(int percent)
	{
		jProgressBar.setValue(percent);
		if (percent == 100) isDone = true;
	}

	public void setBtn(String text)
	{
		this.getJButtonCancel().setText(text);
	}

	public boolean isDone()
	{
		return isDone;
	}

	public void setDone(boolean isDone)
	{
		this.isDone = isDone;
	}

}
