// Replacement for an obfuscated command class that Command.java names (type 1).
package cn.jpush.a.a.b;

class r extends Command {
	{
		type = 1;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
