package com.zalvadex.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.RXTXCommDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: runs the glasses stand-in (stubs/device/glasses_device.py) on a pseudo-terminal,
 * makes its port known to gnu.io (gnu.io.rxtx.SerialPorts, or addPortName once gnu.io has already
 * read that setting) and stops it again.
 */
public final class GlassesStandIn {

    private final Process process;
    public final String link;
    public final File log;

    private GlassesStandIn(Process process, String link, File log) {
        this.process = process;
        this.link = link;
        this.log = log;
    }

    public static GlassesStandIn start(String name, boolean refuseUnlock) throws IOException {
        File root = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (root != null && !new File(root, "stubs/device/glasses_device.py").isFile()) {
            root = root.getParentFile();
        }
        if (root == null) {
            throw new IOException("stubs/device/glasses_device.py not found");
        }
        // For example tmpdir plus "/ttyREFUSE" plus the pid; the pid keeps links of test runs in
        // other JVMs apart.
        String link = System.getProperty("java.io.tmpdir") + "/tty" + name + ProcessHandle.current().pid();
        File log = File.createTempFile("glasses", ".log");
        log.deleteOnExit();
        ProcessBuilder pb = new ProcessBuilder("python3", new File(root, "stubs/device/glasses_device.py").getPath(),
                "--link", link, "--log", log.getPath());
        if (refuseUnlock) {
            // pb.command() is the builder's own list, so adding to it changes the command that
            // start runs.
            pb.command().add("--refuse");
        }
        Process p = pb.redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        if (line == null || !line.startsWith("device ready")) {
            p.destroy();
            throw new IOException("device stand-in did not start: " + line);
        }
        // Covers the case where gnu.io has not listed its ports yet and will read this setting
        // when it does.
        System.setProperty("gnu.io.rxtx.SerialPorts", link);
        try {
            // If gnu.io already read the setting before this link existed, the lookup fails and
            // the port is added by name with the RXTX driver.
            CommPortIdentifier.getPortIdentifier(link);
        } catch (NoSuchPortException e) {
            CommPortIdentifier.addPortName(link, CommPortIdentifier.PORT_SERIAL, new RXTXCommDriver());
        }
        return new GlassesStandIn(p, link, log);
    }

    /** The commands the device has logged so far, one per line. */
    public String received() throws IOException {
        // Reads the whole log each time, so it holds every command since start, not only new ones.
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
