// Replacement for an obfuscated command class that Command.java names (type 4).
package cn.jpush.a.a.b;

class o extends Command {
	{
		type = 4;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
