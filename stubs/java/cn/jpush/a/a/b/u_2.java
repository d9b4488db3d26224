// Replacement for an obfuscated command class that Command.java names (type 23).
package cn.jpush.a.a.b;

class u_2 extends Command {
	{
		type = 23;
	}

	p build(long offset, String secret) {
		return new p();
	}
}
