package com.ibm.director.security.usermgmt.services.utils;

import com.ibm.director.security.usermgmt.services.UserManagementServiceException;
import com.ibm.sysmgmt.utils.Copyright;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses a metadata XML stream into a DOM document.
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class MetaDataXMLDOMParser {
	
	private static final Class<MetaDataXMLDOMParser> CLASS = MetaDataXMLDOMParser.class;
	private static final String CLASS_NAME = CLASS.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS.getPackage().getName());
	public static boolean cdataFlag = false;

	public static Document doc = null;
	

	public static Document getDocument(final InputStream ips) throws UserManagementServiceException {
		String METHOD_NAME="getDocument";
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, METHOD_NAME, new Object[] {ips});
		}

		// Step 1: create a DocumentBuilderFactory and configure it
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// Optional: set various configuration options
		dbf.setValidating(false);
		dbf.setIgnoringComments(false);
		dbf.setIgnoringElementContentWhitespace(false);
		if (cdataFlag) {
			dbf.setCoalescing(true);
		} else {
			dbf.setCoalescing(false);
		}
		// The opposite of creating entity ref
		// nodes is expanding them inline, providing
		// the replacement text as the content of
		// a text node.
		dbf.setExpandEntityReferences(true);
		// Step 2: create a DocumentBuilder that satisfies the constraints
		// specified by the DocumentBuilderFactory
		DocumentBuilder docbuilder = null;
		try {
			// Keep external entities and DTDs from being resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docbuilder = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "ParserConfigurationException:" + e.toString());
			throw new UserManagementServiceException(e);
		}

		// Step 3: parse the input file
		try {
			doc = docbuilder.parse(new InputSource(ips));
		} catch (SAXParseException e) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "SAXParseException Parsing error:" + e.toString()
					+ "\n" + "Line " + e.getLineNumber() + ", " + "message "
					+ e.getMessage());
			throw new UserManagementServiceException("PARSE_ERROR",e);
		} catch (SAXException e) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "SAXException:" + e.toString());
			throw new UserManagementServiceException("PARSE_ERROR",e);
		} catch (IOException e) {
			LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "IOException:" + e.toString());
			throw new UserManagementServiceException("PARSE_ERROR",e);
		}
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, METHOD_NAME, doc);
		}
		return doc;
	}
}
