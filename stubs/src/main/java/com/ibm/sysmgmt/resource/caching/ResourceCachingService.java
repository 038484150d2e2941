// Stand-in for the Director host's resource caching service (com.ibm.sysmgmt.resource.caching.ResourceCachingService).
// The bundle only tracks it; none of its members is called.
package com.ibm.sysmgmt.resource.caching;

public final class ResourceCachingService {

    private static final ResourceCachingService INSTANCE = new ResourceCachingService();

    private ResourceCachingService() {
    }

    public static ResourceCachingService getInstance() {
        return INSTANCE;
    }
}
