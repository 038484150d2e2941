/*
 * Holds one property's metadata as raw attribute strings that load reads from a DOM element, and
 * converts them only when they are asked for. getType turns the type name into a number, the is
 * methods test for the word true, and getTextLength parses the stored length.
 */
package com.ibm.director.security.usermgmt.services.utils;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Holds the metadata of a user property loaded from XML.
 */

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class PropertyMetaData {

	static final Class<PropertyMetaData> CLASS = PropertyMetaData.class;
    static final String CLASS_NAME = CLASS.getName();
    static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());

	public int getTextLength() {
		// textLength has no initial value, so calling this before setTextLength throws
		// NumberFormatException from parsing null. After load, a missing textLength attribute
		// gives an empty string, which also fails to parse, while "40" returns 40.
		return Integer.parseInt(textLength);
	}

	public void setTextLength(String textLength) {
		this.textLength = textLength;
	}

	/**
	 * These start as empty strings so getType and the is methods can call equalsIgnoreCase before
	 * any setter runs.
	 */
	private String type = "";
	private String mutable = "";
	private String multiValue = "";
	private String textLength;
	
	public static PropertyMetaData load(Element masterUserMetaDataElement) {
		String METHOD_NAME = "load";
    	if (LOGGER.isLoggable(Level.FINER)) {
    		LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] {masterUserMetaDataElement});
    	}

		PropertyMetaData userPropertyMetaDataObject = new PropertyMetaData();
		userPropertyMetaDataObject.setMultiValue(masterUserMetaDataElement
				.getAttribute("isMultiValue"));
		userPropertyMetaDataObject.setType(masterUserMetaDataElement
				.getAttribute("type"));
		userPropertyMetaDataObject.setMutable(masterUserMetaDataElement
				.getAttribute("mutable"));
		userPropertyMetaDataObject.setTextLength(masterUserMetaDataElement
				.getAttribute("textLength"));

		return userPropertyMetaDataObject;
	}

	// Maps the type name to its numeric property type code
	public int getType() {
		// The comparison ignores case, so "boolean" and "BOOLEAN" both give 15; an empty or
		// unlisted name such as "Long" falls through to 0.
		if (type.equalsIgnoreCase("String"))
			return 1;
		else if (type.equalsIgnoreCase("Boolean"))
			return 15;
		else if (type.equalsIgnoreCase("Integer"))
			return 7;
		else if (type.equalsIgnoreCase("Date"))
			return 2;
		else {
			return 0;
		}
	}

	public boolean isMutable() {
		// Only a case-insensitive match of true returns true; an empty attribute or a value such
		// as yes or 1 returns false.
		if (mutable.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	public boolean isMultiValue() {
		if (multiValue.equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	public void setType(String value) {
		String METHOD_NAME = "setType";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting type=" + value);
		}
		type = value;
	}

	public void setMutable(String value) {
		String METHOD_NAME = "setMutable";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting mutable=" + value);
		}
		mutable = value;
	}

	public void setMultiValue(String value) {
		String METHOD_NAME = "setMultiValue";
		if (LOGGER.isLoggable(Level.FINEST)) {
			LOGGER.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Setting multiValue=" + value);
		}
		multiValue = value;
	}

}
