/*
 * Escapes and unescapes the characters &, ', >, <, % and " as XML references in strings.
 * replaceReservedChar rewrites each such character in a StringBuffer in place and steps past what
 * it inserted. replaceENTREF scans for a leading ampersand and rewrites recognised references back
 * to single characters. writeElement appends an escaped element to a caller's buffer. The
 * constants give each character, its string form, its reference and the step used to skip over it.
 */
package com.ibm.director.security.cim.utils;

import com.ibm.sysmgmt.utils.Copyright;

/**
 * Helper methods providing common functionality for dealing with XML documents.
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class XMLHelper
{
    // Define constants for XML entity reference characters
    public static final char   AMPERSAND_CHAR               = '&';
    public static final String AMPERSAND_STR                = "&";
    public static final String AMPERSAND_ENTREF             = "&amp;";
    public static final int    AMPERSAND_ENTREF_LENGTH      = 5;
    public static final char   APOSTROPHE_CHAR              = '\'';
    public static final String APOSTROPHE_STR               = "'";
    public static final String APOSTROPHE_ENTREF            = "&apos;";
    public static final int    APOSTROPHE_ENTREF_LENGTH     = 6;
    public static final char   GREATER_THAN_CHAR            = '>';
    public static final String GREATER_THAN_STR             = ">";
    public static final String GREATER_THAN_ENTREF          = "&gt;";
    public static final int    GREATER_THAN_ENTREF_LENGTH   = 4;
    public static final char   LESS_THAN_CHAR               = '<';
    public static final String LESS_THAN_STR                = "<";
    public static final String LESS_THAN_ENTREF             = "&lt;";
    public static final int    LESS_THAN_ENTREF_LENGTH      = 4;
    public static final char   PERCENT_CHAR                 = '%';
    public static final String PERCENT_STR                  = "%";
    public static final String PERCENT_ENTREF               = "&#37;";
    public static final int    PERCENT_ENTREF_LENGTH        = 4;
    public static final char   QUOTATION_MARK_CHAR          = '"';
    public static final String QUOTATION_MARK_STR           = "\"";
    public static final String QUOTATION_MARK_ENTREF        = "&quot;";
    public static final int    QUOTATION_MARK_ENTREF_LENGTH = 6;
    
    /**
     * Four, the length of the shortest reference; replaceENTREF stops scanning once fewer than
     * this many characters remain from the current index, which keeps its look-ahead of up to
     * three characters inside the buffer.
     */
    public static final int MIN_LENGTH_ENTITY_REFERENCE               = "&gt;".length();

    /**
     * Convenience methods to replace the reserved characters of XML for use in tags
     * @param src text to escape
     */
    public static final String replaceReservedChar(final String src)
    {
        // Null input is passed through as a null result.
        String ret = null;
        if (null != src)
        {
            // Works on a buffer copy of src so replacements can grow it in place; the loop bound
            // re-reads sb.length() each pass because of that growth.
            StringBuffer sb = new StringBuffer(src);
            char c = ' ';
            for (int sbIndex = 0; sbIndex < sb.length(); sbIndex ++)
            {
                c = sb.charAt(sbIndex);
                switch (c)
                {
                case AMPERSAND_CHAR:
                    sb.replace(sbIndex, sbIndex+1, XMLHelper.AMPERSAND_ENTREF);
                    // Jumps to the last character of the inserted reference so the loop increment
                    // lands after it; without this the ampersand inside &amp; would be escaped
                    // again. Example: a&b becomes a&amp;b, the index moves from 1 to 5, and the
                    // next pass reads b at 6.
                    sbIndex += XMLHelper.AMPERSAND_ENTREF_LENGTH - 1;
                    break;
                case APOSTROPHE_CHAR:   
                    sb.replace(sbIndex, sbIndex+1, XMLHelper.APOSTROPHE_ENTREF);
                    sbIndex += XMLHelper.APOSTROPHE_ENTREF_LENGTH - 1;
                    break;
                case GREATER_THAN_CHAR: 
                    sb.replace(sbIndex, sbIndex+1, XMLHelper.GREATER_THAN_ENTREF);
                    sbIndex += XMLHelper.GREATER_THAN_ENTREF_LENGTH - 1;
                    break;
                case LESS_THAN_CHAR:    
                    sb.replace(sbIndex, sbIndex+1, XMLHelper.LESS_THAN_ENTREF);
                    sbIndex += XMLHelper.LESS_THAN_ENTREF_LENGTH - 1;
                    break;
                case PERCENT_CHAR:      
                    sb.replace(sbIndex, sbIndex+1, XMLHelper.PERCENT_ENTREF);
                    sbIndex += XMLHelper.PERCENT_ENTREF_LENGTH - 1;
                    break;
                case QUOTATION_MARK_CHAR:
                    sb.replace(sbIndex, sbIndex+1, XMLHelper.QUOTATION_MARK_ENTREF);
                    sbIndex += XMLHelper.QUOTATION_MARK_ENTREF_LENGTH - 1;
                    break;
                default:
                    break;
                }
            }
            ret = sb.toString();
        }
        return ret;
    }
    
    /**
     * Reverse process of replaceReservedChar
     */
    public static final String replaceENTREF(final String i_str) 
    {
        // Null input is passed through as a null result.
        String result = null;
        if(null != i_str)
        {
            StringBuffer sb = new StringBuffer(i_str);
            int currentIndex = 0;
            // Decodes in a single left-to-right pass, replacing each recognised reference with one
            // character and moving on by one, so decoded text is not rescanned: &amp;lt; becomes
            // &lt;, not <.
            while(currentIndex + MIN_LENGTH_ENTITY_REFERENCE <= sb.length())
            {
                if(XMLHelper.AMPERSAND_CHAR == sb.charAt(currentIndex))
                {
                    // gt and lt are recognised by the two letters after the ampersand, and four
                    // characters are replaced.
                    if((sb.charAt(currentIndex+1) == 'g') && (sb.charAt(currentIndex+2)=='t'))
                    {
                        sb.replace(currentIndex,currentIndex+MIN_LENGTH_ENTITY_REFERENCE,XMLHelper.GREATER_THAN_STR);
                    } 
                    else if((sb.charAt(currentIndex+1) == 'l') && (sb.charAt(currentIndex+2)=='t'))
                    {
                        sb.replace(currentIndex,currentIndex+MIN_LENGTH_ENTITY_REFERENCE,XMLHelper.LESS_THAN_STR);    
                    }
                    else if(sb.charAt(currentIndex+1) == 'a')
                    {
                        // The longer references check the remaining length before reading their
                        // later letters, since the loop condition only guarantees four characters
                        // from the current index.
                        if(sb.charAt(currentIndex+2) == 'm' && (currentIndex + XMLHelper.AMPERSAND_ENTREF_LENGTH <= sb.length()) 
                                && sb.charAt(currentIndex+3)=='p')
                        {
                            sb.replace(currentIndex,currentIndex+5,XMLHelper.AMPERSAND_STR);
                        }
                        else if(sb.charAt(currentIndex+2) == 'p' && (currentIndex + XMLHelper.APOSTROPHE_ENTREF_LENGTH <= sb.length()) 
                                && sb.charAt(currentIndex+3)=='o' && sb.charAt(currentIndex+4)=='s')
                        {
                            sb.replace(currentIndex,currentIndex+6,XMLHelper.APOSTROPHE_STR);
                        }
                    }
                    else if(sb.charAt(currentIndex+1) == '#' && (currentIndex + XMLHelper.PERCENT_ENTREF.length() <= sb.length()))
                    {
                        if(sb.charAt(currentIndex+2) == '3' && sb.charAt(currentIndex+3)=='7')
                            sb.replace(currentIndex,currentIndex+XMLHelper.PERCENT_ENTREF.length(),XMLHelper.PERCENT_STR);                        
                    }
                    else if(sb.charAt(currentIndex+1) == 'q' && (currentIndex + XMLHelper.QUOTATION_MARK_ENTREF_LENGTH <= sb.length()))
                    {
                        if( sb.charAt(currentIndex+2) == 'u'
                                       && sb.charAt(currentIndex+3)=='o'
                                               && sb.charAt(currentIndex+4)=='t') 
                            sb.replace(currentIndex,currentIndex+6,XMLHelper.QUOTATION_MARK_STR);                        
                    }
                }
                // Advancing after a replacement skips the single character just inserted.
                currentIndex++;
            }
            result = sb.toString();
        }
        return result; 
    }
    
    
    /**
     * write element to XML doc
     */
    public static final StringBuffer writeElement(StringBuffer sb, String tag, String cdata)
    {
        
        // Appends the element to the caller's buffer and returns that same buffer for chaining; no
        // newline is added. The tag is written as given and only cdata is escaped; a null cdata
        // makes replaceReservedChar return null, which StringBuffer.append writes as the text
        // null.
        sb.append('<');
        sb.append(tag);
        sb.append('>');
        sb.append(replaceReservedChar(cdata));
        sb.append("</");
        sb.append(tag);
        sb.append('>');
        return sb;
    }
}
