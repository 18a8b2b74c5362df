/*
 * Binds EVPageResult to EVPoint as a named type, adding no members.
 */
package jp.evvitor.evsmart.model;

public class EVPointListPageResult extends EVPageResult<EVPoint> {
}
