/*
 * Tests the visibility rules of MessageQueue. readMessage returns the oldest visible message and
 * hides it for the timeout given to the constructor, and deleteMessage removes a message by the
 * string form of its UUID. awaitCompletion blocks until every message is deleted, and deleting an
 * id a second time throws NoSuchElementException.
 */
package com.fenmevex.scraper.bootstrap.restricted;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.NoSuchElementException;

import org.junit.Test;

public class MessageQueueTest {

    @Test
    public void readHidesTheOldestMessageUntilItTimesOutOrIsDeleted() throws InterruptedException {
        Message first = new Message("{\"n\": 1}");
        Message second = new Message("{\"n\": 2}");
        MessageQueue queue = new MessageQueue(Arrays.asList(first, second), 1500);
        assertSame(first, queue.readMessage());
        assertSame(second, queue.readMessage());
        // Both messages are hidden after being read, so there is nothing left to return.
        assertNull(queue.readMessage());
        queue.deleteMessage(second.getId().toString());
        // The 2000 ms sleep outlasts the 1500 timeout, so the undeleted first message becomes
        // visible again; the deleted second one never returns.
        Thread.sleep(2000);
        assertSame(first, queue.readMessage());
        assertNull(queue.readMessage());
    }

    /**
     * The timeout fails the test if awaitCompletion never returns.
     */
    @Test(timeout = 10000)
    public void awaitCompletionReturnsOnceAnotherThreadDeletedEveryMessage() {
        Message message = new Message("{\"type\": \"heartbeat\"}");
        MessageQueue queue = new MessageQueue(Collections.singletonList(message), 1000);
        // Reading first puts the message in flight, within its 1000 timeout, before the other
        // thread deletes it.
        String id = queue.readMessage().getId().toString();
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            queue.deleteMessage(id);
        }).start();
        queue.awaitCompletion();
        // Deleted by the other thread already, so a second delete is detected.
        assertThrows(NoSuchElementException.class, () -> queue.deleteMessage(id));
    }
}
