/*
 * The minimal iterator contract that each query stage produces and consumes.
 */
package jp.evvitor.util.FakeLinq;

/**
 *  FakeLinq用の
 *  処理遅延のためのイテレータインターフェース
 */
public interface FakeLinqIterator<T> {
	public T next();

	public boolean hasNext();
}
