// Replacement for an obfuscated command class that Command.java names (type 34).
package cn.jpush.a.a.b;

class l extends Command {
	{
		type = 34;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
