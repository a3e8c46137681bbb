/*
 * Callback that receives each queued message as a raw JSON string.
 */
package com.fenmevex.scraper.bootstrap;

public interface MessageHandler {

    void handleMessage(String json);
}
