/*
 * Supplies the detail and route-detail activity classes that the deep-link dispatcher base opens.
 * boot creates an instance without keeping a reference.
 */
package jp.co.cyvolor.evsupport_eu;

import android.content.Context;

import jp.evvitor.evsmart.EVDeepLinkDispatcherBase;

public class EVDeepLinkDispatcher extends EVDeepLinkDispatcherBase {

    protected EVDeepLinkDispatcher(Context context) {
        super(context);
    }

    public static void boot(Context context) {
        new EVDeepLinkDispatcher(context);
    }

    @Override
    public Class getDetailsActivityClass() {
        return EVFirstDetailsActivity.class;
    }

    @Override
    public Class getRouteDetailsActivityClass() {
        return EVRouteDetailsActivity.class;
    }
}
