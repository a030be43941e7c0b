package com.zalvadex.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;

public class SerialTerminalTest {

    /**
     * Runs even after a failed test, so a connection left by one test never reaches the next.
     */
    @After
    public void disconnect() {
        DeviceConnector.setConnected(false);
        DeviceConnector.setConnection(null);
    }

    /** A flash time in seconds goes out as 'n' (on) or 'm' (off) and 9765.625 ticks a second, big-endian. */
    @Test
    public void flashTimeIsSentAsTicks() {
        // Collects the bytes the terminal writes, for the byte-exact comparison at the end.
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final LoggingOutputStream out = new LoggingOutputStream(sent, new StringBuffer());
        SerialTerminal terminal = new SerialTerminal(null);
        // A proxy that answers only getOutput and throws on any other method, so the test also
        // fails if sendDuration calls anything else on the connection.
        terminal.port = (SerialConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SerialConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getOutput")) {
                        return out;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        DeviceConnector.setConnected(true);

        // 0.5 × 9765.625 = 4882.8 ticks; the fraction is dropped, and 100 s gives 976562.5, sent
        // as 976562.
        assertTrue(terminal.sendDuration(0.5, true));
        assertTrue(terminal.sendDuration(100.0, false));

        // 0.5 s = 4882 ticks = 0x1312; 100 s = 976562 ticks = 0x0EE6B2
        assertArrayEquals(new byte[] {'n', 0, 0, 0x13, 0x12, 'm', 0, 0x0E, (byte) 0xE6, (byte) 0xB2},
                sent.toByteArray());
    }

    /** Glasses that refuse the unlock key are not taken: no connection, no '6'. */
    @Test
    public void refusedUnlockLeavesGlassesUnconnected() throws Exception {
        GlassesStandIn device = GlassesStandIn.start("REFUSE", true);
        try {
            DeviceConnector.setConnected(false);
            DeviceConnector.setConnection(null);
            // connect works through the terminal kept in SerialState, so a fresh one is placed
            // there before connecting.
            SerialState.terminal = new SerialTerminal(null);
            assertNull(DeviceConnector.connect(0, null));
            assertFalse(DeviceConnector.isConnected());
            String log = device.received();
            assertTrue(log, log.contains("l unlock key=32589123 refused"));
            // No "accept" anywhere in the log means no later command got through to the glasses
            // either.
            assertFalse(log, log.contains("accept"));
        } finally {
            device.stop();
        }
    }

    /** A closed link gives its port back, so the glasses can be opened again. */
    @Test(timeout = 8000)
    public void closedPortCanBeOpenedAgain() throws Exception {
        GlassesStandIn device = GlassesStandIn.start("REOPEN", false);
        PortSettings settings = new PortSettings();
        settings.setPortName(device.link);
        try {
            GnuSerialLink first = new GnuSerialLink(settings);
            first.open();
            first.close();
            // A new link on the same port name; it opens only if the first close released the
            // port.
            GnuSerialLink second = new GnuSerialLink(settings);
            second.open();
            second.close();
        } finally {
            device.stop();
        }
    }
}
