/*
 * Carries a message ID and optional extra text, and resolves display text from the CLIUserBundle
 * resource bundle in the default locale when getLocalizedMessage is called.
 */
package com.ibm.director.security.usermgmt.services;

import java.util.Locale;
import java.util.ResourceBundle;

public class UserManagementServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	String m_msgid = null;

	String localizedMessage = null;

	Object[] m_substitutions = null;

	Throwable m_rootException = null;

	String resource_bundle = "com.ibm.director.security.nls.CLIUserBundle";

	/**
	 * 
	 * @param cause
	 */
	public UserManagementServiceException(Throwable cause) {
		super(cause);
	}

	/**
	 * 
	 * @param errorCode
	 * @param localMessage
	 */
	public UserManagementServiceException(String errorCode, String localMessage) {
		this.m_msgid = errorCode;
		this.localizedMessage = localMessage;
	}

	/**
	 * 
	 * @param msgid
	 * @param throwable
	 */
	public UserManagementServiceException(String msgid, Throwable throwable) {
		super(msgid, throwable);
		this.m_msgid = msgid;
		this.localizedMessage = throwable.getLocalizedMessage();
	}
	
	/**
	 * Null is ignored; otherwise initCause also sets the cause, which throws if a constructor
	 * already passed one.
	 */
	public void setRootException(Throwable throwable) {
		if (throwable == null) {
			return;
		}
		m_rootException = throwable;
		this.initCause(throwable);
	}

	/**
	 * @param msgid
	 */
	public UserManagementServiceException(String msgid) {
		super(msgid);
		this.m_msgid = msgid;
	}

	/**
	 * 
	 * @return localized Error message
	 */
	@Override
	public String getLocalizedMessage() {
		String msg = null;
		Locale locale = Locale.getDefault();

		// The bundle entry for m_msgid gets the extra text appended after two spaces. If the
		// bundle or key is missing, or m_msgid is null (as after the cause-only constructor), the
		// exception is caught and m_msgid itself is returned.
		try {
			ResourceBundle userbundle_resources = ResourceBundle.getBundle(
					resource_bundle, locale,
					UserManagementServiceException.class.getClassLoader());

			msg = userbundle_resources.getString(m_msgid);

			if ((msg != null) && (localizedMessage != null)) {
				msg = msg + "  " + localizedMessage;
			}

		} catch (Exception e) {
			msg = m_msgid;
		}

		return msg;
	}

	/**
	 * @return messageID that is used to get the localized message
	 */
	public String getMessageID() {
		return this.m_msgid;
	}

}
