// Stand-in for the Director host's resource collection exception (com.ibm.sysmgmt.resource.collection).
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceCollectionException(String message) {
        super(message);
    }
}
