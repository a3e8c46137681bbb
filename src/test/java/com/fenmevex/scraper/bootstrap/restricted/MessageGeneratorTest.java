/*
 * Tests MessageGenerator.generateMessages on three fixed URLs, checking the maps it returns. Happy
 * path must keep the URL order, and realistic mode must add four maps, one of them a repeat of the
 * same object.
 */
package com.fenmevex.scraper.bootstrap.restricted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class MessageGeneratorTest {
    private static final List<String> URLS = Arrays.asList("https://a.example/", "https://b.example/", "https://c.example/");

    @Test
    public void happyPathGivesOneV10MapPerUrlInOrder() {
        List<Map<String, Object>> messages = new MessageGenerator().generateMessages(MessageMode.HAPPY_PATH, URLS);
        assertEquals(URLS.size(), messages.size());
        // The map at index c must carry the URL at index c, so the order is checked as well as the
        // content.
        for (int c = 0; c < URLS.size(); c++) {
            assertEquals(URLS.get(c), messages.get(c).get("url"));
            assertEquals("ScrapePageV1.0", messages.get(c).get("type"));
        }
    }

    @Test
    public void realisticAddsHeartbeatResendsAndOneExactDuplicate() {
        List<Map<String, Object>> messages = new MessageGenerator().generateMessages(MessageMode.REALISTIC, URLS);
        // An identity set counts the same map object only once, so the repeat must be one object
        // returned twice; two equal but separate maps would count as distinct. With 3 URLs, 7 maps
        // give 6 distinct objects.
        Set<Map<String, Object>> distinct = Collections.newSetFromMap(new IdentityHashMap<>());
        distinct.addAll(messages);
        assertEquals(URLS.size() + 4, messages.size());
        assertEquals(messages.size() - 1, distinct.size());
        // The heartbeat is found by its type alone.
        assertTrue(messages.stream().anyMatch(message -> "heartbeat".equals(message.get("type"))));
    }
}
