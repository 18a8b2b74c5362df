/*
 * The root of a lazy query chain: it wraps a collection, and each terminal call on it, or on
 * where/select stages built from it, draws a fresh iterator from that collection.
 */
package jp.evvitor.util.FakeLinq;

import java.util.Collection;

/**
 *  処理が終端に来た時に初めて処理をするFakeLinqクラス
 */
public class FakeLinq<T> extends FakeLinqIntermediate<T, T> {
	Collection<T> master;

	public FakeLinq(Collection<T> master) {
		this.master = master;
	}
//region public

	/**
	 * 元となるコレクションのイテレータを返す
	 */
	public FakeLinqIterator<T> getIterator() {
		return new FakeLinqBridgeIterator(this.master.iterator());
	}

	/**
	 * Returns the wrapped collection object itself, whereas the base get builds a new list.
	 */
	public Collection get() {
		return this.master;
	}

	/**
	 * Reads the collection's size directly instead of walking an iterator as the base size does.
	 */
	public int size() {
		return this.master.size();
	}
//endregion
}
