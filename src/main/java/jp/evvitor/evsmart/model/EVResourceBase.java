/*
 * Holds the single app-wide resource provider: a subclass constructor registers itself as the
 * shared instance, and other code reaches it through getInstance. Subclasses supply icons,
 * resource ids and the application name. The base lazily fetches Resources and the package name
 * from EVServiceBase and can read a raw resource as text. EVServiceBase must be initialized before
 * getResources or getPackageName is first called.
 */
package jp.evvitor.evsmart.model;

import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.util.CallbackFactory;

public abstract class EVResourceBase {

    /**
     * A second construction logs and throws, so at most one instance is ever registered; instance
     * is assigned before any subclass field initializers run.
     */
    protected EVResourceBase() {
        final String s = "\uD83D\uDEABduplicated";
        if(isInitialized()) {
            AlphaDebug.log(Log.ERROR, s);
            throw new IllegalStateException(s);
        }
        instance = this;
    }

    private static EVResourceBase instance;
    public static EVResourceBase getInstance(){
        if(!isInitialized()){
            // This only logs; the null instance is still returned to the caller.
            AlphaDebug.log(Log.ERROR, "⚠ uninitialized");
        }
        return instance;
    }

    protected static EVResourceBase getInstanceOrMake(CallbackFactory<EVResourceBase> cf) throws Exception {
        // The factory's constructor already assigns instance, so the returned object is the one
        // just made; later calls skip the factory.
        if(!isInitialized()) instance = cf.run();
        return instance;
    }

    public static boolean isInitialized(){return instance!=null;}



    public abstract int getResourceId(String name);


    private Resources resources = null;
    protected Resources getResources(){
        if(resources == null) resources = EVServiceBase.getInstance().getResources();

        return resources;
    }

    private String packageName = null;
    protected String getPackageName(){
        if(packageName == null) packageName = EVServiceBase.getInstance().context.getPackageName();

        return packageName;
    }

    public abstract BitmapDescriptor getIcon(EVPoint ev);
    public abstract int getNotificationSmallIcon();
    public abstract String getApplicationName();
    
    public BitmapDescriptor getBitmapDescriptor(int resourceId){
        return BitmapDescriptorFactory.fromResource(resourceId);
    }

    /**
     * Maps script paths to other script paths; the map is filled once at class load by an
     * anonymous subclass's initializer block.
     */
    public static final HashMap<String, String> appJavaScriptList = new HashMap<String, String>(){
        {
            put("bundles/jquery","Scripts/jquery_bundle.min.js");
            put("Scripts/jquery-ui-1.11.4/jquery-ui.js","");
            put("Scripts/jquery.ui.touch-punch.min.js","");
            put("bundles/bootstrap","Scripts/bootstrap_bundle.min.js");
            put("Scripts/angular-1.2.26/angular.js","");
            put("Scripts/angular-1.2.26/angular-animate.js","");
            put("Scripts/angular-1.2.26/angular-route.js","");
            put("Scripts/sortable.js","");
            put("Scripts/ui-bootstrap-tpls-0.12.0.js","");
        }
    };

    /**
     * Reads the whole raw resource as UTF-8 in 1024-character chunks; the stream is closed in
     * finally even when reading fails, and the read exception then propagates.
     */
    public String getResourceRawString(int id) throws IOException {
        InputStream is = getResources().openRawResource(id);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return writer.toString();

    }
}
