// Replacement for an obfuscated command class that Command.java names (type 2).
package cn.jpush.a.a.b;

class s extends Command {
	{
		type = 2;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
