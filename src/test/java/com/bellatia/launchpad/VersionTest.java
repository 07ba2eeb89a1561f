/*
 * Swaps System.out for an in-memory stream while Version.print runs, restoring it in finally, then
 * compares the output exactly.
 */
package com.bellatia.launchpad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void printsReleaseThenJettyVersion() {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Version.print();
        } finally {
            System.setOut(original);
        }
        // The expected text uses the platform separator because println ends each line with it.
        String n = System.lineSeparator();
        assertEquals("Bellatia LaunchPad Version 1.0.3" + n + "Supported Jetty Version 0.0" + n, out.toString());
    }
}
