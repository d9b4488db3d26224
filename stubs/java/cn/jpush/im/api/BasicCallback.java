// Stand-in for the JMessage chat SDK (no chat service here): the answer to a call, 0 = success.
package cn.jpush.im.api;

public abstract class BasicCallback {
	public abstract void gotResult(int responseCode, String responseMessage);
}
