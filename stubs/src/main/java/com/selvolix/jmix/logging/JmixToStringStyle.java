/* Stand-in for the jmix logging API (not the maker's code): the commons-lang ToStringStyle the libraries
   print their objects with, e.g. FunctionReturnExpectation[Expected Code 0, Expected Message OK] or
   Record[Price == 1.5, Prec= 2 decimal digits]: short class name, no identity hash, "name value". */
package com.selvolix.jmix.logging;

import org.apache.commons.lang.builder.ToStringStyle;

public final class JmixToStringStyle extends ToStringStyle {

    private static final long serialVersionUID = 1L;

    public static final ToStringStyle JMIX_DEFAULT = new JmixToStringStyle();

    private JmixToStringStyle() {
        setUseShortClassName(true);
        setUseIdentityHashCode(false);
        setContentStart("[");
        setFieldSeparator(", ");
        setFieldNameValueSeparator(" ");
        setContentEnd("]");
    }

    private Object readResolve() {
        return JMIX_DEFAULT;
    }
}
