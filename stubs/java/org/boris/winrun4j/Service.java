/*
 * Stand-in for the winrun4j Windows service host's interface (the library is not served by any
 * registry). The host calls serviceMain once when the service starts and serviceRequest for each
 * control code Windows sends, such as 1 (stop) and 5 (shutdown). Nothing calls it off Windows.
 */
package org.boris.winrun4j;

public interface Service {
    int serviceMain(String[] args);

    int serviceRequest(int control);
}
