// Stand-in for the JMessage chat SDK (no chat service here): a text message from one user to another.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.TextContent;

public class Message {
	private UserInfo fromUser;
	String targetName;
	private TextContent content;

	Message(UserInfo fromUser, String targetName, TextContent content) {
		this.fromUser = fromUser;
		this.targetName = targetName;
		this.content = content;
	}

	public UserInfo getFromUser() {
		return fromUser;
	}

	public TextContent getContent() {
		return content;
	}
}
