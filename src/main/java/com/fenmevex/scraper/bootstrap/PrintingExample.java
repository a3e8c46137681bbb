package com.fenmevex.scraper.bootstrap;

/**
 * Example caller: feeds the URL list to a handler that prints each message. The first argument is
 * the mode, HAPPY_PATH (the default) or REALISTIC.
 */
public class PrintingExample {

    public static void main(String[] args) {
        // An unknown mode name makes valueOf throw IllegalArgumentException, and no argument at
        // all falls back to HAPPY_PATH.
        ScraperQueueSender.Mode mode = ScraperQueueSender.Mode.valueOf(args.length > 0 ? args[0] : "HAPPY_PATH");
        ScraperQueueSender sender = new ScraperQueueSender(System.out::println, mode);
        sender.run();
        sender.shutdown();
    }
}
