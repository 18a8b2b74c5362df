/*
 * Binds the route map fragment to its layout and map view id and opens details in
 * EVRouteDetailsActivity. Only callout taps reach EVTracker, general events are dropped, and no
 * web app activity is given.
 */
package jp.co.cyvolor.evsupport_eu;

import jp.evvitor.evsmart.EVRouteMapsFragmentBase;

public class EVRouteMapsFragment extends EVRouteMapsFragmentBase {
    @Override
    public Class<?> getWebViewActivityClass() { return EVRouteDetailsActivity.class; }
    @Override
    protected Class getWebAppActivityClass() { return null; }
    @Override
    protected int getFragmentId() { return R.layout.fragment_route_maps; }
    @Override
    protected int getMapFragmentId() { return R.id.map; }
    @Override
    protected void trackEvent(String category, String action, String label, Long value) {}
    @Override
    protected void trackCalloutEvent(String item) {
        // The tapped item is sent as the action with an empty label, and EVTracker's short
        // overload fills in a value of 0.
        EVTracker.trackEvent("callout", item, "");
    }
}
