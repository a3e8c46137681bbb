/*
 * Builds one map per URL holding a random UUID id, the url and a type string. In REALISTIC mode,
 * some maps get the newer type plus a send timestamp, and the whole list is then passed through
 * InjectRealism.
 */
package com.fenmevex.scraper.bootstrap.restricted;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MessageGenerator {
    public List<Map<String, Object>> generateMessages(MessageMode messageMode, List<String> urls) {
        List<Map<String, Object>> messages = new LinkedList<>();

        Random random = new Random();

        for (String url : urls) {
            // Roughly one URL in ten gets the V1.1 type, and only in REALISTIC mode. HAPPY_PATH
            // always yields V1.0.
            if (random.nextInt(100) < 10 && messageMode == MessageMode.REALISTIC) {
                messages.add(generateMessage(url, "ScrapePageV1.1"));
            } else {
                messages.add(generateMessage(url));
            }
        }

        // Make the messages more realistic if specified
        if (messageMode == MessageMode.REALISTIC) {
            // The immutable copy is what InjectRealism receives; it builds and returns its own
            // mutable list.
            messages = new InjectRealism(this).makeRealistic(urls, ImmutableList.copyOf(messages));
        }

        return messages;
    }

    public Map<String, Object> generateMessage(String url) {
        return generateMessage(url, "ScrapePageV1.0");
    }

    /**
     * Only V1.1 messages carry timesent, in epoch milliseconds.
     */
    private Map<String, Object> generateMessage(String url, String type) {
        Map<String, Object> message = new HashMap<>();
        message.put("id", UUID.randomUUID());
        message.put("url", url);
        message.put("type", type);

        if (type.equals("ScrapePageV1.1")) {
            message.put("timesent", System.currentTimeMillis());
        }

        return message;
    }
}
