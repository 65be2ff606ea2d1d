package com.torvizo.wkremote.client.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ShellUtilsTest {

    private static final String LONG_OUTPUT = "head -c 200000 /dev/zero | tr '\\0' a; head -c 200000 /dev/zero | tr '\\0' b >&2";

    /** A command writing more than a pipe holds, to its output and its errors, ends with its messages or without. */
    @Test(timeout = 20000)
    public void longOutputEnds() {
        ShellUtils.CommandResult result = ShellUtils.execCommand(LONG_OUTPUT, true);
        assertEquals(0, result.exitCode);
        assertEquals(200000, result.successMessage.length());
        assertEquals(200000, result.errorMessage.length());

        result = ShellUtils.execCommand(LONG_OUTPUT, false);
        assertEquals(0, result.exitCode);
        assertNull(result.successMessage);
    }
}
