package jp.evvitor.evsmart;

/**
 * スポット一覧を表示するためのActivity。MapsActivityのラッパー。
 *
 */
public abstract class EVFirstMapsActivityBase extends EVProtoMapsActivityBase {

}
