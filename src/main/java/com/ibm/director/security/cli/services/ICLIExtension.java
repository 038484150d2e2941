package com.ibm.director.security.cli.services;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.PrintWriter;
import java.io.Reader;
import java.util.List;
import java.util.Locale;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft.\n\n\n")
public interface ICLIExtension {  
  
  /**
   * Returns true if this extension is active.
   * @return boolean
   */
    public boolean isActive(); 
    
    /**
     * Returns a list of options specific to a supplied service.
     * @return List<String> Options passed to the Getopts method during execution.
     */
    
    public List<String> processOptions();
   
    /**
     * Pre process hook method. 
     * 
     * @param locale locale 
     * @param option List of options provided at command line. 
     * @param fileBuffers files
     * @param stdout standard output writer
     * @param stderr standard error writer
     * @param stdin standard input reader
     * 
     * @return int return code, 0 if no errors. 
     */   
    public int preProcess(Locale locale,
    		              List<String> option, 
                          String[] fileBuffers,
                          PrintWriter stdout,
                          PrintWriter stderr,
                          Reader stdin);
    
    /**
     * Process hook method. This is invoked after a successful call to preProcess().
     * 
     * @param locale locale 
     * @param option List of options provided at command line. 
     * @param fileBuffers files
     * @param stdout standard output writer
     * @param stderr standard error writer
     * @param stdin standard input reader
     * 
     * @return int return code, 0 if no errors. 
     */
    public int process(Locale locale,
    		           List<String> option, 
                       String[] fileBuffers,
                       PrintWriter stdout,
                       PrintWriter stderr,
                       Reader stdin);
   
    /**
     * Post process hook method. This is invoked after a successful call to the process().
     * 
     * @param locale locale
     * @param option List of options provided at command line. 
     * @param fileBuffers files
     * @param stdout standard output writer
     * @param stderr standard error writer
     * @param stdin standard input reader
     * 
     * @return int return code, 0 if no errors. 
     */
    public int postProcess(Locale locale,
    		               List<String> option, 
                           String[] fileBuffers,
                           PrintWriter stdout,
                           PrintWriter stderr,
                           Reader stdin);  
    
}
