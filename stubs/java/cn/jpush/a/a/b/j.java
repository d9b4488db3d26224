// Replacement for an obfuscated command class that Command.java names (type 11).
package cn.jpush.a.a.b;

class j extends Command {
	{
		type = 11;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
