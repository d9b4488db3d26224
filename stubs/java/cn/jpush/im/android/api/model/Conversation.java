// Stand-in for the JMessage chat SDK (no chat service here): the single conversations, kept in memory for the
// whole JVM, one per (owner, other user); a sent message goes into the sender's and the receiver's conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Conversation {
	private static final Map<String, Conversation> conversations = new HashMap<String, Conversation>();

	private String targetName;
	private List<Message> messages = new ArrayList<Message>();

	private Conversation(String targetName) {
		this.targetName = targetName;
	}

	private static synchronized Conversation get(String owner, String targetName) {
		String key = owner + "\n" + targetName;
		Conversation conversation = conversations.get(key);
		if (conversation == null) {
			conversation = new Conversation(targetName);
			conversations.put(key, conversation);
		}
		return conversation;
	}

	/** The logged-in user's conversation with username. */
	public static Conversation createSingleConversation(String username) {
		return get(JMessageClient.getMyInfo().getUserName(), username);
	}

	/** Oldest first; follows later messages. */
	public List<Message> getAllMessage() {
		return Collections.unmodifiableList(messages);
	}

	public Message createSendTextMessage(String text) {
		return new Message(JMessageClient.getMyInfo(), targetName, new TextContent(text));
	}

	/** Stand-in internal (called by JMessageClient.sendMessage): delivers the message to both sides. */
	public static synchronized void deliver(Message message) {
		String from = message.getFromUser().getUserName();
		get(from, message.targetName).messages.add(message);
		if (!from.equals(message.targetName)) {
			get(message.targetName, from).messages.add(message);
		}
	}
}
