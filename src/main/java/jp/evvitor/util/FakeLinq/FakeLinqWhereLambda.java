package jp.evvitor.util.FakeLinq;

/**
 * Whereに対応するラムダクラス
 */
public interface FakeLinqWhereLambda<T> {
	/**
	 * 合致判定を行う実装をする
	 */
	public boolean lambda(T now);
}
