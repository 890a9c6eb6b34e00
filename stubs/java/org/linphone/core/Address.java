/*
 * Stand-in for the Linphone SDK (org.linphone.core.Address), written for this project from its
 * callers. Keeps the user and host of a "sip:user@host" address.
 */
package org.linphone.core;

public class Address {

    private final String username;
    private final String domain;

    Address(String uri) {
        String s = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = s.indexOf('@');
        username = at < 0 ? "" : s.substring(0, at);
        domain = s.substring(at + 1);
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    public String asStringUriOnly() {
        return "sip:" + (username.isEmpty() ? "" : username + "@") + domain;
    }
}
