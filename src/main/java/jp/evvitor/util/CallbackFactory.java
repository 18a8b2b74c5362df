/*
 * A callback that produces a value and may throw any checked exception.
 */
package jp.evvitor.util;

public interface CallbackFactory <T> {
	T run() throws Exception;
}
