// Stand-in for the chat SDK's message content base type (only text exists here, see TextMessageBody).
package com.easemob.chat;

public abstract class MessageBody {
}
