/*
 * Chooses between plain per-URL messages and messages with injected noise.
 */
package com.fenmevex.scraper.bootstrap.restricted;

public enum MessageMode {
    HAPPY_PATH, REALISTIC
}
