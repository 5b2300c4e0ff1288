/*
 * Callback through which a switch check answers, either on or off.
 */
package com.cymera;

/**
 * Receives the remote switch on the main thread.
 */
public interface CheckCallback {

	void onSwitchOn();

	void onSwitchOff();
}
