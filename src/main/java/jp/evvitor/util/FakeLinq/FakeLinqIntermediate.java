/*
 * The base of every query stage. Where and select wrap the current stage without touching any
 * data, while any, contains, aggregate, get and size each call getIterator afresh and pull
 * elements through the whole chain. Because nothing is cached, every terminal call re-runs the
 * upstream predicates and mappings.
 */
package jp.evvitor.util.FakeLinq;

import java.util.ArrayList;
import java.util.Collection;

/**
 *  FakeLinqの便利クラス
 *  終端が来て初めて処理をするようなクラスを別に用意して、変換時のコストが掛からないようにするためのクラス
 *  Linqのようなデータを終端まで流し込む出来る動作をさせる
 */
public abstract class FakeLinqIntermediate<T, U> {

//region private

	/**
	 * 遅延Iteratorを取得する
	 */
	protected abstract FakeLinqIterator<U> getIterator();
//endregion

//region public

	/**
	 * いすれか合致する要素があればtrue
	 */
	public boolean any() {
		FakeLinqIterator<U> iterator = this.getIterator();
		return iterator.hasNext();
	}

	/**
	 * 一つでも合致すればtrue
	 */
	public boolean contains(U value) {
		FakeLinqIterator<U> iterator = this.getIterator();
		// Stops at the first element equal to value. Each element is compared using its own
		// equals, so a null element raises NullPointerException.
		while (iterator.hasNext()) {
			U temp = iterator.next();
			if (temp.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 配列に対してフィルタを掛ける
	 */
	public FakeLinqIntermediate<U, U> where(FakeLinqWhereLambda<U> lambda) {
		return new FakeLinqWhere<U>(this, lambda);
	}

	/**
	 * 配列の各要素を変換する
	 */
	public FakeLinqIntermediate select(FakeLinqSelectLambda lambda) {
		return new FakeLinqSelect<>(this, lambda);
	}

	/**
	 * 配列に対して集計関数をかける
	 */
	public U aggregate(U seed, FakeLinqAggregateLambda<U> lambda) {
		// Folds left from seed, e.g. seed 0 with addition over 1, 2, 3 gives 1, then 3, then 6. An
		// empty sequence returns seed unchanged.
		FakeLinqIterator<U> iterator = this.getIterator();
		while (iterator.hasNext()) {
			U next = iterator.next();
			seed = lambda.lambda(seed, next);
		}
		return seed;
	}

	/**
	 * 配列を取得
	 */
	public Collection get() {
		FakeLinqIterator<U> iterator = this.getIterator();
		Collection<U> result = new ArrayList<U>();

		while (iterator.hasNext()) {
			result.add(iterator.next());
		}
		return result;
	}

	/**
	 * 配列の要素数を取得
	 */
	public int size() {
		// Counts by draining a new iterator, so any filters run again; FakeLinq and FakeLinqSelect
		// override this with cheaper counts.
		FakeLinqIterator<U> iterator = this.getIterator();
		int count = 0;

		while (iterator.hasNext()) {
			iterator.next();
			++count;
		}
		return count;
	}
}
//endregion
