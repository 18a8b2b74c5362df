/*
 * Casts to the given class, yielding null instead of throwing when the value is null or of another
 * type.
 */
package jp.evvitor.util;

public class Cast {
	public static <T> T as(Object value, Class<T> klass) {
		return value == null || !klass.isInstance(value) ? null : klass.cast(value);
	}
}
