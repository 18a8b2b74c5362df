/*
 * Carries a push notification's app type, URL and unread count, and parses the URL into a Uri on
 * demand.
 */
package jp.evvitor.evsmart.model;

import android.net.Uri;

public class PushInformationNotificationParameters {

    /**
     * appType is set to an empty string, and unread_count keeps its default of 0.
     */
    public PushInformationNotificationParameters(String url){
        this.appType = "";
        this.url = url;
    }

    public PushInformationNotificationParameters(String appType,String url){
       this.appType = appType;
       this.url = url;
       this.unread_count = 0;
    }
    
    public PushInformationNotificationParameters(String appType,String url,int count){
       this.appType = appType;
       this.url = url;
       this.unread_count = count;
    }

    public String appType;
    public String url;
    public int unread_count;

    /**
     * A new Uri is parsed from url on every call.
     */
    public Uri parseUri(){
        return Uri.parse(this.url);
    }

}
