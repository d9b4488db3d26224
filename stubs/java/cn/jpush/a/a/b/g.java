// Replacement for an obfuscated command class that Command.java names (type 8).
package cn.jpush.a.a.b;

class g extends Command {
	{
		type = 8;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
