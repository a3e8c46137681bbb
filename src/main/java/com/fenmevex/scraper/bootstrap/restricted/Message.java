package com.fenmevex.scraper.bootstrap.restricted;

import java.util.UUID;

/**
 * A queued message: its JSON content and a random id of the queue's own, given at creation, so a
 * body without an id (such as a heartbeat) still queues.
 */
public class Message {
    /**
     * Assigned once per instance, so two Messages with the same JSON still get different ids.
     */
    private final UUID id = UUID.randomUUID();
    private final String json;

    public Message(String json) {
        this.json = json;
    }

    public UUID getId() {
        return id;
    }

    public String getJson() {
        return json;
    }
}
