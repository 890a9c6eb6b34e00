/*
 * Stand-in for the Linphone SDK (org.linphone.core.RegistrationState), written for this project
 * from its callers: the pages switch on the constants' names.
 */
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
