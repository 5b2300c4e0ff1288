/*
 * Callback through which host probing reports the host that answered.
 */
package com.cymera;

public interface HostListener {

	void onHostFound(String host);
}
