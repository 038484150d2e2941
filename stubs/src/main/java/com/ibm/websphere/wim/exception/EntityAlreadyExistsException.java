// Stand-in for WebSphere's identity manager (WIM): create() of an entity whose unique name is taken.
package com.ibm.websphere.wim.exception;

public class EntityAlreadyExistsException extends WIMException {
	private static final long serialVersionUID = 1L;

	public EntityAlreadyExistsException(String message) {
		super(message);
	}
}
