/*
 * Treats a type as text when it is a primitive, a primitive wrapper class, or a CharSequence
 * class.
 */
package com.belvalor.xiangla.util;

import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public class TextUtil {
	
	public static boolean isTextType(Type rawType) {
		return Primitives.isPrimitive(rawType) || Primitives.isWrapperType(rawType)
				|| rawType instanceof Class && CharSequence.class.isAssignableFrom((Class<?>) rawType);
	}
	
}
