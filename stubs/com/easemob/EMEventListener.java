// Stand-in for the chat SDK's listener of message events (see EMNotifierEvent).
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
