// Stand-in for the Director host's copyright annotation (com.ibm.sysmgmt.utils.Copyright) that every class carries.
package com.ibm.sysmgmt.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Copyright {
    String value();
}
