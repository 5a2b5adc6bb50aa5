// Stand-in for the chat SDK's voice/video call state listener; this stand-in places no calls, so it never fires.
package com.easemob.chat;

public interface EMCallStateChangeListener {
}
