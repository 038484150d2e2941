// Stand-in for WebSphere's identity manager (WIM): its SDO debugging helper. The graph goes to the
// java.util.logging log (level FINE), not to the command's output.
package com.ibm.websphere.wim.util;

import commonj.sdo.DataObject;
import commonj.sdo.helper.XMLHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SDOUtils {

	private static final Logger LOGGER = Logger.getLogger("com.ibm.websphere.wim");

	public static void printDataGraph(String title, DataObject root) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine(title + "\n" + XMLHelper.INSTANCE.save(root, SDOHelper.WIM_NS_URI, "Root"));
		}
	}
}
