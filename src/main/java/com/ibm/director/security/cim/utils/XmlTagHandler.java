/*
 * Turns SAX events into nested maps driven by the tagDesc descriptors. A stack holds, for each
 * open element, the index of its matched descriptor or UNKNOWN, so text reaches the innermost
 * element and each end event pops its own entry. A descriptor matches by element name plus its
 * parent's index, with -1 for the document root. When a stored descriptor closes, its value goes
 * into the HashMap of the nearest ancestor that is not transparent.
 */
package com.ibm.director.security.cim.utils;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds maps from an XML block as the tag descriptors in tagDesc say: each tag is found by its name and its
 * parent tag; tags that no descriptor names are skipped with their content.
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public abstract class XmlTagHandler extends DefaultHandler
{
    /**
     * Marks an element no descriptor matched; being below -1, it also stops the lookup for its
     * children, so a whole unknown subtree is skipped.
     */
    private static final int UNKNOWN = -2;

    protected XmlTagDesc[] tagDesc;

    private final Stack<Integer> openTags = new Stack<Integer>();

    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        int parent = openTags.isEmpty() ? -1 : openTags.peek().intValue();
        int index = UNKNOWN;
        // The first matching descriptor wins, so descriptor order settles ties; null slots are
        // passed over.
        for (int i = 0; parent != UNKNOWN && i < tagDesc.length; i++) {
            if (tagDesc[i] != null && tagDesc[i].matches(qName, parent)) {
                index = i;
                break;
            }
        }
        if (index != UNKNOWN) {
            tagDesc[index].start();
        }
        openTags.push(Integer.valueOf(index));
    }

    public void characters(char[] ch, int start, int length)
    {
        if (!openTags.isEmpty() && openTags.peek().intValue() != UNKNOWN) {
            tagDesc[openTags.peek().intValue()].appendText(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName)
    {
        int index = openTags.pop().intValue();
        if (index == UNKNOWN) {
            return;
        }
        XmlTagDesc desc = tagDesc[index];
        desc.end();
        if (!desc.isStored()) {
            return;
        }
        int container = desc.queryParent();
        // Transparent descriptors are skipped, so a stored tag lands in the map of the first
        // ancestor that is not transparent.
        while (container >= 0 && tagDesc[container].isTransparent()) {
            container = tagDesc[container].queryParent();
        }
        if (container < 0 || !(tagDesc[container].getValue() instanceof HashMap)) {
            return;
        }
        HashMap map = (HashMap) tagDesc[container].getValue();
        if (desc.isRepeated()) {
            Vector values = (Vector) map.get(desc.getKey());
            if (values == null) {
                values = new Vector();
                map.put(desc.getKey(), values);
            }
            values.add(desc.getValue());
        } else {
            map.put(desc.getKey(), desc.getValue());
        }
    }
}
