/*
 * Swing panel for editing an ordered list of audio files held in a ListAvsFilesModel. The side
 * buttons insert files chosen from disk, delete the selected row, or move it up or down, and every
 * change then calls updateListFiles to refresh the total-length label and the list. The two check
 * boxes clear each other when selected, and both write the repeat flag into Config. OK and Cancel
 * both hide the panel, but only OK sets isOK, which the owner reads afterwards. The public
 * getBitRate and getTotalLengthInSeconds helpers read a file's format through AudioSystem.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.swing.ListAvsFilesModel;
import com.zalvadex.avsstudio.view.swing.ListFilesModel;
import com.zalvadex.avsstudio.view.swing.MP3FileFilter;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.mp3.MP3Properties;
import com.zalvadex.sound.mp3.NoMP3FrameException;

import java.awt.BorderLayout;
import java.awt.EventQueue;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class PanelAvsList extends JPanel {
	private static final long serialVersionUID = 7881272336171165822L;
	
	/**
	 * Model shown by the JList and edited in place by every button handler; its total seconds feed
	 * the info label.
	 */
	public ListAvsFilesModel lfm;
	/**
	 * Starts false and only the OK handler sets it true, so a caller checks it once the panel has
	 * been hidden.
	 */
	public boolean isOK=false; // button OK or Cancel, IMPORTANT
	private JButton jButtonPlay;
	private JButton jButtonFromFile;
	private JButton jButtonFromInternet;
	private JButton jButtonOK;
	private JButton jButtonStorno;
	private JButton jButtonEdit;
	private JCheckBox jCheckBoxRepeated;
	/**
	 * Public, and never left selected together with the Repeated box, because selecting either one
	 * clears the other.
	 */
	public JCheckBox jCheckBoxSuitSession;
	private JLabel jLabelInfo;
	private JList jListFiles;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane jScrollPane1;
	/**
	 * The model is built before initComponents because initComponents binds the list to lfm and
	 * reads its total length for the label.
	 */
	public PanelAvsList(List<File> resources) {
		lfm = new ListAvsFilesModel(resources, true);
		initComponents();
	}
			/**
			 * Lays out the list in the centre, a single column of side controls on the east,
			 * Cancel and OK on the south and the length label on the north. The side buttons act
			 * by their label and listener: jButtonFromInternet inserts, jButtonPlay deletes,
			 * jButtonEdit moves up and jButtonFromFile moves down.
			 */
			private void initComponents() {
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jListFiles = new JList();
		jButtonFromInternet = new JButton();
		jButtonPlay = new JButton();
		jButtonEdit = new JButton();
		jButtonFromFile = new JButton();
		jButtonOK = new JButton();
		jButtonStorno = new JButton();
		jCheckBoxRepeated = new JCheckBox();
		jCheckBoxSuitSession = new JCheckBox();
		jLabelInfo = new JLabel();
		jPanel2 = new JPanel();

		setLayout(new BorderLayout());

		jListFiles.setModel(lfm);
		jListFiles.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				jListFilesMouseClicked(event);
			}
		});
		jScrollPane1.setViewportView(jListFiles);

		jButtonFromInternet.setText(Config.getSrb().getString("Insert"));
		jButtonFromInternet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				jButtonInsertActionPerformed(event);
			}
		});

		jButtonPlay.setText(Config.getSrb().getString("Delete"));
		jButtonPlay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				jButtonDeleteActionPerformed(event);
			}
		});

		jButtonEdit.setText(Config.getSrb().getString("Up"));
		jButtonEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				jButtonUpActionPerformed(event);
			}
		});

		jButtonFromFile.setText(Config.getSrb().getString("Down"));
		jButtonFromFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				jButtonDownActionPerformed(event);
			}
		});

		jCheckBoxRepeated.setText(Config.getSrb().getString("Repeated"));
		jCheckBoxRepeated.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				jCheckBoxRepeatedActionPerformed(event);
			}
		});

		jCheckBoxSuitSession.setText(Config.getSrb().getString("SuitSession"));
		jCheckBoxSuitSession.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				jCheckBoxSuitSessionActionPerformed(event);
			}
		});

		jLabelInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		// Shows the summed length of the files passed to the constructor, formatted by
		// ListFilesModel.
		jLabelInfo.setText(Config.getSrb().getString("allLength") + ListFilesModel.getFormatTime(lfm.getSizeInSec()));

		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setLayout(new GridLayout());

		jButtonStorno.setText(Config.getSrb().getString("Cancel"));
		jButtonStorno.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				jButtonStornoActionPerformed(event);
			}
		});
		jPanel2.add(jButtonStorno);

		jButtonOK.setText(Config.getSrb().getString("OK"));
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				jButtonOKActionPerformed(event);
			}
		});
		jPanel2.add(jButtonOK);

		// Zero rows with one column stacks every added control vertically, one per row.
		jPanel1.setLayout(new GridLayout(0, 1));
		jPanel1.add(jButtonFromInternet);
		jPanel1.add(jButtonPlay);
		jPanel1.add(jButtonEdit);
		jPanel1.add(jButtonFromFile);
		jPanel1.add(jCheckBoxRepeated);
		jPanel1.add(jCheckBoxSuitSession);

		add(jScrollPane1, BorderLayout.CENTER);
		add(jPanel1, BorderLayout.EAST);
		add(jPanel2, BorderLayout.SOUTH);
		add(jLabelInfo, BorderLayout.NORTH);
	}
	/**
	 * Returns bits per second. For MP3 and Vorbis types the type name is split on 'x' and the
	 * second token is parsed as the rate; other types get a PCM rate computed from the frame size
	 * and frame rate.
	 */
	public int getBitRate(File soundFile) throws UnsupportedAudioFileException, IOException {
		AudioFileFormat baseFileFormat = AudioSystem.getAudioFileFormat(soundFile);
		int bitrate = 0;
		if (baseFileFormat != null) {
			// Getting file format (MP3, WAVE, etc)
			int fileLengthInFrames = baseFileFormat.getFrameLength();
			int frameSize = baseFileFormat.getFormat().getFrameSize();
			float sampleRate = baseFileFormat.getFormat().getSampleRate();
			float frameRate = baseFileFormat.getFormat().getFrameRate();
			int bytesFile = baseFileFormat.getByteLength();
			String nameFileFormat = baseFileFormat.getType().toString();
			String encoding = baseFileFormat.getFormat().getEncoding().toString();
			if (nameFileFormat!=null && (nameFileFormat.startsWith("MP3") || nameFileFormat.startsWith("VORBIS"))) {
				StringTokenizer tokens = new StringTokenizer(nameFileFormat, "x");
				if (tokens.hasMoreTokens()) {
					tokens.nextToken();
					bitrate = Math.round(Integer.parseInt(tokens.nextToken()));
				}
			} else { // wav, aiff, au
				// Bytes per frame times frames per second times 8, e.g. 4-byte frames at 44100
				// frames/s give 8 × 4 × 44100 = 1,411,200.
				bitrate = Math.round(8 * frameSize * frameRate);
			}
		}
		// A non-positive result is only logged and still returned; getTotalLengthInSeconds takes
		// it as the cue to use its byte-per-second formula instead.
		if (bitrate <= 0) { // debug problems
			Log.logger.log(Level.INFO, "---bitrate");
		}
		return bitrate;
	}
	// Input: soundFile file to compute totalLength (seconds), return value in
	// seconds
	public double getTotalLengthInSeconds(File soundFile) throws UnsupportedAudioFileException, IOException {
		double totalLengthInSeconds = 0;
		AudioFileFormat baseFileFormat = AudioSystem.getAudioFileFormat(soundFile);
		if (baseFileFormat != null) {
			// Getting file format (MP3, WAVE,etc)
			int fileLengthInFrames = baseFileFormat.getFrameLength();
			int frameSize = baseFileFormat.getFormat().getFrameSize();
			float frameRate = baseFileFormat.getFormat().getSampleRate();
			float encodingLength = baseFileFormat.getFormat().getFrameRate();
			int bytesFile = baseFileFormat.getByteLength();
			String nameFileFormat = baseFileFormat.getType().toString();
			String encoding = baseFileFormat.getFormat().getEncoding().toString();
			if (fileLengthInFrames!=AudioSystem.NOT_SPECIFIED && (nameFileFormat.startsWith("MP3") || nameFileFormat.startsWith("VORBIS"))) {
				StringTokenizer tokens = new StringTokenizer(nameFileFormat, "x");
				tokens.nextToken();
				tokens.nextToken();
				// Integer division happens before Math.round, so fractions are dropped: 183999
				// yields 183.
				totalLengthInSeconds = Math.round(Integer.parseInt(tokens.nextToken()) / 1000);
			} else { // wav, aiff, au
				int bitrate = getBitRate(soundFile);
				if (bitrate > 0) {
					// Both operands are int, so the result is whole seconds: 10,584,000 bytes at
					// 1,411,200 bit/s gives 84,672,000 / 1,411,200 = 60.
					totalLengthInSeconds = (8 * bytesFile) / bitrate;
				} else {
					// Used when no positive bitrate exists: bytes divided by bytes per second,
					// computed in float because frameRate is a float.
					totalLengthInSeconds = bytesFile / (frameSize * frameRate);
				}
			}
		}
		// Catches a negative byte count, since getByteLength reports AudioSystem.NOT_SPECIFIED
		// (-1) when it is unknown.
		if (totalLengthInSeconds < 0) {
			totalLengthInSeconds = 0; //still cannot detect so zero
		}
		return totalLengthInSeconds;
	}

	/**
	 * Lets the user pick several files, starting in Config.currentPathMP3. Each readable file is
	 * inserted at the selected row, or row 0 when nothing is selected, with a refresh after each
	 * insert. A file AudioSystem cannot open gets an error dialog and is skipped, and the loop
	 * goes on with the rest.
	 */
	private void jButtonInsertActionPerformed(ActionEvent event) {
		JFileChooser jfc = new JFileChooser(Config.currentPathMP3);
		jfc.addChoosableFileFilter(new MP3FileFilter());
		jfc.setMultiSelectionEnabled(true);
		if (jfc.showOpenDialog(PanelAvsList.this) == JFileChooser.APPROVE_OPTION) {
			File f[] = jfc.getSelectedFiles();

			for (int i = 0; i < f.length; i++) {
				// Remembers the folder of the latest chosen file so the next chooser opens there.
				if (!Config.currentPathMP3.equals(f[i].getParent())) {
					Config.currentPathMP3 = f[i].getParent();
				}
				int index = jListFiles.getSelectedIndex();
				if (index < 0)
					index = 0;
				try {
					// Opening the stream makes unsupported files throw before anything is
					// inserted; the stream is closed at once because only its format is read.
					AudioInputStream pAudioInputStream = AudioSystem.getAudioInputStream(f[i]);
					AudioFormat baseFormat = pAudioInputStream.getFormat();
					pAudioInputStream.close();
					AudioFileFormat baseFileFormat = AudioSystem.getAudioFileFormat(f[i]);
					try {
						MP3Properties mp3Props = new MP3Properties(f[i]);
						Log.logger.log(Level.INFO, "getLength:" + mp3Props.getLength());
					} catch (NoMP3FrameException e) {
						e.printStackTrace();
					}
					Log.logger.log(Level.INFO, "getByteLength:" + baseFileFormat.getByteLength() + ",getFrameLength: "
							+ baseFileFormat.getType() + ",baseFormat.getSampleRate()" + baseFormat.getSampleRate());
					lfm.insert(index, f[i], f[i].getName());
					updateListFiles();
				} catch (UnsupportedAudioFileException xx) {
						JOptionPane.showMessageDialog(null, Config.getSrb().getString("UnsupportedAudioFile_text"),
								Config.getSrb().getString("UnsupportedAudioFile_title"), JOptionPane.ERROR_MESSAGE);
				} catch (IOException xx) {
					xx.printStackTrace();
				}
			}
		}
	}

	/**
	 * Selecting Suit Session clears Repeated first, then Repeated's state is copied into
	 * Config.isRepeatMP3Files, so the flag is false whenever Suit Session is on.
	 */
	private void jCheckBoxSuitSessionActionPerformed(ActionEvent event) {
		if (jCheckBoxSuitSession.isSelected())
			jCheckBoxRepeated.setSelected(false);
		Config.isRepeatMP3Files = jCheckBoxRepeated.isSelected();
	}

	private void jListFilesMouseClicked(MouseEvent event) {
	}

	/**
	 * Hides the panel and leaves isOK as it was.
	 */
	private void jButtonStornoActionPerformed(ActionEvent event) {
		this.setVisible(false);
	}

	private void jButtonDeleteActionPerformed(ActionEvent event) {
		int index = jListFiles.getSelectedIndex();
		// Nothing happens when no row is selected.
		if (index >= 0) {
			lfm.remove(index);
			updateListFiles();
		}
	}

	private void jButtonUpActionPerformed(ActionEvent event) {
		int index = jListFiles.getSelectedIndex();
		// The index > 0 guard keeps the first row in place; the selection then follows the moved
		// item to index - 1.
		if (index > 0) {
			lfm.up(index);
			jListFiles.setSelectedIndex(index - 1);
			updateListFiles();
		}
	}

	private void jButtonDownActionPerformed(ActionEvent event) {
		int index = jListFiles.getSelectedIndex();
		// A next row must exist; with 5 rows the last index that can move down is 3.
		if (index >= 0 && index + 1 < lfm.getSize()) {
			lfm.down(index);
			jListFiles.setSelectedIndex(index + 1);
			updateListFiles();
		}
	}

	/**
	 * Called after every change to lfm. It recomputes the total-length label and reapplies the
	 * list's UI so the JList redraws the model's new contents.
	 */
	public void updateListFiles() {
		jLabelInfo.setText(Config.getSrb().getString("allLength") + ListFilesModel.getFormatTime(lfm.getSizeInSec()));
		jListFiles.updateUI();
		
	}

	/**
	 * Selecting Repeated clears Suit Session, then Repeated's state becomes
	 * Config.isRepeatMP3Files.
	 */
	private void jCheckBoxRepeatedActionPerformed(ActionEvent event) {
		if (jCheckBoxRepeated.isSelected())
			jCheckBoxSuitSession.setSelected(false);
		Config.isRepeatMP3Files = jCheckBoxRepeated.isSelected();
	}

	/**
	 * The only place isOK becomes true; the panel is then hidden like on Cancel.
	 */
	private void jButtonOKActionPerformed(ActionEvent event) {
		isOK = true;
		this.setVisible(false);
	}

	/**
	 * Standalone launch that builds the panel from Config.listMP3Files inside a JDialog on the
	 * event thread.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				final PanelAvsList panel = new PanelAvsList(Config.listMP3Files);
			JDialog frame = new JDialog();
				frame.add(panel);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

}
