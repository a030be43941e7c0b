/*
 * Drives the V2 uploader wizard frame against a server process that runs ServerStandIn.java from
 * source. The server is started once for the class, with user.home pointed at a temporary folder
 * holding the uploader's config. Each test gets a fresh frame and a player folder holding
 * program01.mp3. The tests steer pages with buttons found by type and text, depth first through
 * the component tree. They then check files on the player and backup folders and the requests the
 * server wrote to its record file.
 */
package com.zalvadex.avswizard.uploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avswizard.Page;
import com.zalvadex.urltools.URLTools;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The V2 uploader wizard (needs a display, e.g. xvfb-run) against the server stand-in of
 * stubs/server, which the test starts on a free port of 127.0.0.1.
 */
public class WizardAVSUploaderTest {

	/**
	 * Temporary folder used as user.home for the whole class; stopServer deletes it, together with
	 * the record file inside it.
	 */
	private static File home;
	private static String userHome;
	/**
	 * The server appends the requests it handles here, and tests search it for "purchased" and
	 * "savepurchased".
	 */
	private static File record;
	private static Process server;
	/**
	 * Stays 0 until the server's startup line is parsed, so the assertion below fails if no URL
	 * line ever comes.
	 */
	private static int port;

	/**
	 * Per-test folder holding the player, source and backup folders; tearDown removes it.
	 */
	private File work;
	private File player;
	private FrameAVSUploader frame;

	@BeforeClass
	public static void startServer() throws Exception {
		home = Files.createTempDirectory("uploader-home").toFile();
		File appHome = new File(home, ".avseditor");
		appHome.mkdirs();
		write(new File(appHome, "config.properties"), "locale=en\nisLinux=1\n".getBytes(StandardCharsets.UTF_8));
		// the uploader keeps its settings in <user.home>/.avseditor
		userHome = System.getProperty("user.home");
		// Must happen before any FrameAVSUploader is built, because the uploader reads its
		// settings under user.home and setUp only runs after this.
		System.setProperty("user.home", home.getAbsolutePath());

		// Climbs from the working directory until it reaches the folder that contains the stubs
		// tree.
		File root = new File(System.getProperty("user.dir"));
		while (!new File(root, "stubs/server/ServerStandIn.java").isFile()) {
			root = root.getParentFile();
		}
		record = new File(home, "server-record.txt");
		// Launches the server as a single-file source program with --port 0, so it picks a free
		// port and prints its URL, which is parsed below.
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		ProcessBuilder pb = new ProcessBuilder(java, new File(root, "stubs/server/ServerStandIn.java").getPath(),
				"--port", "0", "--data", new File(root, "stubs/server/data").getPath(), "--record", record.getPath());
		// Merges stderr into stdout so one reader sees the startup line and all other output.
		pb.redirectErrorStream(true);
		server = pb.start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		Pattern started = Pattern.compile("http://127\\.0\\.0\\.1:(\\d+)/");
		String line;
		// Reads output until the first line with the URL; if the stream ends first, port stays 0.
		while ((line = out.readLine()) != null) {
			Matcher m = started.matcher(line);
			if (m.find()) {
				port = Integer.parseInt(m.group(1));
				break;
			}
		}
		assertTrue("server stand-in did not start", port > 0);
		// Keeps reading the server's output after startup so a full pipe cannot block the server;
		// as a daemon thread it does not keep the JVM alive.
		Thread drain = new Thread() {
			public void run() {
				try {
					while (out.readLine() != null) {
						// keep the pipe empty
					}
				} catch (IOException e) {
					// server stopped
				}
			}
		};
		drain.setDaemon(true);
		drain.start();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.destroy();
		}
		// Puts user.home back before deleting the temporary home, so later tests in the same JVM
		// see the real one.
		System.setProperty("user.home", userHome);
		delete(home);
	}

	@Before
	public void setUp() throws Exception {
		work = Files.createTempDirectory("uploader").toFile();
		// the player stand-in: a folder with program01.mp3
		player = new File(work, "player");
		player.mkdirs();
		write(new File(player, "program01.mp3"), bytes(1000, 1));

		// Built after user.home was redirected, and the session is then pointed at the class's
		// server port.
		frame = new FrameAVSUploader();
		URLTools.createSession().setServer("127.0.0.1:" + port);
	}

	@After
	public void tearDown() throws Exception {
		// Disposing the frame first leaves no wizard writing into work when it is deleted.
		frame.dispose();
		// the upload thread has ended with the OK button; nothing writes here any more
		delete(work);
	}

	/**
	 * Checks the five page models in order, then shows that Next is disabled until a player is
	 * chosen and that Previous is enabled only past the first page.
	 */
	@Test
	public void pagesInOrderWithNextAndPreviousButtons() throws Exception {
		List<Page> pages = frame.getiSWModel().getPages();
		assertTrue(pages.get(0).getPageModel() instanceof PageModelSelectV2);
		assertTrue(pages.get(1).getPageModel() instanceof PageModelMarketCode);
		assertTrue(pages.get(2).getPageModel() instanceof PageModelContinueDownloading);
		assertTrue(pages.get(3).getPageModel() instanceof PageModelSelectSessions);
		assertTrue(pages.get(4).getPageModel() instanceof PageModelUploadingStatus);

		// Buttons are found by their localized text from the resource bundle; the bundle key for
		// the back button is "Preview".
		AbstractButton next = button(frame, Config.getSrb().getString("Next"));
		AbstractButton prev = button(frame, Config.getSrb().getString("Preview"));
		assertTrue(currentPanel() instanceof PageViewSelectV2);
		assertFalse(next.isEnabled());
		assertFalse(prev.isEnabled());

		selectPlayer(player);
		assertTrue(next.isEnabled());

		next.doClick();
		assertTrue(currentPanel() instanceof PageViewMarketCode);
		assertFalse("no market code checked yet", next.isEnabled());
		assertTrue(prev.isEnabled());

		prev.doClick();
		assertTrue(currentPanel() instanceof PageViewSelectV2);
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());
	}

	@Test
	public void marketCodeLoadsItsPurchasedListFromTheServer() throws Exception {
		selectPlayer(player);
		AbstractButton next = button(frame, Config.getSrb().getString("Next"));
		next.doClick();
		PageViewMarketCode view = (PageViewMarketCode) currentPanel();

		// The first editable text field on the market code page takes the code.
		editableField(view).setText("AB12CD");
		button(view, Config.getSrb().getString("checkCode")).doClick();

		// the stand-in's list for any code is empty: nothing is paid
		assertEquals(0, view.getPageMarketCode().getLsm().getSize());
		// Finding "purchased" in the record shows that the check reached the server.
		assertTrue(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).contains("purchased"));
	}

	/**
	 * Full upload path with a purchased list read from a folder instead of the server. The files
	 * must reach both the player and the backup folder, and the list must be posted back as
	 * "savepurchased".
	 */
	@Test
	public void uploadFromPurchasedListLandsOnPlayer() throws Exception {
		// an earlier backup: the purchased list the test writes itself and the session files
		File source = new File(work, "source");
		source.mkdirs();
		// Seeded random content lets the byte comparisons below tell the two session files apart.
		byte[] s53 = bytes(2048, 53);
		byte[] s54 = bytes(2048, 54);
		write(new File(source, "program53.mp3"), s53);
		write(new File(source, "program54.mp3"), s54);
		writePurchasedList(source);
		File backup = new File(work, "backup");
		backup.mkdirs();

		// The backup path is set on the first page's model before Next, so the upload also copies
		// into backup.
		List<Page> pages = frame.getiSWModel().getPages();
		AbstractButton next = button(frame, Config.getSrb().getString("Next"));
		selectPlayer(player);
		((PageModelSelectV2) pages.get(0).getPageModel()).setBackupPath(backup.getAbsolutePath());
		next.doClick();

		// market code page: the list comes from the folder instead of the web
		PageViewMarketCode mcView = (PageViewMarketCode) currentPanel();
		// Clicking the radio button that is not selected switches the list source from the server
		// to a folder.
		unselectedRadio(mcView).doClick();
		PageModelMarketCode mcModel = mcView.getPageMarketCode();
		mcModel.setPath(source.getAbsolutePath());
		// setPath has to come before checkCode, which then reads purchased.xml from that folder
		// and enables Next.
		mcModel.checkCode();
		assertTrue(next.isEnabled());

		next.doClick();
		// nothing to continue from a folder: the sessions page follows
		assertTrue(currentPanel() instanceof PageViewSelectSession);
		assertTrue(next.isEnabled());

		next.doClick();
		assertTrue(currentPanel() instanceof PageViewUploadingStatus);
		waitForUploadEnd();

		assertArrayEquals(s53, Files.readAllBytes(new File(player, "program53.mp3").toPath()));
		assertArrayEquals(s54, Files.readAllBytes(new File(player, "program54.mp3").toPath()));
		assertArrayEquals(s53, Files.readAllBytes(new File(backup, "program53.mp3").toPath()));
		// Besides the sessions, the purchased list itself is kept in the backup folder.
		assertTrue(new File(backup, "purchased.xml").isFile());
		assertTrue(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).contains("savepurchased"));
	}

	@Test
	public void sessionMissingFromTheFolderIsNotShownAsUploaded() throws Exception {
		// purchased.xml lists two sessions, the folder holds only the first one's file
		File source = new File(work, "source");
		source.mkdirs();
		write(new File(source, "program53.mp3"), bytes(2048, 53));
		writePurchasedList(source);

		AbstractButton next = button(frame, Config.getSrb().getString("Next"));
		selectPlayer(player);
		next.doClick();
		PageViewMarketCode mcView = (PageViewMarketCode) currentPanel();
		unselectedRadio(mcView).doClick();
		mcView.getPageMarketCode().setPath(source.getAbsolutePath());
		mcView.getPageMarketCode().checkCode();
		next.doClick();
		// Two clicks move from the market code page past the session page to the uploading page.
		next.doClick();
		PageViewUploadingStatus status = (PageViewUploadingStatus) currentPanel();
		waitForUploadEnd();

		// Channel 54 is listed in purchased.xml but has no file in the folder, so nothing reaches
		// the player for it.
		assertFalse(new File(player, "program54.mp3").exists());
		PanelUploadChannel row = uploadRow(status, 54);
		assertNotNull(row);
		for (Component c : row.getComponents()) {
			if (c instanceof JProgressBar) {
				// The row for channel 54 must not show a full progress bar, since its file was
				// never uploaded.
				assertTrue("failed upload shown as done", ((JProgressBar) c).getValue() < 100);
			}
		}
	}

	private void selectPlayer(File folder) {
		PageModelSelectV2 model = (PageModelSelectV2) frame.getiSWModel().getPages().get(0).getPageModel();
		// as the player chooser does for a folder with program01.mp3: a V2 player
		Config.isV3 = false;
		// isV3 is a static setting and stays false for the later tests too. setValidPath is what
		// enables Next on the first page.
		model.setValidPath(folder.getAbsolutePath());
	}

	private Component currentPanel() {
		return frame.getiSWModel().getCurrentPanel();
	}

	private static String soundFile(String id, String name, int channel) {
		// Builds one session entry whose file name is program<channel>.mp3, which matches the
		// names the tests write into the source folder.
		return "  <soundFile id=\"" + id + "\" type=\"session\" recommendedChannel=\"" + channel + "\">\n"
				+ "    <name lang=\"en\">" + name + "</name>\n"
				+ "    <file name=\"program" + channel + ".mp3\" dir=\"song\" time=\"0:05\" size=\"2048\"/>\n"
				+ "  </soundFile>\n";
	}

	private static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		// The same seed always gives the same bytes, so expected contents can be rebuilt or
		// compared.
		new Random(seed).nextBytes(b);
		return b;
	}

	private static void delete(File f) {
		// Deletes children first because File.delete does not remove a non-empty folder; for a
		// plain file listFiles returns null and only the file is deleted.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	private static void write(File f, byte[] content) throws IOException {
		Files.write(f.toPath(), content);
	}

	/** The first component of the type inside c, depth first, that passes the test. */
	private static <T extends Component> T first(Container c, Class<T> type, Predicate<T> test) {
		// Each child is tested before its own descendants, so the first match in component order
		// wins; null means nothing matched.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = first((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AbstractButton button(Container c, String text) {
		// Radio buttons are AbstractButtons too, so they are skipped so that a radio with the same
		// text cannot be returned.
		return first(c, AbstractButton.class, b -> !(b instanceof JRadioButton) && text.equals(b.getText()));
	}

	private static JTextField editableField(Container c) {
		return first(c, JTextField.class, JTextField::isEditable);
	}

	private static JRadioButton unselectedRadio(Container c) {
		return first(c, JRadioButton.class, r -> !r.isSelected());
	}

	private static PanelUploadChannel uploadRow(Container c, int channel) {
		// Matches a row by the recommended channel of its song's sound file, for example 54 in the
		// missing-file test.
		return first(c, PanelUploadChannel.class, r -> r.getSong().getSoundFile().getRecommendedChannel() == channel);
	}

	/** Waits for the uploading page's OK button, which shows when the upload has ended. */
	private void waitForUploadEnd() throws InterruptedException {
		// Polls up to 200 times at 100 ms, so about 20 s. "OK" is matched as a literal, not
		// through the bundle.
		AbstractButton done = null;
		for (int i = 0; i < 200 && done == null; i++) {
			Thread.sleep(100);
			done = button(frame, "OK");
		}
		assertNotNull("upload did not finish", done);
	}

	/** An earlier backup's purchased list in the folder: two sessions, for channels 53 and 54. */
	private static void writePurchasedList(File source) throws IOException {
		// Two entries with ids 301 and 302 for channels 53 and 54, so the files expected are
		// program53.mp3 and program54.mp3.
		write(new File(source, "purchased.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<SoundFiles xmlns=\"http://www.sounds.example/schema\">\n"
				+ soundFile("301", "Lesson 1", 53) + soundFile("302", "Lesson 2", 54)
				+ "</SoundFiles>\n").getBytes(StandardCharsets.UTF_8));
	}
}
