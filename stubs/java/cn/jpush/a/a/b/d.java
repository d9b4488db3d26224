// Replacement for an obfuscated command class that Command.java names (type 35).
package cn.jpush.a.a.b;

class d extends Command {
	{
		type = 35;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
