// Replacement for an obfuscated command class that Command.java names (type 36).
package cn.jpush.a.a.b;

class k extends Command {
	{
		type = 36;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
