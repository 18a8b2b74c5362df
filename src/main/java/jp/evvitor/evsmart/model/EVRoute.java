/*
 * Models route-search data and turns encoded polylines into point lists. getEVPolylineModel
 * requests a polyline result from EVDirectionApi. getPolylineById picks segments through
 * encodedPolylineDatas and decodes each with decodePolylinePoints. EVPolylineModel.from then wraps
 * the joined points, using the first and last entries as start and goal. The nested types are
 * plain data holders for the direction result.
 */
package jp.evvitor.evsmart.model;

import java.util.ArrayList;
import java.util.List;

import jp.evvitor.evsmart.api.EVDirectionApi;
import jp.evvitor.util.CallbackFunction;

public class EVRoute {
    public static class SimpleEVPointForRoute {
        public int ID;
        public int MaxKiloWatts;
        public String SpotIconName;
        public String Postal;
        public int MaxPlugCount;
    }
    public static class EVDirectionSpotModel {
        public EVLatLong Location;
        public double SectionDistance;

        public EVLocationType Type;
        public String Name;
        public int polylines_id;

        public SimpleEVPointForRoute Evpoint;
    }
    public static class EVDirectionPolylineModel {
        public List<polylinedata> polylines;
        public List<EVDirectionSpotModel> Points;
        public EVDirectionSearchResultCode ResultCode;
    }

    public class polylinedata {
        public int id;
        public String polyline;
        public String onhighwayname;
        public String onicjctname;
        public Boolean onhighway;
    }

    public enum EVDirectionSearchResultCode {
        Success,
        NoRouteFound,
        RequestDenied,
        Failure
    }

    public enum EVLocationType {
        FreeWay,
        HighWay,
        JctIc,
        ChargeSpot,
        EnterHighway,
        ExitHighway,
        Unknown
    }

    public static class EVPolylineModel {
        public EVLocation Start;
        public EVLocation Goal;
        public List<EVLatLong> PolylineSpots;

        /**
         * The list must be non-empty, since get(0) throws otherwise; the list itself becomes
         * PolylineSpots rather than a copy.
         */
        public static EVPolylineModel from( List<EVLatLong> list ) {
            EVPolylineModel pm = new EVPolylineModel();
            pm.Start = EVLocation.from( list.get( 0 ) );
            pm.Goal = EVLocation.from( list.get( list.size() - 1 ) );
            pm.PolylineSpots = list;

            return pm;
        }
    }

    public static class EVLocation {
        public String name;
        public EVLatLong location;
        public String postal;

        /**
         * Only location is set; name and postal stay null.
         */
        public static EVLocation from( EVLatLong latlong ) {
            EVLocation s = new EVLocation();
            s.location = latlong;
            return s;
        }
    }


    /**
     * The result arrives through the direction API callback, not as a return value. It holds the
     * points of polylines_id, or of all polylines when the id is negative, and is null when there
     * are no points.
     */
    public static void getEVPolylineModel( final int polylines_id, EVLatLong startEv, EVLatLong endEv, final CallbackFunction<EVPolylineModel> callback ) {
        EVDirectionApi.getPolyline(startEv, endEv, new CallbackFunction<EVDirectionPolylineModel>(){
            @Override
            public void run(EVDirectionPolylineModel value) {
                List<EVLatLong> list = getPolylineById(polylines_id, value);
                EVPolylineModel model = list.isEmpty() ? null : EVPolylineModel.from(list);
                callback.run(model);
            }
        } );
    }

    /**
     * Points of every selected segment are appended in the order of model.polylines, so several
     * segments with the same id form one continuous list.
     */
    public static List<EVLatLong> getPolylineById( final int polylines_id, EVDirectionPolylineModel model) {
        List<String> resultlist = encodedPolylineDatas(polylines_id, model);
        ArrayList<EVLatLong> list = new ArrayList<EVLatLong>();
        for(String strdata : resultlist) {
            for (EVLatLong ll : decodePolylinePoints(strdata)) {
                list.add(ll);
            }
        }

        return list;
    }


    /**
     * Decodes the encoded-polyline format. Each value is a run of characters minus 63, read as
     * 5-bit groups, least significant first, where bit 32 marks that more groups follow. The low
     * bit of the sum flags a negative value, and values are deltas from the previous point in
     * units of 1E-5 degrees. Example: "AB" gives 2 then 3, so latitude +1 and longitude -2, one
     * point at 0.00001, -0.00002.
     */
    public static List<EVLatLong> decodePolylinePoints(String encodedPoints) {
        if (encodedPoints == null || encodedPoints == "")
            return null;

        List<EVLatLong> poly = new ArrayList<EVLatLong>();

        try{

            char[] polylinechars = encodedPoints.toCharArray();
            int index = 0;

            int currentLat = 0;
            int currentLng = 0;
            int next5bits;
            int sum;
            int shifter;

            while (index < polylinechars.length) {
                // calculate next latitude
                sum = 0;
                shifter = 0;
                do {
                    next5bits = (int) polylinechars[index++] - 63;
                    sum |= (next5bits & 31) << shifter;
                    shifter += 5;
                } while (next5bits >= 32 && index < polylinechars.length);

                // If the string ends right after a latitude, that latitude is dropped because no
                // longitude can follow.
                if (index >= polylinechars.length)
                    break;

                currentLat += (sum & 1) == 1 ? ~(sum >> 1) : (sum >> 1);

                //calculate next longitude
                sum = 0;
                shifter = 0;
                do {
                    next5bits = (int) polylinechars[index++] - 63;
                    sum |= (next5bits & 31) << shifter;
                    shifter += 5;
                } while (next5bits >= 32 && index < polylinechars.length);

                // This breaks only when the string ended mid-value; a longitude finished by the
                // last character still yields a point.
                if (index >= polylinechars.length && next5bits >= 32)
                    break;

                currentLng += (sum & 1) == 1 ? ~(sum >> 1) : (sum >> 1);

                EVLatLong p = new EVLatLong(Double.parseDouble(String.valueOf(currentLat)) / 1E5, Double.parseDouble(String.valueOf(currentLng)) / 1E5);
                poly.add(p);
            }
        }catch (Exception e){}
        return poly;
    }

    /**
     * A negative id selects every segment's encoded string. Otherwise it selects all segments
     * whose id equals it; when none match, the result is an empty list.
     */
    public static List<String> encodedPolylineDatas( final int polylines_id, EVDirectionPolylineModel  model) {
        ArrayList<String> strlist = new ArrayList<String>();
        if (polylines_id < 0) {
            for(polylinedata data : model.polylines) {
                strlist.add(data.polyline);
            }
        } else {
            for(polylinedata data : model.polylines) {
                if (polylines_id == data.id) {
                    strlist.add(data.polyline);
                }
            }
        }

        return strlist;
    }

}
