/*
 * Holds how one property is shown, as raw attribute strings that load copies from a DOM element,
 * and converts them when they are read. The is methods report true only for a case-insensitive
 * true, getTextLength and getOrder parse their strings into ints, and the remaining getters return
 * the strings unchanged. Each setter except setTextLength and setOrder logs its value at FINEST
 * before storing it.
 */
package com.ibm.director.security.usermgmt.services.utils;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Holds the display metadata of a user property loaded from XML.
 */

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class PropertyMetaDataForDisplay {

	static final Class<PropertyMetaDataForDisplay> CLASS = PropertyMetaDataForDisplay.class;
    static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
    
    public int getTextLength() {
		// textLength starts as an empty string, and DOM getAttribute also yields an empty string
		// for a missing attribute, so unless a number string was set this throws
		// NumberFormatException; a stored "25" returns 25.
		return Integer.parseInt(textLength);
	}

	public void setTextLength(String textLength) {
		this.textLength = textLength;
	}

	/**
	 * All fields start as empty strings so the equalsIgnoreCase tests in the is methods work on an
	 * object that has not been loaded.
	 */
	private String bundleKey="";
    private String enable="";
    private String mandatory= "";
    private String password= "";
    private String displayGroupName = "";
    private String displayWidget = "";
    private String textLength = "";
    private String order = "";
	
	public static PropertyMetaDataForDisplay load(Element userMetaDataDisplayElement) {
		String METHOD_NAME = "load";
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[]{userMetaDataDisplayElement});
    	}
		PropertyMetaDataForDisplay userPropertyMetaDataObject= new PropertyMetaDataForDisplay();
		userPropertyMetaDataObject.setBundleKey(userMetaDataDisplayElement
				.getAttribute("bundleKey"));
		userPropertyMetaDataObject.setEnable(userMetaDataDisplayElement
				.getAttribute("enable"));
		userPropertyMetaDataObject.setMandatory(userMetaDataDisplayElement
				.getAttribute("mandatory"));
		// The XML attribute is isPassword, while the field and its accessors are named password.
		userPropertyMetaDataObject.setPassword(userMetaDataDisplayElement
				.getAttribute("isPassword"));
		
		userPropertyMetaDataObject.setDisplayGroupName(userMetaDataDisplayElement
				.getAttribute("displayGroupName"));
		userPropertyMetaDataObject
				.setDisplayWidget(userMetaDataDisplayElement
						.getAttribute("displayWidget"));

		userPropertyMetaDataObject.setTextLength(userMetaDataDisplayElement
				.getAttribute("textLength"));
		
		// order is read last; missing attributes here and above are stored as empty strings rather
		// than null.
		userPropertyMetaDataObject
				.setOrder(userMetaDataDisplayElement
						.getAttribute("order"));
		return userPropertyMetaDataObject;
	}
	
	public String getBundleKey() {
		return bundleKey;
	}

	public void setBundleKey(String bundleKey) {
		String METHOD_NAME = "setBundleKey";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting bundleKey=" + bundleKey);
		}
		this.bundleKey = bundleKey;
	}

	public boolean isEnable() {
		// Values such as TRUE or True count as true; an empty attribute, false, or any other text
		// gives false.
		if(enable.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	public void setEnable(String value) {
		String METHOD_NAME = "setEnable";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting enable=" + value);
		}
		enable = value;
	}

	public boolean isMandatory() {
		if(mandatory.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	public void setMandatory(String value) {
		String METHOD_NAME = "setMandatory";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting mandatory=" + value);
		}
		mandatory = value;
	}

	public boolean isPassword() {
		if(password.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	public void setPassword(String value) {
		String METHOD_NAME = "setPassword";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting isPassword=" + value);
		}
		password = value;
	}

	public String getDisplayGroupName() {
		return displayGroupName;
	}

	public void setDisplayGroupName(String displayGroupName) {
		String METHOD_NAME = "setDisplayGroupName";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting displayGroupName=" + displayGroupName);
		}
		
		this.displayGroupName = displayGroupName;
	}

	
	public String getDisplayWidget() {
		return displayWidget;
	}

	public void setDisplayWidget(String displayWidget) {
		String METHOD_NAME = "setDisplayWidget";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting displayWidget=" + displayWidget);
		}
		this.displayWidget = displayWidget;
	}
	
	public int getOrder() {
		 
		// Follows the same parsing rule as getTextLength: order="3" returns 3, while an empty or
		// non-numeric order, such as one left unset by load, throws NumberFormatException.
		return Integer.parseInt(order);
	}

	public void setOrder(String order) {
		// Stores the value without logging or checking it; a non-numeric value only fails later,
		// when getOrder parses it.
		this.order = order;
	}

}
