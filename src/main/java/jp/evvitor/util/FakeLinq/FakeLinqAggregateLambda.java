/*
 * The fold step for aggregate, which combines the running result with the next element.
 */
package jp.evvitor.util.FakeLinq;

/**
 *  アグリゲート関数を扱うラムダ式
 */
public interface FakeLinqAggregateLambda<T> {
	public T lambda(T past, T now);
}
