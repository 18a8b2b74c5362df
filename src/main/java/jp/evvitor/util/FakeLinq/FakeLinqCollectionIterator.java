/*
 * Forwards hasNext and next of a java.util.Iterator to the FakeLinqIterator interface, behaving
 * the same as FakeLinqBridgeIterator.
 */
package jp.evvitor.util.FakeLinq;

import java.util.Iterator;

/**
 *  コレクションイテレータを橋渡しするクラス
 */
public class FakeLinqCollectionIterator<T> implements FakeLinqIterator<T> {
	private Iterator<T> masterIterator;

	public FakeLinqCollectionIterator(Iterator<T> iterator) {
		this.masterIterator = iterator;
	}

	@Override
	public boolean hasNext() {
		return masterIterator.hasNext();
	}

	@Override
	public T next() {
		return masterIterator.next();
	}
}
