// Replacement for an obfuscated command class that Command.java names (type 3).
package cn.jpush.a.a.b;

class v extends Command {
	{
		type = 3;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
