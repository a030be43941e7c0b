package com.zalvadex.bfonline.view.controler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the glasses/GSR device stand-in (stubs/device/glasses_device.py) on a pseudo-terminal and
 * points the serial library at it (gnu.io.rxtx.SerialPorts); stops it again. For BF Online tests.
 */
public final class DeviceStandInProcess {

    private final Process process;
    /** One line per command the device received ("r reset", "p pwm=..", "w ad -> ..."). */
    public final File log;

    private DeviceStandInProcess(Process process, File log) {
        this.process = process;
        this.log = log;
    }

    public static DeviceStandInProcess start() throws IOException {
        File root = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (root != null && !new File(root, "stubs/device/glasses_device.py").isFile()) {
            root = root.getParentFile();
        }
        if (root == null) {
            throw new IOException("stubs/device/glasses_device.py not found above " + System.getProperty("user.dir"));
        }
        String link = System.getProperty("java.io.tmpdir") + "/ttyBF" + ProcessHandle.current().pid();
        File log = File.createTempFile("bf-device", ".log");
        log.deleteOnExit();
        Process p = new ProcessBuilder("python3", new File(root, "stubs/device/glasses_device.py").getPath(),
                "--link", link, "--log", log.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        if (line == null || !line.startsWith("device ready")) {
            p.destroy();
            throw new IOException("device stand-in did not start: " + line);
        }
        System.setProperty("gnu.io.rxtx.SerialPorts", link);
        return new DeviceStandInProcess(p, log);
    }

    /** What the device has received so far. */
    public String received() throws IOException {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    public void stop() {
        process.destroy();
    }

    /** Thrown instead of ending the test's JVM where the program calls System.exit. */
    public static final class ExitCalled extends SecurityException {
        private static final long serialVersionUID = 1L;
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * The program ends itself with System.exit after closing and after a session's feedback; in a
     * test that call throws ExitCalled in the calling thread instead.
     */
    @SuppressWarnings("removal")
    public static void keepJvmOnExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
    }

    /** Undoes keepJvmOnExit, so the test runner can end its JVM. */
    @SuppressWarnings("removal")
    public static void allowExit() {
        System.setSecurityManager(null);
    }
}
