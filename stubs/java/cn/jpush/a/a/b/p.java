// Replacement for an obfuscated helper that Command.java names: the packet a command's build() gives.
package cn.jpush.a.a.b;

public class p {
}
