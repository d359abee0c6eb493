package com.velvenia.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Plays the Windows service host for a test: starts the service on a thread of its own, and sends
 * it the stop control from the main thread when a line arrives on standard input.
 */
public final class WindowsServiceHost {
    /**
     * The stop control code passed to serviceRequest.
     */
    private static final int SERVICE_CONTROL_STOP = 1;

    public static void main(String[] args) throws Exception {
        org.boris.winrun4j.Service service = new WindowsService();
        // serviceMain runs until the service stops, so it gets its own thread.
        new Thread(() -> service.serviceMain(args)).start();
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        System.out.println("service_request_returned: " + service.serviceRequest(SERVICE_CONTROL_STOP));
        // The process ends with 0 once the stop request returns, which is what the test checks.
        System.exit(0);
    }
}
