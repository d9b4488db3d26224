// Replacement for an obfuscated command class that Command.java names (type 19).
package cn.jpush.a.a.b;

class h extends Command {
	{
		type = 19;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
