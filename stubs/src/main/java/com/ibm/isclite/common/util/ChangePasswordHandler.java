// Stand-in for the console's (ISC Lite) change-password handler interface: the console calls the
// registered handler with the event data of its change-password page.
package com.ibm.isclite.common.util;

import java.util.Map;

public interface ChangePasswordHandler {

	/**
	 * Changes a user's password.
	 *
	 * @param eventData the page's data: UserName, OldPassword, NewPassword, VfyNewPassword
	 * @return 0 on success, non-zero on failure
	 */
	int changePwd(Map eventData);
}
