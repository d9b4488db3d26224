// Replacement for an obfuscated command class that Command.java names (type 6).
package cn.jpush.a.a.b;

class i extends Command {
	{
		type = 6;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
