/*
 * Holds one integer resource id as a nested class's constant.
 */
package ru.pelraro.resources;

public final class ResourceIds {
	public static final class ResourceIdEntry {
		public static final int resourceId = 2131755206;
    }
}
