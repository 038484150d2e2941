// Stand-in for WebSphere's identity manager (WIM): the checked exception of its Service.
package com.ibm.websphere.wim.exception;

public class WIMException extends Exception {
	private static final long serialVersionUID = 1L;

	public WIMException(String message) {
		super(message);
	}

	public WIMException(String message, Throwable cause) {
		super(message, cause);
	}
}
