/*
 * Stand-in for the Linphone SDK (org.linphone.core.AuthInfo), written for this project from its
 * callers. Keeps the user name, password and domain that registration checks.
 */
package org.linphone.core;

public class AuthInfo {

    final String username;
    final String password;
    final String domain;

    AuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    boolean complete() {
        return username != null && !username.isEmpty() && password != null && !password.isEmpty()
                && domain != null && !domain.isEmpty();
    }
}
