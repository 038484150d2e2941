// Stand-in for WebSphere's identity manager (WIM): a failure of the repository itself (its files).
package com.ibm.websphere.wim.exception;

public class WIMSystemException extends WIMException {
	private static final long serialVersionUID = 1L;

	public WIMSystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
