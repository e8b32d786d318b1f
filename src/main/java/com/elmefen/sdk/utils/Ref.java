/*
 * Reads a named field of a named class from obj by reflection, lifting access checks first.
 */
package com.elmefen.sdk.utils;

import java.lang.reflect.Field;

public class Ref {
	public static Object get_object(Object obj, String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(obj);
	}
}
