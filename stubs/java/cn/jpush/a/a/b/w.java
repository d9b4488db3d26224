// Replacement for an obfuscated command class that Command.java names (type 12).
package cn.jpush.a.a.b;

class w extends Command {
	{
		type = 12;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
