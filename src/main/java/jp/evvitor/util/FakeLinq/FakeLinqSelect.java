/*
 * The select stage: its iterator wraps a fresh source iterator and maps each element with the
 * lambda only when that element is pulled.
 */
package jp.evvitor.util.FakeLinq;

/**
 * FakeLinqのSelect処理に対応したクラス
 */
public class FakeLinqSelect<T, U> extends FakeLinqIntermediate<T, T> {
	private FakeLinqIntermediate source;
	private FakeLinqSelectLambda<T, U> selectLambda;

	public FakeLinqSelect(FakeLinqIntermediate source, FakeLinqSelectLambda<T, U> selectLambda) {
		this.source = source;
		this.selectLambda = selectLambda;
	}

	protected FakeLinqIterator getIterator() {
		return new FakeLinqSelectIterator<>(source.getIterator(), this.selectLambda);
	}

	/**
	 * Mapping is one-to-one, so the count equals the source's count and the lambda is not run.
	 */
	@Override
	public int size() {
		return this.source.size();
	}
}
