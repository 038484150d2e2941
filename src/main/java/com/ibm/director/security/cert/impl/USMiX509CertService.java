/*
 * Declares the state of an X.509 certificate service and no methods: a shared logger, a lock for
 * each instance, a static slot for one shared instance, and a keystore with its location and
 * password.
 */
package com.ibm.director.security.cert.impl;

import com.ibm.sysmgmt.utils.Copyright;

import java.security.KeyStore;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Northwind Labs\n\n(C) Copyright Northwind Labs 2010, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n\n")
public class USMiX509CertService {
	final static private String CLASS_NAME = USMiX509CertService.class.getName();
    final static private String  LOGGER_NAME = "com.ibm.director.security.cert.impl";
    final static private Logger logger = Logger.getLogger(LOGGER_NAME);
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Static slot, null until assigned, meant to hold one shared instance of this class.
     */
    private static USMiX509CertService certImpl = null;
    
   KeyStore keystore = null;
   String keystoreloc;
   char [] keystorepass;
}
