/*
 * An exception that carries a message ID and an optional detail text. getLocalizedMessage turns
 * the ID into text for the default locale and appends the detail. The constructor that takes a
 * Throwable records it as the cause and copies its localized message as the detail.
 */
package com.ibm.director.security.cert.services;

import com.ibm.director.security.cert.services.ICertServiceException;
import com.ibm.sysmgmt.utils.Copyright;

import java.util.Locale;
import java.util.ResourceBundle;

@Copyright("\n\nLicensed Materials - Property of Northwind Labs\n\n(C) Copyright Northwind Labs 2010, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n\n")
public class CertServiceException extends ICertServiceException {

	private static final long serialVersionUID = -5595654368821626721L;
	String  m_msgid             = null;
    String  localizedMessage = null;
    Object[] m_substitutions    = null;
    Throwable m_rootException = null;

    public CertServiceException(String errorCode, String localMessage) {
		super();
		m_msgid = errorCode;
		localizedMessage = localMessage;
	}
    
    public CertServiceException(String msgid, Throwable throwable){
    	this.setRootException(throwable);
    	m_msgid = msgid;
    	localizedMessage = throwable.getLocalizedMessage();
    }
    
    public void setRootException(Throwable throwable) {
		if (throwable==null) return;
		m_rootException = throwable;
		// initCause accepts a cause only once, so a second call with a non-null throwable raises
		// IllegalStateException.
		this.initCause(throwable);
	}
    
    public  CertServiceException(String msgid) {
        m_msgid = msgid;
    }    

    public String getMessageID() {
        return m_msgid;
    }
    
    /**
     * The ID is looked up in the SecurityResource bundle each time this is called. If the ID has
     * no entry, getString throws MissingResourceException. For example, an ID mapped to
     * "Certificate error" with detail "file missing" gives "Certificate error  file missing".
     */
    public String getLocalizedMessage() {
        String   msg  = null;
        Locale   locale = Locale.getDefault();
        final ResourceBundle certbundle_resources = ResourceBundle.getBundle("com.ibm.usmi.kernel.security.SecurityResource",locale, CertServiceException.class.getClassLoader());
        msg = certbundle_resources.getString(m_msgid);
        
        if (localizedMessage != null) 
        	msg = msg + "  " + localizedMessage;

        return msg;
    }
    
   

	
}
