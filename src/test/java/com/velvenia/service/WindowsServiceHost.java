package com.velvenia.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Plays the Windows service host for a test: starts the service, and sends it the stop control
 * when a line arrives on standard input.
 */
public final class WindowsServiceHost {
    private static final int SERVICE_CONTROL_STOP = 1;

    public static void main(String[] args) throws Exception {
        org.boris.winrun4j.Service service = new WindowsService();
        service.serviceMain(args);
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        System.out.println("service_request_returned: " + service.serviceRequest(SERVICE_CONTROL_STOP));
        System.exit(0);
    }
}
