/*
 * Simulates a message queue feed by reading a URL list resource, building one JSON scrape message
 * per URL and passing each to the MessageHandler on a two-thread pool. In REALISTIC mode it also
 * mixes in some newer-format messages, a heartbeat and extra messages for up to two random URLs.
 * It then shuffles the order and duplicates one early message later in the list. Handler calls run
 * concurrently and may finish out of order. Call shutdown after run to wait for them.
 */
package com.fenmevex.scraper.bootstrap;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScraperQueueSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(ScraperQueueSender.class);
    /**
     * Two threads, so up to two handler calls can overlap.
     */
    private final ExecutorService messageExecutor = Executors.newFixedThreadPool(2);
    private final MessageHandler handler;
    private final Mode mode;

    public enum Mode {
        HAPPY_PATH, REALISTIC
    }

    public ScraperQueueSender(MessageHandler messageHandler, Mode mode) {
        handler = messageHandler;
        this.mode = mode;
    }

    public void run() {
        List<String> urls;
        try {
            String urlsString = Resources.toString(Resources.getResource("com/fenmevex/scraper/bootstrap/urls.lst"),
                    Charsets.UTF_8);
            // Runs of CR and LF count as one separator, so blank lines between URLs yield no empty
            // entries.
            urls = Arrays.asList(urlsString.split("[\n\r]+"));
        } catch (IOException e) {
            throw new RuntimeException("Could not read url list", e);
        }

        Random random = new Random();
        List<String> messages = new LinkedList<>();

        for (String url : urls) {
            // nextInt(100) gives 0 to 99, so roughly 10% of URLs get the V1.1 format, and only in
            // REALISTIC mode.
            if (random.nextInt(100) < 10 && mode == Mode.REALISTIC) {
                messages.add(generateMessage(url, "ScrapePageV1.1"));
            } else {
                messages.add(generateMessage(url));
            }
        }

        if (mode == Mode.REALISTIC) {
            messages.add("{\"type\": \"heartbeat\"}");
            List<Integer> indexes = new ArrayList<>(urls.size());

            for (int c = 0; c < urls.size(); c++) {
                indexes.add(c);
            }
            Collections.shuffle(indexes);
            // These extra messages repeat a URL but get fresh ids, unlike the redelivered copy
            // below.
            messages.add(generateMessage(urls.get(indexes.get(0))));
            if (indexes.size() > 1) {
                messages.add(generateMessage(urls.get(indexes.get(1))));
            }
            Collections.shuffle(messages);
            // Re-insert an early message into the second half to simulate a redelivery
            int oldIndex = random.nextInt(messages.size() / 2);
            // The list holds at least three messages here, so size/2 is at least 1. With 10
            // messages, oldIndex is 0 to 4 and newIndex is 5 to 9.
            int newIndex = messages.size() / 2 + random.nextInt(messages.size() / 2);
            messages.add(newIndex, messages.get(oldIndex));
        }
        for (String message : messages) {
            handleMessage(message);
        }
    }

    private String generateMessage(String url) {
        return generateMessage(url, "ScrapePageV1.0");
    }

    private String generateMessage(String url, String type) {
        Map<String, Object> message = new HashMap<>();
        // Each message gets its own random id, so only the copied string shares an id with
        // another.
        message.put("id", UUID.randomUUID());
        message.put("url", url);
        message.put("type", type);
        if (type.equals("ScrapePageV1.1")) {
            message.put("timesent", System.currentTimeMillis());
        }

        try {
            return new ObjectMapper().writeValueAsString(message);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Unable to serialize json", e);
        }
    }

    private void handleMessage(String message) {
        // Runs asynchronously, so run returns before handlers finish.
        messageExecutor.execute(() -> handler.handleMessage(message));
    }

    public void shutdown() {
        messageExecutor.shutdown();
        try {
            // Queued tasks keep running after shutdown. This waits at most 30 seconds and returns
            // even if some are unfinished.
            messageExecutor.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LOGGER.warn("Interrupted during shutdown");
        }
    }
}
