/*
 * A filtering iterator that does its work in hasNext. It reads ahead to the next matching element,
 * stores it, and marks the answer valid, so repeated hasNext calls do not skip elements. Next
 * hands back the stored element and clears the mark, so callers must call hasNext before each
 * next.
 */
package jp.evvitor.util.FakeLinq;

/**
 * Whereのイテレータ
 */
public class FakeLinqWhereIterator<T> implements FakeLinqIterator<T> {

	private FakeLinqIterator<T> sourceIterator;
	private FakeLinqWhereLambda<T> whereLambda;
	private boolean isNextHasNextValid;
	private T nextNext;
	private boolean nextHasNext;

	public FakeLinqWhereIterator(
			FakeLinqIterator<T> sourceIterator,
			FakeLinqWhereLambda<T> whereLambda) {
		this.sourceIterator = sourceIterator;
		this.whereLambda = whereLambda;
		this.nextNext = null;
		this.isNextHasNextValid = false;
	}

	@Override
	public T next() {
		this.isNextHasNextValid = false;
		return this.nextNext;
	}

	@Override
	public boolean hasNext() {
		// Example with source 1, 2, 3, 4 and an even test: the first call reads 1 and 2 and
		// returns true, holding 2. After next, the following call reads 3 and 4. After that the
		// source is empty and the call returns false.
		if (!this.isNextHasNextValid) {
			this.nextNext = null;
			this.nextHasNext = false;
			while (this.sourceIterator.hasNext()) {
				T temp = this.sourceIterator.next();
				if (this.whereLambda.lambda(temp)) {
					this.nextNext = temp;
					this.nextHasNext = true;
					break;
				}
			}
			this.isNextHasNextValid = true;
		}
		return this.nextHasNext;
	}
}
