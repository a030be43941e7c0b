/*
 * Opens a modal BFQuestionare dialog, given two empty strings, on a new frame; closing it exits
 * the process.
 */
package netbeans.sirius.dialog;

import javax.swing.JFrame;

final class BFQuestionareLauncher implements Runnable {
	public final void run() {
		BFQuestionare questionare=new BFQuestionare(new JFrame(), true,"","");
	    questionare.addWindowListener(new QuestionareWindowExitAdapter(this));
	    questionare.setVisible(true);
	}
}
