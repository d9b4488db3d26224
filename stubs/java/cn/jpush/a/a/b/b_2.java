// Replacement for an obfuscated command class that Command.java names (type 5).
package cn.jpush.a.a.b;

class b_2 extends Command {
	{
		type = 5;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
