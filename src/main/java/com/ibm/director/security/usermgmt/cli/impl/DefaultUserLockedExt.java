/*
 * Implements the 'userlocked' CLI extension by passing each phase to the static helpers in
 * UserLockedCLIUtils and adding only logging and error-code mapping. isActive and processOptions
 * report whether the extension loads and which options it accepts, and preProcess and process
 * return the helper's exit codes. The class keeps no per-call state; postProcess always reports
 * success.
 */
package com.ibm.director.security.usermgmt.cli.impl;

import com.ibm.director.security.cli.services.ICLIExtension;
import com.ibm.director.security.usermgmt.cli.utils.UserCommonUtils;
import com.ibm.director.security.usermgmt.cli.utils.UserLockedCLIUtils;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CLIOptionNotSpecifiedInArgvException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Acme Systems\n\n(C) Copyright Acme Systems 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems\n\n\n")

/**
 * Default extension implementation of 'userlocked' CLI command.
 */
public class DefaultUserLockedExt implements ICLIExtension
{

    //private or static variables
    private static final String CLASS_NAME          = DefaultUserLockedExt.class.getName();
    /**
     * The logger is keyed by the package name, not the class, so the entering records below pass
     * CLASS_NAME explicitly to identify their source.
     */
    private static final String PACKAGE_NAME        = DefaultUserLockedExt.class.getPackage().getName();
    private static final Logger LOGGER              = Logger.getLogger(PACKAGE_NAME);

    public boolean isActive ( )
    {
        // Activation depends entirely on UserCommonUtils.loadExtension; this class adds no
        // conditions of its own.
        return UserCommonUtils.loadExtension();
    }

    public List<String> processOptions()
    {
        final String methodName = "processOptions";

        // The guard skips building the FINER entering record when that level is disabled.
        if ( LOGGER.isLoggable (Level.FINER) )
        {
            LOGGER.entering (CLASS_NAME, methodName);
        }

        List<String> retSet = UserLockedCLIUtils.getDefaultOptions() ;

        return retSet;
    }


    public int preProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin)
    {
        // The exit code from the shared validation is returned unchanged, so every non-zero code
        // here comes from UserLockedCLIUtils.
        int retVal = UserLockedCLIUtils.defaultPreProcess(locale, option, fileBuffers, stdout, stderr, stdin);
        return retVal;
    }

    public int process(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin)
    {
        final String methodName = "process";
        if ( LOGGER.isLoggable(Level.FINER) )
        {
            LOGGER.entering(CLASS_NAME, methodName);
        }

        int retVal = 0;

        try
        {
            // Each of the three checked exceptions below becomes exit code 1, and printStackTrace
            // writes to System.err, not to the stderr writer passed in.
            retVal = UserLockedCLIUtils.defaultProcess(locale, option, fileBuffers, stdout, stderr, stdin);

        }
        catch (CLIOptionNotInUsageException e)
        {
            e.printStackTrace();
            retVal = 1;
        }
        catch (CLIOptionNotSpecifiedInArgvException e)
        {
            e.printStackTrace();
            retVal = 1;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            retVal = 1;
        }
        return retVal;
    }

    public int postProcess(Locale locale, List<String> option, String[] fileBuffers, PrintWriter stdout, PrintWriter stderr, Reader stdin)
    {
        // There is no post-processing for this command, so 0 is always returned.
        return 0;
    }
}
