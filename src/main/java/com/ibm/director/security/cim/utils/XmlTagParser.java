/*
 * Parses a whole XML string in one pass with a new SAX parser from the platform factory and sends
 * every parse event to the given handler.
 */
package com.ibm.director.security.cim.utils;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses an XML block with an XmlTagHandler.
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class XmlTagParser
{
    public static void parseBlock(String block, XmlTagHandler handler) throws SAXException
    {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The feature named by this URI rejects any DOCTYPE declaration, so a block that has
            // one fails with a SAXException before any DTD is read.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(new InputSource(new StringReader(block)), handler);
        } catch (ParserConfigurationException e) {
            // Configuration and read failures are wrapped, so callers catch only SAXException.
            throw new SAXException(e);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
