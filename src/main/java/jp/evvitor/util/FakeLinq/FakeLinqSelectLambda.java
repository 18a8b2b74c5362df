/*
 * Maps one element to a new value for select.
 */
package jp.evvitor.util.FakeLinq;

/**
 *  Selectに対応するラムダクラス
 */
public interface FakeLinqSelectLambda<T, U> {
	public U lambda(T now);
}
