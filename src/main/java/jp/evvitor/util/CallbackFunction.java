/*
 * A callback that consumes one value and returns nothing.
 */
package jp.evvitor.util;

public interface CallbackFunction<T> {
	void run(T value);
}
