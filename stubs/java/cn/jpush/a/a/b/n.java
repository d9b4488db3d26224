// Replacement for an obfuscated command class that Command.java names (type 9).
package cn.jpush.a.a.b;

class n extends Command {
	{
		type = 9;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
