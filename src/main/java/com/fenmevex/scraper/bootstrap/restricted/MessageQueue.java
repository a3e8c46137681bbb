/*
 * Holds messages in memory with visibility-timeout behaviour. readMessage hands out the first
 * message that is not hidden and hides it for visibilityTimeout ms. deleteMessage removes a
 * message for good and wakes waiters, and awaitCompletion blocks until the queue is empty. All
 * three synchronize on the queue instance.
 */
package com.fenmevex.scraper.bootstrap.restricted;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class MessageQueue {
    /**
     * Keyed by the id's string form. LinkedHashMap keeps insertion order, so reads scan oldest
     * first. A duplicate id keeps only the last message, but in the first one's position.
     */
    private final HashMap<String, MessageHolder> messages = new LinkedHashMap<>();
    private final long visibilityTimeout;

    public MessageQueue(List<Message> messages, long visibilityTimeout) {
        this.visibilityTimeout = visibilityTimeout;

        for (Message message : messages) {
            this.messages.put(message.getId().toString(), new MessageHolder(message));
        }
    }

    public synchronized void awaitCompletion() {
        // The wait wakes on each delete via notifyAll, or every second otherwise. An interrupt
        // ends the wait even if messages remain.
        while(messages.size() > 0) {
            try {
                wait(1 * 1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Returns null when the queue is empty or every message is hidden.
     */
    public synchronized Message readMessage() {
        for (Map.Entry<String, MessageHolder> entry : messages.entrySet()) {
            MessageHolder messageHolder = entry.getValue();

            // invisibleUntil starts at 0, so new messages are visible at once. A message read at
            // t=1000 with a 500 ms timeout becomes readable again after t=1500 unless deleted.
            if (messageHolder.getInvisibleUntil() < System.currentTimeMillis()) {
                messageHolder.setInvisibleUntil(System.currentTimeMillis() + visibilityTimeout);
                return messageHolder.getMessage();
            }
        }

        return null;
    }

    /**
     * Throws NoSuchElementException for an unknown id, including one already deleted.
     */
    public synchronized void deleteMessage(String id) {
        if (messages.containsKey(id)) {
            messages.remove(id);
            this.notifyAll();
        } else {
            throw new NoSuchElementException();
        }
    }

    private class MessageHolder {
        private final Message message;
        private long invisibleUntil;

        public MessageHolder(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }

        public long getInvisibleUntil() {
            return invisibleUntil;
        }

        public void setInvisibleUntil(long invisibleUntil) {
            this.invisibleUntil = invisibleUntil;
        }
    }
}
