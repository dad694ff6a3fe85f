/*
 * Holds the log tag shared by the other classes' Log calls.
 */
package cn.velrozo;

public final class PC {
	public static final String pTag = "puch";

}
