/* Stand-in for the Easemob chat SDK 2.x base type com.easemob.chat.MessageBody. */
package com.easemob.chat;

public abstract class MessageBody {
}
