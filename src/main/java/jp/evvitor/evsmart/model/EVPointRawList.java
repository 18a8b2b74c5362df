/*
 * Names List<EVPoint> as its own interface type, adding no methods.
 */
package jp.evvitor.evsmart.model;

import java.util.List;

public interface EVPointRawList extends List<EVPoint> {
}
