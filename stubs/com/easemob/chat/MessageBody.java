// Stand-in for the IM SDK (com.easemob): content of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
