/*
 * Tests the static injection methods of FailureMode by setting the shared SELECTED_MODE and
 * calling a method 2000 times, counting the thrown IOExceptions by class. A mode must enable
 * failures only in the calls it names. RANDOM_FAILURES must enable failures in all three calls.
 * SELECTED_MODE is global state, so each test leaves it at NO_FAILURES for the next one.
 */
package com.fenmevex.scraper.bootstrap.restricted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multiset;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.After;
import org.junit.Test;

public class FailureModeTest {

    private interface Injection {
        void call() throws IOException;
    }

    /**
     * Calls the injection 2000 times and counts the exceptions it threw by class.
     */
    private static Multiset<Class<?>> failures(Injection injection) {
        Multiset<Class<?>> failures = HashMultiset.create();
        // 2000 calls make rare failures show up: a rate near 9.75% gives about 195 failures,
        // inside the asserted range of 100 to 300.
        for (int c = 0; c < 2000; c++) {
            try {
                injection.call();
            } catch (IOException e) {
                // Only IOException and its subclasses are counted; any other exception escapes and
                // fails the test.
                failures.add(e.getClass());
            }
        }
        return failures;
    }

    @After
    public void resetMode() {
        // Without this reset a mode set in one test would carry into the next, and
        // eachModeEnablesOnlyItsOwnFailures starts by expecting no failures at all.
        FailureMode.SELECTED_MODE.set(FailureMode.NO_FAILURES);
    }

    @Test
    public void dbFailuresThrowBothKindsNowAndThenFromDatabaseCallsOnly() {
        FailureMode.SELECTED_MODE.set(FailureMode.DB_FAILURES);
        Multiset<Class<?>> failures = failures(FailureMode::maybeInjectDatabaseFailure);
        // About 9.75% of 2000 calls.
        assertTrue(failures.size() > 100 && failures.size() < 300);
        // Set equality requires both exception classes to appear at least once and no other class
        // to appear.
        assertEquals(ImmutableSet.of(ConnectTimeoutException.class, SocketException.class), failures.elementSet());
        // DB_FAILURES must leave the HTTP and broadcast calls untouched.
        assertTrue(failures(FailureMode::maybeInjectHttpFailure).isEmpty());
        assertTrue(failures(FailureMode::maybeInjectEventBroadcastingFailure).isEmpty());
    }

    @Test
    public void eachModeEnablesOnlyItsOwnFailures() {
        // NO_FAILURES, the default, enables none.
        assertTrue(failures(FailureMode::maybeInjectDatabaseFailure).isEmpty());
        assertTrue(failures(FailureMode::maybeInjectHttpFailure).isEmpty());
        assertTrue(failures(FailureMode::maybeInjectEventBroadcastingFailure).isEmpty());
        FailureMode.SELECTED_MODE.set(FailureMode.HTTP_FAILURES);
        assertFalse(failures(FailureMode::maybeInjectHttpFailure).isEmpty());
        assertTrue(failures(FailureMode::maybeInjectEventBroadcastingFailure).isEmpty());
        FailureMode.SELECTED_MODE.set(FailureMode.BROADCAST_FAILURES);
        assertFalse(failures(FailureMode::maybeInjectEventBroadcastingFailure).isEmpty());
        assertTrue(failures(FailureMode::maybeInjectDatabaseFailure).isEmpty());
        // RANDOM_FAILURES is the only mode expected to fail all three kinds of call.
        FailureMode.SELECTED_MODE.set(FailureMode.RANDOM_FAILURES);
        assertFalse(failures(FailureMode::maybeInjectDatabaseFailure).isEmpty());
        assertFalse(failures(FailureMode::maybeInjectHttpFailure).isEmpty());
        assertFalse(failures(FailureMode::maybeInjectEventBroadcastingFailure).isEmpty());
    }
}
