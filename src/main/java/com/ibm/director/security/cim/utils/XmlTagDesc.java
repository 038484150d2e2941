package com.ibm.director.security.cim.utils;

import com.ibm.sysmgmt.utils.Copyright;

import java.util.HashMap;

/**
 * Describes one XML tag for an XmlTagHandler and holds the value of its latest occurrence.
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class XmlTagDesc
{
    /** Value kinds; 1 is STRING */
    private static final int TRANSPARENT = 0;
    private static final int MAP = 2;
    private static final int BOOLEAN = 4;

    private final int parent;
    private final int kind;
    private final boolean repeated;
    private final boolean text;
    private final boolean stored;
    private final String tagName;
    private final String key;

    private boolean encountered = false;
    private Object value = null;
    private StringBuffer textBuffer = null;

    /**
     * @param parent index of the parent tag's descriptor, -1 for the root tag
     * @param kind TRANSPARENT (its children go to the nearest enclosing map), STRING, MAP or BOOLEAN: 0, 1, 2 or 4
     * @param repeated the values of all occurrences are collected in a Vector under key
     * @param text the value is the tag's text (a String, or a Boolean for BOOLEAN)
     * @param stored the value is put in the enclosing map under key
     * @param tagName the tag
     * @param key the map key
     */
    public XmlTagDesc(int parent, int kind, boolean repeated, boolean text, boolean stored, String tagName,
            String key)
    {
        this.parent = parent;
        this.kind = kind;
        this.repeated = repeated;
        this.text = text;
        this.stored = stored;
        this.tagName = tagName;
        this.key = key;
    }

    public int queryParent()
    {
        return parent;
    }

    public boolean queryEncountered()
    {
        return encountered;
    }

    public Object getValue()
    {
        return value;
    }

    boolean matches(String name, int parentIndex)
    {
        return tagName.equals(name) && parent == parentIndex;
    }

    void start()
    {
        encountered = true;
        textBuffer = new StringBuffer();
        value = (kind == MAP && !text) ? new HashMap() : null;
    }

    void appendText(char[] ch, int start, int length)
    {
        if (text) {
            textBuffer.append(ch, start, length);
        }
    }

    void end()
    {
        if (text) {
            value = (kind == BOOLEAN) ? (Object) Boolean.valueOf(textBuffer.toString().trim()) : textBuffer.toString();
        }
    }

    boolean isTransparent()
    {
        return kind == TRANSPARENT;
    }

    boolean isStored()
    {
        return stored && kind != TRANSPARENT;
    }

    boolean isRepeated()
    {
        return repeated;
    }

    String getKey()
    {
        return key;
    }
}
