/*
 * Empty abstract base; route details activities inherit everything from
 * EVProtoDetailsActivityBase.
 */
package jp.evvitor.evsmart;

public abstract class EVRouteDetailsActivityBase extends EVProtoDetailsActivityBase {

}
