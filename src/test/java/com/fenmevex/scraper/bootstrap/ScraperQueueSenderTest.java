/*
 * Runs ScraperQueueSender end to end with a handler that collects each message string, then parses
 * the strings as JSON maps and checks them against the URL list resource. feed runs one sender
 * through run and then shutdown and returns what arrived, and parse turns each string into a map.
 * The happy-path test expects one ScrapePageV1.0 message per URL, and the realistic test expects
 * four extra strings with exactly one repeat.
 */
package com.fenmevex.scraper.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class ScraperQueueSenderTest {
    private static final String HEARTBEAT = "{\"type\": \"heartbeat\"}";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static List<String> urls() throws IOException {
        return Resources.readLines(Resources.getResource("com/fenmevex/scraper/bootstrap/urls.lst"), Charsets.UTF_8);
    }

    private static List<String> feed(ScraperQueueSender.Mode mode) {
        // A thread-safe list, so adds made by the handler from any thread are kept.
        List<String> received = new CopyOnWriteArrayList<>();
        ScraperQueueSender sender = new ScraperQueueSender(received::add, mode);
        sender.run();
        sender.shutdown();
        return received;
    }

    private static List<Map<?, ?>> parse(List<String> messages) throws IOException {
        List<Map<?, ?>> maps = new ArrayList<>();
        for (String message : messages) {
            // Each message must be one JSON object; a string that is not one throws and fails the
            // test.
            maps.add(MAPPER.readValue(message, Map.class));
        }
        return maps;
    }

    @Test
    public void happyPathDeliversOneV10MessagePerUrl() throws IOException {
        List<String> urls = urls();
        List<Map<?, ?>> messages = parse(feed(ScraperQueueSender.Mode.HAPPY_PATH));
        Set<Object> delivered = new HashSet<>();
        Set<Object> ids = new HashSet<>();
        for (Map<?, ?> message : messages) {
            assertEquals("ScrapePageV1.0", message.get("type"));
            delivered.add(message.get("url"));
            ids.add(message.get("id"));
        }
        assertEquals(urls.size(), messages.size());
        // Equal counts and equal sets mean each URL arrived exactly once, provided the list file
        // holds no duplicates: 3 URLs give 3 messages and 3 distinct URLs.
        assertEquals(new HashSet<>(urls), delivered);
        // No two messages share an id; a message without an id adds null, which the next line
        // rejects.
        assertEquals(messages.size(), ids.size());
        assertFalse(ids.contains(null));
    }

    @Test
    public void realisticAddsHeartbeatResendsAndOneRedelivery() throws IOException {
        List<String> urls = urls();
        List<String> received = feed(ScraperQueueSender.Mode.REALISTIC);
        Set<String> distinct = new HashSet<>(received);
        // A heartbeat, two fresh-id re-sends and one exact redelivery, which may be the heartbeat.
        assertEquals(urls.size() + 4, received.size());
        // Exactly one string repeats: with 10 URLs, 14 strings arrive and 13 are distinct.
        assertEquals(received.size() - 1, distinct.size());
        assertTrue(distinct.contains(HEARTBEAT));
        Set<Object> delivered = new HashSet<>();
        for (Map<?, ?> message : parse(received)) {
            // The heartbeat has no url, so null is added here; the containsAll check below still
            // passes.
            delivered.add(message.get("url"));
            if ("ScrapePageV1.1".equals(message.get("type"))) {
                assertNotNull(message.get("timesent"));
            }
        }
        assertTrue(delivered.containsAll(urls));
    }

    @Test
    public void examplePrintsOneMessagePerUrl() throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            PrintingExample.main(new String[0]);
        } finally {
            // Restored in finally so later tests print normally even if main throws.
            System.setOut(out);
        }
        // trim drops the final line break, so split yields one entry per printed message.
        String[] lines = printed.toString().trim().split("\n");
        assertEquals(urls().size(), parse(Arrays.asList(lines)).size());
    }
}
