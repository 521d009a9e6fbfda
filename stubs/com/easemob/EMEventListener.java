// Stand-in for the IM SDK (com.easemob): receiver of chat events.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
