// Replacement for an obfuscated command class that Command.java names (type 7).
package cn.jpush.a.a.b;

class x extends Command {
	{
		type = 7;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
