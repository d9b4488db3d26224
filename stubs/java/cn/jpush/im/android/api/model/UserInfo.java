// Stand-in for the JMessage chat SDK (no chat service here): a chat account's user name and nickname.
package cn.jpush.im.android.api.model;

public class UserInfo {
	public enum Field {
		nickname
	}

	private String userName;
	private String nickname = "";

	public UserInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
