/*
 * Carries an info-count result: totals, error text and an optional important message, which counts
 * as unread only when present and filled in.
 */
package jp.co.cyvolor.evsupport_eu.models;

public class EVInfoGetCount {
    public boolean result;
    public int info_count;
    public int unread_count;
    public String error_message;
    public EVUnreadImportantInformation unread_important_message;
    /**
     * A null unread_important_message gives false instead of throwing.
     */
    public boolean hasUnreadImportantInformation(){
        if (unread_important_message != null){
            return unread_important_message.hasUnreadImportantInformation();
        }
        return false;
    }
}
