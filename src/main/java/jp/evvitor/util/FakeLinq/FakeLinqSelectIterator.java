/*
 * Applies the select lambda to each source element as next pulls it, so mapping happens once per
 * pull, while hasNext simply forwards to the source.
 */
package jp.evvitor.util.FakeLinq;

/**
 *   Selectに対応するイテレータ
 */
public class FakeLinqSelectIterator<T, U> implements FakeLinqIterator<U> {
	private FakeLinqIterator<T> sourceIterator;
	private FakeLinqSelectLambda<T, U> selectLambda;

	public FakeLinqSelectIterator(FakeLinqIterator<T> sourceIterator, FakeLinqSelectLambda<T, U> selectLambda) {
		this.sourceIterator = sourceIterator;
		this.selectLambda = selectLambda;
	}

	@Override
	public U next() {
		return this.selectLambda.lambda(sourceIterator.next());
	}

	@Override
	public boolean hasNext() {
		return this.sourceIterator.hasNext();
	}
}
