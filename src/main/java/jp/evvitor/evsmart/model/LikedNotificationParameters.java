/*
 * Holds a point's ID and name plus a post ID, with no behavior.
 */
package jp.evvitor.evsmart.model;

public class LikedNotificationParameters {

    public int pointID;
    public String  pointName;
    public int postID;

}
