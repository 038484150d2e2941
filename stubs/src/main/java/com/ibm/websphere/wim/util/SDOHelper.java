// Stand-in for WebSphere's identity manager (WIM): the helper that makes its SDO DataObjects. The WIM types
// (Root, Entity, PersonAccount, Group and the controls) come from the schema resource wimschema.xsd, defined
// once through EclipseLink SDO.
package com.ibm.websphere.wim.util;

import commonj.sdo.DataObject;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XSDHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SDOHelper {

	public static final String WIM_NS_URI = "http://www.ibm.com/websphere/wim";

	static {
		if (TypeHelper.INSTANCE.getType(WIM_NS_URI, "Root") == null) {
			try (InputStream in = SDOHelper.class.getResourceAsStream("/com/ibm/websphere/wim/wimschema.xsd")) {
				XSDHelper.INSTANCE.define(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("The WIM schema cannot be read", e);
			}
		}
	}

	public static DataObject createRootDataObject() {
		return createDataObject(WIM_NS_URI, "Root");
	}

	public static DataObject createDataObject(String nsUri, String type) {
		return DataFactory.INSTANCE.create(nsUri, type);
	}

	public static DataObject createEntityDataObject(DataObject root, String nsUri, String entityType) {
		return root.createDataObject("entities", nsUri == null ? WIM_NS_URI : nsUri, entityType);
	}

	public static DataObject createControlDataObject(DataObject root, String nsUri, String controlType) {
		return root.createDataObject("controls", nsUri == null ? WIM_NS_URI : nsUri, controlType);
	}
}
