/*
 * Adapts a java.util.Iterator to FakeLinqIterator by forwarding hasNext and next; FakeLinq uses it
 * to start each chain at the source collection.
 */
package jp.evvitor.util.FakeLinq;

import java.util.Iterator;

/**
 * 基本的なLinqの橋渡しをするイテレータ
 */
public class FakeLinqBridgeIterator<T> implements FakeLinqIterator<T> {
	private Iterator<T> sourceIterator;

	public FakeLinqBridgeIterator(Iterator<T> sourceIterator) {
		this.sourceIterator = sourceIterator;
	}

	@Override
	public T next() {
		return this.sourceIterator.next();
	}

	@Override
	public boolean hasNext() {
		return this.sourceIterator.hasNext();
	}
}
