// Stand-in for a JPush internal: TimeFormat takes getReportTime() as "now" in milliseconds.
package cn.jpush.android;

public class Configs {
	public static long getReportTime() {
		return System.currentTimeMillis();
	}
}
