/* Stand-in for the xUtils library (com.lidroid.xutils 2.x), not served here: method(AdapterView, View, int, long) called when an item of these AdapterViews is clicked. */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int[] value();
}
