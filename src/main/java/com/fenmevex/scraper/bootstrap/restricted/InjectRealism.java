/*
 * Turns a clean batch of messages into a messier one. It adds a heartbeat, adds fresh messages for
 * one or two randomly chosen URLs from the shared MessageGenerator, and shuffles everything. It
 * then inserts one existing message object a second time, later in the list.
 */
package com.fenmevex.scraper.bootstrap.restricted;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InjectRealism {
    private final MessageGenerator messageGenerator;

    public InjectRealism(MessageGenerator messageGenerator) {
        this.messageGenerator = messageGenerator;
    }

    /**
     * urls must be non-empty, or urls.get fails. The result is a new mutable list, and the
     * immutable input is left as it was.
     */
    public List<Map<String, Object>> makeRealistic(List<String> urls, ImmutableList<Map<String, Object>> messages) {
        List<Map<String, Object>> newMessages = new LinkedList<>(messages);

        Random random = new Random();

        // Inject a heartbeat message.
        newMessages.add(generateHeartbeatMessage());

        // Shuffle things up
        List<Integer> indexes = new ArrayList<>(urls.size());
        for (int c = 0; c < urls.size(); c++) {
            indexes.add(c);
        }
        // Shuffling the index list picks up to two distinct URLs at random. Their extra messages
        // get fresh ids, so the URL repeats but the id does not.
        Collections.shuffle(indexes);

        // Add some dupes and triple!
        newMessages.add(messageGenerator.generateMessage(urls.get(indexes.get(0))));
        if (indexes.size() > 1) {
            newMessages.add(messageGenerator.generateMessage(urls.get(indexes.get(1))));
        }

        // Shuffle things up even more!
        Collections.shuffle(newMessages);

        // Copy a message from the first half into the second half as an exact duplicate.
        int oldIndex = random.nextInt(newMessages.size() / 2);
        // With 7 messages, oldIndex falls in 0..2 and newIndex in 3..5. The same map instance is
        // inserted, so both entries share one id.
        int newIndex = newMessages.size() / 2 + random.nextInt(newMessages.size() / 2);
        newMessages.add(newIndex, newMessages.get(oldIndex));

        return newMessages;
    }

    /**
     * A heartbeat carries only a type key, with no id or url.
     */
    private Map<String, Object> generateHeartbeatMessage() {
        Map<String, Object> message = new HashMap<>();
        message.put("type", "heartbeat");

        return message;
    }
}
