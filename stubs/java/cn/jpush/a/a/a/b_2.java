// Replacement for an obfuscated helper that Command.java names: an encoded command (its id and its packet).
package cn.jpush.a.a.a;

import cn.jpush.a.a.b.p;

public class b_2 {
	private final long id;
	private final p packet;

	public b_2(long id, p packet) {
		this.id = id;
		this.packet = packet;
	}
}
