// Replacement for an obfuscated command class that Command.java names (type 10).
package cn.jpush.a.a.b;

class c extends Command {
	{
		type = 10;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
