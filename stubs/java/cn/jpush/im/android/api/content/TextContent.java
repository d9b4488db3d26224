// Stand-in for the JMessage chat SDK (no chat service here): the text of a message.
package cn.jpush.im.android.api.content;

public class TextContent {
	private String text;

	public TextContent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
