// Replacement for an obfuscated command class that Command.java names (type 32).
package cn.jpush.a.a.b;

class m extends Command {
	{
		type = 32;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
