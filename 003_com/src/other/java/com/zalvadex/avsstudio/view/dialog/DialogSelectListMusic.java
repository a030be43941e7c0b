/*
 * Lets the user edit an ordered list of audio files in a modal Swing dialog and reports the result
 * through public fields. The constructor wraps the given list in a ListFilesModel before building
 * the widgets, because the list view and the total-length label both read from it. Insert, Delete,
 * Up and Down change the model and then call updateListFiles, which recomputes the length label
 * and redraws the list. OK sets isOK and hides the dialog, while Cancel only hides it, so code
 * that showed the dialog modally reads isOK, lfm and the session checkbox once setVisible returns.
 * Two helpers estimate bit rate and duration through javax.sound.sampled.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.swing.ListFilesModel;
import com.zalvadex.avsstudio.view.swing.MP3FileFilter;
import com.zalvadex.common.logging.Log;
import com.zalvadex.sound.mp3.MP3Properties;
import com.zalvadex.sound.mp3.NoMP3FrameException;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * Changes reach shared state at different times: the Repeated box writes Config.isRepeatMP3Files
 * at once and Insert moves Config.currentPathMP3, while list edits stay in lfm until the caller
 * reads it.
 */
public class DialogSelectListMusic extends javax.swing.JDialog {

	private static final long serialVersionUID = 7881272336171165822L;

	/**
	 * Model behind the list, built from the list passed to the constructor; callers read the
	 * edited order from here after the dialog closes.
	 */
	public ListFilesModel lfm;

	/**
	 * Set to true only by the OK button; Cancel and closing the window leave it false, which tells
	 * the caller whether to accept the edited list.
	 */
	public boolean isOK = false;

	private JButton jButtonDelete;

	private JButton jButtonDown;

	private JButton jButtonInsert;

	private JButton jButtonOK;

	private JButton jButtonStorno;

	private JButton jButtonUp;

	private JCheckBox jCheckBoxRepeated;

	/**
	 * Public so the caller can read its state after the dialog closes; ticking it unticks
	 * Repeated, and ticking Repeated unticks it.
	 */
	public JCheckBox jCheckBoxSuitSession;

	private JLabel jLabelInfo;

	private JList jListFiles;

	private JPanel jPanel1;

	private JPanel jPanel2;

	private JScrollPane jScrollPane1;

	public DialogSelectListMusic(java.awt.Frame parent, boolean modal,
			List<File> listMP3Files) {
		super(parent, modal);

		// Must exist before initComponents, which hands lfm to the list and reads its total
		// seconds for the label.
		lfm = new ListFilesModel(listMP3Files, true);

		initComponents();
	}

	/**
	 * Builds and lays out all widgets and wires each button and checkbox to its handler below;
	 * pack at the end sizes the dialog to the layouts' preferred sizes.
	 */
	private void initComponents() {

		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jListFiles = new JList<>();
		jButtonInsert = new JButton();
		jButtonDelete = new JButton();
		jButtonUp = new JButton();
		jButtonDown = new JButton();
		jCheckBoxRepeated = new JCheckBox();
		jCheckBoxSuitSession = new JCheckBox();
		jLabelInfo = new JLabel();
		jPanel2 = new JPanel();
		jButtonStorno = new JButton();
		jButtonOK = new JButton();

		// Closing through the window frame disposes the dialog without touching isOK, so the
		// caller sees the same result as Cancel.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		jListFiles.setModel(lfm);
		jListFiles.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {

				jListFilesMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(jListFiles);

		// Every button and checkbox label is looked up by key through Config.getSrb().
		jButtonInsert.setText(Config.getSrb().getString("Insert"));
		jButtonInsert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonInsertActionPerformed(evt);
			}
		});

		jButtonDelete.setText(Config.getSrb().getString("Delete"));
		jButtonDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});

		jButtonUp.setText(Config.getSrb().getString("Up"));
		jButtonUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonUpActionPerformed(evt);
			}
		});

		jButtonDown.setText(Config.getSrb().getString("Down"));
		jButtonDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonDownActionPerformed(evt);
			}
		});

		jCheckBoxRepeated.setText(Config.getSrb().getString("Repeated"));
		jCheckBoxRepeated.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxRepeatedActionPerformed(evt);
			}
		});

		jCheckBoxSuitSession.setText(Config.getSrb().getString("SuitSession"));
		jCheckBoxSuitSession.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxSuitSessionActionPerformed(evt);
			}
		});

		// Initial text of the total-length label, built the same way updateListFiles rebuilds it
		// after each edit.
		jLabelInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelInfo.setText(Config.getSrb().getString("allLength")
				+ ListFilesModel.getFormatTime(lfm.getSizeInSec()));

		// Upper panel: the four edit buttons stacked left of the scrolling list, Repeated and the
		// length label on one row below, and the session checkbox under them.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createSequentialGroup()
										.addGap(42, 42, 42)
										.addGroup(
												jPanel1Layout
														.createParallelGroup(
																Alignment.LEADING)
														.addGroup(
																jPanel1Layout
																		.createSequentialGroup()
																		.addComponent(
																				jCheckBoxSuitSession)
																		.addContainerGap())
														.addGroup(
																jPanel1Layout
																		.createSequentialGroup()
																		.addGroup(
																				jPanel1Layout
																						.createParallelGroup(
																								Alignment.LEADING)
																						.addGroup(
																								jPanel1Layout
																										.createSequentialGroup()
																										.addComponent(
																												jCheckBoxRepeated)
																										.addPreferredGap(
																												ComponentPlacement.RELATED,
																												52,
																												Short.MAX_VALUE)
																										.addComponent(
																												jLabelInfo,
																												GroupLayout.PREFERRED_SIZE,
																												115,
																												GroupLayout.PREFERRED_SIZE))
																						.addGroup(
																								jPanel1Layout
																										.createSequentialGroup()
																										.addGroup(
																												jPanel1Layout
																														.createParallelGroup(
																																Alignment.TRAILING)
																														.addComponent(
																																jButtonDelete,
																																GroupLayout.DEFAULT_SIZE,
																																GroupLayout.DEFAULT_SIZE,
																																Short.MAX_VALUE)
																														.addComponent(
																																jButtonUp,
																																GroupLayout.DEFAULT_SIZE,
																																63,
																																Short.MAX_VALUE)
																														.addComponent(
																																jButtonDown,
																																GroupLayout.DEFAULT_SIZE,
																																63,
																																Short.MAX_VALUE)
																														.addComponent(
																																jButtonInsert,
																																GroupLayout.DEFAULT_SIZE,
																																63,
																																Short.MAX_VALUE))
																										.addGap(18,
																												18,
																												18)
																										.addComponent(
																												jScrollPane1,
																												GroupLayout.PREFERRED_SIZE,
																												159,
																												GroupLayout.PREFERRED_SIZE)))
																		.addGap(20,
																				20,
																				20)))));
		// The non-resizable parallel group gives the scroll pane the height of the stacked button
		// column, since its own preferred height is 0.
		jPanel1Layout.setVerticalGroup(jPanel1Layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						jPanel1Layout
								.createSequentialGroup()
								.addGap(30, 30, 30)
								.addGroup(
										jPanel1Layout
												.createParallelGroup(
														Alignment.TRAILING,
														false)
												.addComponent(jScrollPane1,
														Alignment.LEADING,
														0,
														0,
														Short.MAX_VALUE)
												.addGroup(
														Alignment.LEADING,
														jPanel1Layout
																.createSequentialGroup()
																.addComponent(
																		jButtonInsert)
																.addPreferredGap(
																		ComponentPlacement.RELATED)
																.addComponent(
																		jButtonDelete)
																.addPreferredGap(
																		ComponentPlacement.RELATED)
																.addComponent(
																		jButtonUp)
																.addPreferredGap(
																		ComponentPlacement.RELATED)
																.addComponent(
																		jButtonDown)))
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addGroup(
										jPanel1Layout
												.createParallelGroup(
														Alignment.BASELINE)
												.addComponent(
														jCheckBoxRepeated)
												.addComponent(jLabelInfo))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(jCheckBoxSuitSession)
								.addContainerGap(
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));

		// Lower panel puts Cancel and OK side by side in equal-width cells of a one-row
		// GridLayout.
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setLayout(new GridLayout());

		jButtonStorno.setText(Config.getSrb().getString("Cancel"));
		jButtonStorno.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonStornoActionPerformed(evt);
			}
		});
		jPanel2.add(jButtonStorno);

		jButtonOK.setText(Config.getSrb().getString("OK"));
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonOKActionPerformed(evt);
			}
		});
		jPanel2.add(jButtonOK);

		// The content pane stacks the two panels; the upper keeps its preferred height while the
		// lower may stretch.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addComponent(jPanel1, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jPanel2, Alignment.TRAILING,
						GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addComponent(jPanel1,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(jPanel2,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));

		pack();
	}

	/**
	 * Returns bits per second for the file, or 0 when the format yields none. For MP3 or VORBIS
	 * types it parses the second 'x'-separated token of the type text; for other types it
	 * multiplies frame size in bytes by frame rate and by 8, e.g. 4-byte frames at 44100 frames
	 * per second give 4 * 44100 * 8 = 1411200. Exceptions from AudioSystem pass to the caller.
	 */
	public int getBitRate(File file) throws UnsupportedAudioFileException,
			IOException {
		AudioFileFormat audioFileFormat = AudioSystem.getAudioFileFormat(file);
		int bitRate = 0;

		if (audioFileFormat != null) {
			int FL = audioFileFormat.getFrameLength();
			int FS = audioFileFormat.getFormat().getFrameSize();
			float SR = audioFileFormat.getFormat().getSampleRate();
			float FR = audioFileFormat.getFormat().getFrameRate();
			int TL = audioFileFormat.getByteLength();

			String type = audioFileFormat.getType().toString();
			String encoding = audioFileFormat.getFormat().getEncoding()
					.toString();
			if (type != null
					&& (type.startsWith("MP3") || type.startsWith("VORBIS"))) {
				// the type text carries the bit rate after the first 'x'
				StringTokenizer st = new StringTokenizer(type, "x");
				if (st.hasMoreTokens()) {
					st.nextToken();
					String bitRateStr = st.nextToken();
					bitRate = Math.round(Integer.parseInt(bitRateStr));
				}
			} else {
				bitRate = Math.round(FS * FR * 8);
			}
		}
		// A zero or negative result is only logged and still returned, so callers must check it
		// before dividing by it.
		if (bitRate <= 0) {
			Log.logger.log(Level.INFO, "---bitrate");
		}
		return bitRate;
	}

	/**
	 * Estimates playing time in whole seconds; exceptions from AudioSystem pass to the caller.
	 */
	public double getTotalLengthInSeconds(File file)
			throws UnsupportedAudioFileException, IOException {
		double lenghtInSecond = 0;
		AudioFileFormat audioFileFormat = AudioSystem.getAudioFileFormat(file);

		if (audioFileFormat != null) {
			int FL = audioFileFormat.getFrameLength();
			int FS = audioFileFormat.getFormat().getFrameSize();
			float SR = audioFileFormat.getFormat().getSampleRate();
			float FR = audioFileFormat.getFormat().getFrameRate();
			int TL = audioFileFormat.getByteLength();

			String type = audioFileFormat.getType().toString();
			String encoding = audioFileFormat.getFormat().getEncoding()
					.toString();
			// With a known frame length and an MP3 or VORBIS type, the duration comes from the
			// type text; otherwise it is derived from the byte length.
			if (FL != AudioSystem.NOT_SPECIFIED
					&& (type.startsWith("MP3") || type.startsWith("VORBIS"))) {
				// the third 'x'-separated token of the type is the length in ms
				StringTokenizer st = new StringTokenizer(type, "x");
				st.nextToken();
				st.nextToken();
				String totalMSStr = st.nextToken();
				// Milliseconds are divided as integers, so 185999 gives 185 seconds.
				lenghtInSecond = Math.round(Integer.parseInt(totalMSStr) / 1000);
			} else {
				int br = getBitRate(file);
				// Bytes times 8 over bits per second gives seconds in int arithmetic, e.g. 4000000
				// bytes at 128000 bit/s gives 32000000 / 128000 = 250.
				if (br > 0) {
					lenghtInSecond = TL * 8 / br;
				} else {
					// Without a usable bit rate it falls back to bytes over frame size times
					// sample rate.
					lenghtInSecond = TL / (FS * SR);
				}
			}
		}
		// A byte length of AudioSystem.NOT_SPECIFIED (-1) can make the fallback estimate negative,
		// so it is clamped to 0.
		if (lenghtInSecond < 0) {
			lenghtInSecond = 0;
		}
		return lenghtInSecond;
	}

	/**
	 * Adds files picked in a multi-select chooser that opens at Config.currentPathMP3. Each file
	 * is first opened through AudioSystem; one that cannot be read is skipped with an error dialog
	 * for an unsupported format or a stack trace for an I/O error, and the loop goes on with the
	 * next file.
	 */
	private void jButtonInsertActionPerformed(ActionEvent evt) {
		JFileChooser jfc = new JFileChooser(Config.currentPathMP3);
		jfc.addChoosableFileFilter(new MP3FileFilter());
		jfc.setMultiSelectionEnabled(true);
		int returnVal = jfc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File[] file = jfc.getSelectedFiles();
			for (int i = 0; i < file.length; i++) {
				// Storing the parent folder in Config makes the next chooser open where the user
				// last picked.
				if (!Config.currentPathMP3.equals(file[i].getParent())) {
					Config.currentPathMP3 = file[i].getParent();
				}
				// Files go in at the selected row, or at the top when nothing is selected (index
				// -1).
				int idx = jListFiles.getSelectedIndex();
				if (idx < 0) {
					idx = 0;
				}
				try {
					// Opening the stream acts as the format check: an unsupported file throws
					// here, before anything is inserted.
					AudioInputStream in = AudioSystem
							.getAudioInputStream(file[i]);
					AudioFileFormat f = AudioSystem.getAudioFileFormat(file[i]);
					AudioFormat baseFormat = in.getFormat();
					// MP3Properties is read only for the log; a file with no MP3 frame is still
					// inserted.
					try {
						MP3Properties mp3p = new MP3Properties(file[i]);
						Log.logger.log(
								Level.INFO,
								new StringBuilder("getLength:")
										.append(mp3p.getLength()).toString());
					} catch (NoMP3FrameException e) {
						e.printStackTrace();
					}
					Log.logger.log(Level.INFO,
							new StringBuilder("getByteLength:")
									.append(f.getByteLength())
									.append(",getFrameLength: ")
									.append(f.getType())
									.append(",baseFormat.getSampleRate()")
									.append(baseFormat.getSampleRate())
									.toString());
					// Insertion and the label refresh happen per file, so files added earlier stay
					// in the list if a later one fails.
					lfm.insert(idx, file[i], file[i].getName());
					updateListFiles();
				} catch (UnsupportedAudioFileException e) {

					JOptionPane
							.showMessageDialog(
									null,
									Config.getSrb().getString(
											"UnsupportedAudioFile_text"),
									Config.getSrb().getString(
											"UnsupportedAudioFile_title"),
									JOptionPane.ERROR_MESSAGE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Keeps the two checkboxes exclusive: choosing the session option unticks Repeated.
	 */
	private void jCheckBoxSuitSessionActionPerformed(ActionEvent evt) {
		if (jCheckBoxSuitSession.isSelected()) {
			jCheckBoxRepeated.setSelected(false);
		}
	}

	private void jListFilesMouseClicked(MouseEvent evt) {

	}

	/**
	 * Cancel only hides the dialog; isOK stays false, so the caller can tell the edits were not
	 * confirmed.
	 */
	private void jButtonStornoActionPerformed(ActionEvent evt) {
		setVisible(false);
	}

	/**
	 * Removes the selected row; with no selection the index is -1 and nothing happens.
	 */
	private void jButtonDeleteActionPerformed(ActionEvent evt) {
		int idx = jListFiles.getSelectedIndex();
		if (idx >= 0) {
			lfm.remove(idx);
			updateListFiles();
		}
	}

	private void jButtonUpActionPerformed(ActionEvent evt) {
		int idx = jListFiles.getSelectedIndex();
		// The first row (index 0) cannot move up; after lfm.up the row above is selected.
		if (idx > 0) {
			lfm.up(idx);
			jListFiles.setSelectedIndex(idx - 1);
			updateListFiles();
		}
	}

	private void jButtonDownActionPerformed(ActionEvent evt) {
		int idx = jListFiles.getSelectedIndex();
		if (!(idx < 0)) {
			// The last row cannot move down, e.g. in a 3-row list only indices 0 and 1 pass idx +
			// 1 < 3.
			if (idx + 1 < lfm.getSize()) {
				lfm.down(idx);
				jListFiles.setSelectedIndex(idx + 1);
				updateListFiles();
			}
		}
	}

	/**
	 * Called after each change to lfm: recomputes the total-length label and calls updateUI so the
	 * list redraws from the model's current contents.
	 */
	public void updateListFiles() {
		jLabelInfo.setText(Config.getSrb().getString("allLength")
				+ ListFilesModel.getFormatTime(lfm.getSizeInSec()));
		jListFiles.updateUI();

	}

	/**
	 * Keeps the checkboxes exclusive and writes Repeated's state to Config.isRepeatMP3Files at
	 * once, before OK or Cancel is pressed.
	 */
	private void jCheckBoxRepeatedActionPerformed(ActionEvent evt) {
		if (jCheckBoxRepeated.isSelected()) {
			jCheckBoxSuitSession.setSelected(false);
		}
		Config.isRepeatMP3Files = jCheckBoxRepeated.isSelected();
	}

	/**
	 * The only place isOK is set; hiding a modal dialog returns control to the code that showed
	 * it.
	 */
	private void jButtonOKActionPerformed(ActionEvent evt) {
		isOK = true;
		setVisible(false);
	}

	/**
	 * Standalone launcher: shows the dialog on the event dispatch thread with Config.listMP3Files
	 * and ends the JVM when its window closes.
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				DialogSelectListMusic dialog = new DialogSelectListMusic(
						new JFrame(), true, Config.listMP3Files);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

}
