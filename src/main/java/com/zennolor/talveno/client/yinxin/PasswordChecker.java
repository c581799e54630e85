/*
 * Holds the single character rule for device passwords: every char from '!' to '~' except both
 * quotes; an empty string passes.
 */
package com.zennolor.talveno.client.yinxin;

class PasswordChecker {
	/**
	 * True if the device password holds anything but printable ASCII letters, digits and symbols;
	 * spaces, quotes and non-ASCII characters are illegal.
	 */
	static boolean isIllegal(String pwd) {
		for (char ch : pwd.toCharArray()) {
			if (ch <= ' ' || ch > '~' || ch == '"' || ch == '\'') {
				return true;
			}
		}
		return false;
	}
}
