// Stand-in for the Director host's resource property (com.ibm.sysmgmt.resource.collection.Property): a named value
// of a managed element with its display text, description, type and read-only/hidden flags.
package com.ibm.sysmgmt.resource.collection;

public class Property {

    /** Type codes as the callers read them: 15 is boolean. */
    private static final int TYPE_STRING = 8;
    private static final int TYPE_INTEGER = 3;
    private static final int TYPE_BOOLEAN = 15;

    /** isReadOnly() values: 2 is writable. */
    public static final int READ_ONLY = 1;
    public static final int READ_WRITE = 2;

    private final String name;
    private final Object value;
    private String displayValue;
    private String description;
    private int readOnly = READ_ONLY;
    private boolean hidden;

    public Property(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValueObject() {
        return value;
    }

    /** The value as text (null when there is none). */
    public String getValue() {
        return value == null ? null : value.toString();
    }

    public String getDisplayValue() {
        if (displayValue != null) {
            return displayValue;
        }
        return value == null ? "" : value.toString();
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        if (value instanceof Boolean) {
            return TYPE_BOOLEAN;
        }
        return value instanceof Number ? TYPE_INTEGER : TYPE_STRING;
    }

    public String getTypeString() {
        switch (getType()) {
            case TYPE_BOOLEAN:
                return "Boolean";
            case TYPE_INTEGER:
                return "Integer";
            default:
                return "String";
        }
    }

    public int isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
