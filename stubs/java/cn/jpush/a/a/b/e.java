// Replacement for an obfuscated command class that Command.java names (type 33).
package cn.jpush.a.a.b;

class e extends Command {
	{
		type = 33;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
