// Stand-in for WebSphere's identity manager (WIM): the password helper (the "password" property holds bytes).
package com.ibm.websphere.wim.util;

import java.nio.charset.StandardCharsets;

public class PasswordUtil {

	public static byte[] getByteArrayPassword(String password) {
		return password == null ? null : password.getBytes(StandardCharsets.UTF_8);
	}
}
