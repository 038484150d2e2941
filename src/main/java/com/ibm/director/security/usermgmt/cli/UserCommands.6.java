package com.ibm.director.security.usermgmt.cli;
import com.ibm.sysmgmt.utils.Copyright;
import com.ibm.usmi.kernel.cli.BaseOEMProductInfo;
import com.ibm.usmi.kernel.cli.CLIComparators;
import com.ibm.usmi.kernel.cli.CLIUtilitiesPkg;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.cli.ICLI;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2011, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class UserCommands implements ICLI {
	private static final String CLASS_NAME = UserCommands.class.getName();
	private static final Logger LOGGER = Logger
			.getLogger(PACKAGE_NAME);

	private ResourceBundleLoader commonResources;
	private ResourceBundleLoader userbundleResources;
	public String lsroleManPage(Locale locale) {
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.lsrole.header.main", new String [] { dirStdName } ));

		sb.append(this.userbundleResources.getTString("manpage.lsrole.header.synopsis"));

		sb.append(this.userbundleResources.getTString(
				"manpage.lsrole.header.description", new String[] { dirStdName } ));		
		sb.append(this.userbundleResources
				.getTString("manpage.lsrole.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.lsrole"));
		sb.append(commonResources.getTString("manpage.option.delim", new String[]{dirStdName}));
		sb.append(this.userbundleResources.getTString("manpage.option.file.role"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.lsrole"));
		sb.append(this.userbundleResources.getTString("manpage.option.oid"));
		sb.append(this.userbundleResources.getTString("manpage.option.pipe"));
		sb.append(this.userbundleResources.getTString("manpage.option.role"));
		sb.append(commonResources.getTString("manpage.option.sort"));
		sb.append(this.userbundleResources.getTString("manpage.option.where.role"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lsrole.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}


	public String mkroleManPage(Locale locale) {
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.mkrole.header.main"));

		sb.append(this.userbundleResources.getTString("manpage.mkrole.header.synopsis"));

		sb.append(this.userbundleResources.getTString("manpage.mkrole.header.description"));
		sb.append(this.userbundleResources
				.getTString("manpage.mkrole.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.mkrole"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.permission"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.mkrole.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}
	
	public String chroleManPage(Locale locale) {
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.chrole.header.main"));

		sb.append(this.userbundleResources.getTString("manpage.chrole.header.synopsis"));

		sb.append(this.userbundleResources.getTString("manpage.chrole.header.description", new String[] { dirStdName } ));
		sb.append(this.userbundleResources.getTString("manpage.chrole.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.chrole"));
		sb.append(this.userbundleResources.getTString("manpage.option.extend.chrole"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.chrole"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.remove.chrole"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.chrole.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}


	public String rmroleManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.rmrole.header.main"));

		sb.append(this.userbundleResources.getTString("manpage.rmrole.header.synopsis"));

		sb.append(this.userbundleResources.getTString("manpage.rmrole.header.description"));
		sb.append(this.userbundleResources
				.getTString("manpage.rmrole.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.role"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.role"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.rmrole.trailer", new String[]{dirStdName}));
	
		return sb.toString();
	}

	public String lsuserManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.lsuser.header", new String[] { dirStdName } ));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.lsuser"));
		sb.append(commonResources.getTString("manpage.option.delim", new String[]{dirStdName}));
		sb.append(this.userbundleResources.getTString("manpage.option.file.user"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.header"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.lsuser"));
		sb.append(this.userbundleResources.getTString("manpage.option.oid"));
		sb.append(this.userbundleResources.getTString("manpage.option.pipe"));
		sb.append(commonResources.getTString("manpage.option.sort"));
		sb.append(this.userbundleResources.getTString("manpage.option.user"));
		sb.append(this.userbundleResources.getTString("manpage.option.where.user"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lsuser.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}

	public String chuserManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.chuser.header", new String[] { dirStdName }));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.chuser"));
		sb.append(this.userbundleResources.getTString("manpage.option.extend.chuser"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.chuser"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.modify.chuser"));
		sb.append(this.userbundleResources.getTString("manpage.option.remove.chuser"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.chuser.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}
	
	public String lspermManPage(Locale locale) {
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString("manpage.lsperm.header", new String[] {dirStdName} ));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.lsperm"));
		sb.append(this.userbundleResources.getTString("manpage.option.category.permission"));
		sb.append(commonResources.getTString("manpage.option.delim", new String[]{dirStdName}));
		sb.append(this.userbundleResources.getTString("manpage.option.file.permission"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.id.lsperm"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.header"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.lsperm"));
		sb.append(this.userbundleResources.getTString("manpage.option.permission"));
		sb.append(this.userbundleResources.getTString("manpage.option.user.permission"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lsperm.trailer",
						new String[] { dirStdName }));
		
		return sb.toString();
	}
	
	public String rmusergpManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.rmusergp.header.main"));

		sb.append(this.userbundleResources.getTString("manpage.rmusergp.header.synopsis"));

		sb.append(this.userbundleResources.getTString("manpage.rmusergp.header.description"));
		sb.append(this.userbundleResources
				.getTString("manpage.rmusergp.header.operands"));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.file.usergroup"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.usergroup.rmusergp", new String[]{dirStdName}));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.rmusergp.trailer"));
		
		return sb.toString();
	}

	public String lsusergpManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.lsusergp.header", new String[] { dirStdName } ));

		sb.append(commonResources.getTString("manpage.option.?"));
		sb.append(this.userbundleResources.getTString("manpage.option.attrib.lsusergp"));
		sb.append(commonResources.getTString("manpage.option.delim", new String[]{dirStdName}));
		sb.append(this.userbundleResources.getTString("manpage.option.file.usergroup"));
		sb.append(this.userbundleResources.getTString("manpage.option.file"));
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.header"));
		sb.append(this.userbundleResources.getTString("manpage.option.long.lsusergp"));
		sb.append(this.userbundleResources.getTString("manpage.option.oid"));
		sb.append(this.userbundleResources.getTString("manpage.option.pipe"));
		sb.append(commonResources.getTString("manpage.option.sort"));
		sb.append(this.userbundleResources.getTString("manpage.option.usergroup"));
		sb.append(this.userbundleResources.getTString("manpage.option.where.usergroup"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lsusergp.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}

	public String chusergpManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.chusergp.header.main", new String[] { dirStdName } ));

		sb.append(this.userbundleResources.getTString("usage.display.chusergp"));

		sb.append(this.userbundleResources.getTString("manpage.chusergp.header.synopsis"));

		sb.append(this.userbundleResources
				.getTString("manpage.chusergp.trailer", new String[]{dirStdName}));
		
		return sb.toString();
	}
	

	

	public String getFromatedValues(CLIComparators.AttributeValueComparator attrString, String delim){
		String aline = new String(attrString.getKey() + ": ");
		String valu[] = (String [])attrString.getValues();
		for (int i = 0;  i < valu.length; i++ ){
			if (valu[i] == null){
				valu[i] = this.userbundleResources.getTString("default.extention.unsupported");
			}
			aline += valu[i];
			if (i == valu.length -1){
				continue;
			} else {
				aline += delim;
			}
		}
		return aline;
	}
	
	public static int processUserBundleErrors(CLIUtilitiesPkg errorOutputs, 
			PrintWriter client_stderr, ResourceBundleLoader userbundleResources, Locale locale){

		String msg;
		int rc = 0;
		
		if (errorOutputs.getErrorList().size() > 0) {
			List eList = errorOutputs.getErrorList();
			for (int i=0; i<eList.size();i++){
				Object [] err = (Object[])eList.get(i);
				int errCode = ((Integer)err[0]).intValue();
				switch(errCode){
					case 71:
						msg = userbundleResources.getTString("exec.err.SessionNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 71;
						break;
					case 70:
						msg = userbundleResources.getTString("exec.err.UserNotActive",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 70;
						break;
					case 122:
						msg = userbundleResources.getTString("exec.err.AttributeNotModifiable",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 60;
						break;
					case 121:
						msg = userbundleResources.getTString("exec.exec.PermNotMember",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 55;
						break;
					case 120:
						msg = userbundleResources.getTString("exec.err.PermNameNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 54;
						break;
					case 119:
						msg = userbundleResources.getTString("exec.err.PermIDNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 54;
						break;
					case 118:
						msg = userbundleResources.getTString("exec.err.UserGroupNameNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 51;
						break;
					case 117:
						msg = userbundleResources.getTString("exec.err.UserGroupOIDNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 51;
						break;
					case 116:
						msg = userbundleResources.getTString("exec.err.UserNameNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 50;
						break;
					case 115:
						msg = userbundleResources.getTString("exec.err.UserOIDNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 50;
						break;
					case 114:
						msg = userbundleResources.getTString("exec.err.RoleNameNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 52;
						break;
					case 113:
						msg = userbundleResources.getTString("exec.err.RoleOIDNotFound",
								new String[] {err[1].toString()});
						client_stderr.write(msg);
						rc = 52;
						break;
					case 123:
						rc = 27;
						break;
					case 124:
						rc = 51;
						break;
					case 125:
						rc = 27;
						break;
				}//switch
			}//for
		}//if
		return rc;
	}//processUserBundleErrors
	
	
	private List<String> getUserNames(String fileName){
	
		final String methodName = "getUserNames";
		if (LOGGER.isLoggable(Level.FINER)){
			LOGGER.entering(CLASS_NAME, methodName);
		}
	
		List<String> usersList = new ArrayList<String>();
		try {
			FileInputStream fis = new FileInputStream(fileName);
			DataInputStream dis = new DataInputStream(fis);
			BufferedReader br = new BufferedReader(new InputStreamReader(dis));
			String userName = br.readLine();
			while (userName != null) {
				usersList.add(userName.trim());
				userName = br.readLine();
			}
	
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.finest("In" + methodName + " 1 :");
			}
		} catch (IOException e) {
			LOGGER.finest("In getCertUniqueIDs    " + e.getMessage() + "   "
					+ e.getLocalizedMessage());
		}
		return usersList;
	}

	public String lockuserManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.lockuser.header.main", new String[] { dirStdName } ));

		sb.append(this.userbundleResources.getTString("manpage.lockuser.header.synopsis"));
		sb.append(this.userbundleResources.getTString(
				"manpage.lockuser.header.description", new String[] { dirStdName } ));		
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));

		sb.append(this.userbundleResources.getTString("manpage.lockuser.option.detail"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.lockuser.trailer"));				
		
		return sb.toString();
	}	
	
	public String unlockuserManPage(Locale locale) {
		
		String dirStdName = BaseOEMProductInfo.getFullProductName(locale);

		StringBuffer sb = new StringBuffer(this.userbundleResources.getTString(
					"manpage.unlockuser.header.main", new String[] { dirStdName } ));

		sb.append(this.userbundleResources.getTString("manpage.unlockuser.header.synopsis"));
		sb.append(this.userbundleResources.getTString(
				"manpage.unlockuser.header.description", new String[] { dirStdName } ));		
		sb.append(commonResources.getTString("manpage.option.h"));
		sb.append(commonResources.getTString("manpage.option.help"));

		sb.append(this.userbundleResources.getTString("manpage.unlockuser.option.detail"));
		sb.append(commonResources.getTString("manpage.option.verbose"));
		sb.append(this.userbundleResources.getTString("manpage.unlockuser.trailer"));				
		
		return sb.toString();
	}		
}
