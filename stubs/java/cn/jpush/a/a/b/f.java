// Replacement for an obfuscated command class that Command.java names (type 31).
package cn.jpush.a.a.b;

class f extends Command {
	{
		type = 31;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
