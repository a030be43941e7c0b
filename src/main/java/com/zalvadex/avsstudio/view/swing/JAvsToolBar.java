package com.zalvadex.avsstudio.view.swing;

import com.zalvadex.avsstudio.app.Config;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The Class JAvsToolBar.
 */
public class JAvsToolBar  extends JToolBar {

	private static final long serialVersionUID = -5755080389338251791L;
	
	/**
	 * Only the first two names get buttons; BUTTON_GENERATE has a name but no toggle button.
	 */
	private static final int N_BUTTONS  = 2;

	public static final int BUTTON_INSERT_AND_MOVE  = 0;
	public static final int BUTTON_DELETE  = 1;

	public static final int BUTTON_GENERATE  = 2;

	private final static int INIT_STATE = BUTTON_INSERT_AND_MOVE;
	
	/*
	 * List of button names 
	 */
	public static final String[] BUTTON_NAME = {
		"Insert & Move",
		"Delete",
		"Generate MP3",
	};

	
	private ButtonGroup buttonGroup = new ButtonGroup();
	
	private JToggleButton[] jToggleButton = new JToggleButton[N_BUTTONS];
	
	/**
	 * Instantiates a new tool bar.
	 */
	public JAvsToolBar() {
		// All buttons share one ButtonGroup, so selecting one clears the others.
		for (int i = 0; i < jToggleButton.length; i++) {
			jToggleButton[i] = new JToggleButton();
			buttonGroup.add(jToggleButton[i]);
			jToggleButton[i].setText(Config.getSrb().getString(BUTTON_NAME[i]));
			add(jToggleButton[i]);
		}
		jToggleButton[INIT_STATE].setSelected(true);
	}
	
	/**
	 * Gets the state, the index of the selected button (one of BUTTON_).
	 *
	 * @return the state
	 */
	public int getState() {
		// With nothing selected the state reads as INIT_STATE.
		int state = INIT_STATE;
		for (int i = 0; i < jToggleButton.length; i++) {
			if (jToggleButton[i].isSelected())
				state = i;
		}
		return state;
	}

	/**
	 * Sets the state. one of BUTTON_
	 *
	 * @param state the new state one of BUTTON or INIT_STATE
	 */
	public void setState(int state) {
		// A state outside 0..N_BUTTONS-1 leaves every button deselected.
		for (int i = 0; i < jToggleButton.length; i++) {
			if (state == i) jToggleButton[i].setSelected(true);
			else jToggleButton[i].setSelected(false);
		}
	}

}
