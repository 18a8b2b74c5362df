/*
 * Search fragment that keeps EVSearchFragmentBase's behaviour unchanged and only gives the app its
 * own type.
 */
package jp.co.cyvolor.evsupport_eu;

import jp.evvitor.evsmart.EVSearchFragmentBase;

public class EVSearchFragment extends EVSearchFragmentBase {
}
