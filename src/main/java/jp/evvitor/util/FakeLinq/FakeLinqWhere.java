/*
 * The where stage: each getIterator call wraps a fresh source iterator in a filtering iterator, so
 * the predicate runs lazily during terminal operations.
 */
package jp.evvitor.util.FakeLinq;

/**
 *  FakeLinqのWhere処理に対応したクラス
 */
public class FakeLinqWhere<T> extends FakeLinqIntermediate<T, T> {
	private FakeLinqIntermediate source;
	private FakeLinqWhereLambda<T> whereLambda;

	public FakeLinqWhere(FakeLinqIntermediate source, FakeLinqWhereLambda<T> whereLambda) {
		this.source = source;
		this.whereLambda = whereLambda;

	}

	protected FakeLinqIterator getIterator() {
		return new FakeLinqWhereIterator<T>(this.source.getIterator(), this.whereLambda);
	}
}
