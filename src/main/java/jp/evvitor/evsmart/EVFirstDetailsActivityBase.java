package jp.evvitor.evsmart;

/**
 * 電気自動車充電スポットの詳細を表示するActivity。
 *
 */
public abstract class EVFirstDetailsActivityBase extends EVProtoDetailsActivityBase {

}
