// Replacement for an obfuscated command class that Command.java names (type 18).
package cn.jpush.a.a.b;

class a_2 extends Command {
	{
		type = 18;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
