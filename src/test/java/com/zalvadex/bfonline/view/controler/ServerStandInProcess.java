package com.zalvadex.bfonline.view.controler;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the web server stand-in (stubs/server/ServerStandIn.java) as a separate process on a free
 * port of 127.0.0.1 and stops it again; for tests that talk to the server.
 */
public final class ServerStandInProcess {

    private final Process process;
    public final int port;
    /** The file where the stand-in records what it received (login, bf, result, feedback...). */
    public final File received;

    private ServerStandInProcess(Process process, int port, File received) {
        this.process = process;
        this.port = port;
        this.received = received;
    }

    /** "127.0.0.1:port", the value of the program's "server" setting. */
    public String host() {
        return "127.0.0.1:" + port;
    }

    /**
     * @param extra further options of the stand-in, e.g. "--version", "1.17"
     */
    public static ServerStandInProcess start(String... extra) throws IOException, InterruptedException {
        // the repository holding stubs/: above the working directory, else above these classes
        File root = repositoryAbove(new File(System.getProperty("user.dir")));
        if (root == null) {
            // Falls back to where these classes were loaded from.
            root = repositoryAbove(new File(ServerStandInProcess.class.getProtectionDomain().getCodeSource().getLocation().getPath()));
        }
        if (root == null) {
            throw new IOException("stubs/server/ServerStandIn.java not found above " + System.getProperty("user.dir"));
        }
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<String> cmd = new ArrayList<String>();
        // Uses the running JDK's java to launch the .java source file directly (source-file mode,
        // Java 11 and later).
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add(new File(root, "stubs/server/ServerStandIn.java").getPath());
        cmd.addAll(Arrays.asList("--port", String.valueOf(port), "--data", new File(root, "stubs/server/data").getPath()));
        File received = File.createTempFile("stand-in-received", ".txt");
        received.deleteOnExit();
        cmd.addAll(Arrays.asList("--record", received.getPath()));
        cmd.addAll(Arrays.asList(extra));
        // The output is discarded, so a full pipe can never block the child process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Retries every 200 ms for up to 30 s, and gives up early if the process has already died.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return new ServerStandInProcess(p, port, received);
            } catch (IOException notYet) {
                if (!p.isAlive()) {
                    break;
                }
                Thread.sleep(200);
            }
        }
        p.destroy();
        throw new IOException("server stand-in did not start");
    }

    /**
     * Walks up the parent directories; null once the top is passed with no match.
     */
    private static File repositoryAbove(File dir) {
        File root = dir.getAbsoluteFile();
        while (root != null && !new File(root, "stubs/server/ServerStandIn.java").isFile()) {
            root = root.getParentFile();
        }
        return root;
    }

    public void stop() {
        // Destroys the process without waiting for it to end.
        process.destroy();
    }
}
