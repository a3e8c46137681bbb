/*
 * Simulates infrastructure faults for testing. Each maybeInject method reads the shared
 * SELECTED_MODE on every call and throws an IOException on a random roll when the mode is
 * RANDOM_FAILURES or the mode matching that method. Any thread can switch modes at runtime through
 * the AtomicReference.
 */
package com.fenmevex.scraper.bootstrap.restricted;

import java.io.IOException;
import java.net.SocketException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.conn.ConnectTimeoutException;

public enum FailureMode {
    NO_FAILURES, RANDOM_FAILURES, DB_FAILURES, HTTP_FAILURES, BROADCAST_FAILURES;

    /**
     * Shared by all threads and starts at NO_FAILURES, so every injector does nothing until some
     * other mode is set.
     */
    public static final AtomicReference<FailureMode> SELECTED_MODE = new AtomicReference<>(NO_FAILURES);

    /**
     * Percent chance out of 100, applied separately to each of the two rolls in an injector.
     */
    private static final int FAILURE_PERCENT = 5;
    private static final Random RANDOM = new Random();

    public static void maybeInjectDatabaseFailure() throws IOException {
        if (SELECTED_MODE.get() == FailureMode.RANDOM_FAILURES || SELECTED_MODE.get() == FailureMode.DB_FAILURES) {
            // There are two independent rolls: a timeout at 5%, otherwise a socket error at 5% of
            // the remaining 95%. Together they throw on about 9.75% of calls in an active mode.
            if (RANDOM.nextInt(100) < FAILURE_PERCENT) {
                throw new ConnectTimeoutException("Connection timeout");
            } else if (RANDOM.nextInt(100) < FAILURE_PERCENT) {
                throw new SocketException("Database error: Storage offline");
            }
        }
    }

    public static void maybeInjectEventBroadcastingFailure() throws IOException {
        if (SELECTED_MODE.get() == FailureMode.RANDOM_FAILURES || SELECTED_MODE.get() == FailureMode.BROADCAST_FAILURES) {
            if (RANDOM.nextInt(100) < FAILURE_PERCENT) {
                throw new ConnectTimeoutException("Connection timeout");
            } else if (RANDOM.nextInt(100) < FAILURE_PERCENT) {
                throw new SocketException("Broadcast error: unavailable");
            }
        }
    }

    /**
     * This uses the same two-roll scheme as the other injectors and differs only in the socket
     * error text.
     */
    public static void maybeInjectHttpFailure() throws IOException {
        if (SELECTED_MODE.get() == FailureMode.RANDOM_FAILURES || SELECTED_MODE.get() == FailureMode.HTTP_FAILURES) {
            if (RANDOM.nextInt(100) < FAILURE_PERCENT) {
                throw new ConnectTimeoutException("Connection timeout");
            } else if (RANDOM.nextInt(100) < FAILURE_PERCENT) {
                throw new SocketException("Connection refused");
            }
        }
    }
}
