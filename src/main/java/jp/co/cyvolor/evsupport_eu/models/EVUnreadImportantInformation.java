/*
 * Reports an information item as unread and important only when both title and url are non-empty.
 */
package jp.co.cyvolor.evsupport_eu.models;

public class EVUnreadImportantInformation {
    public String title;
    public String url;

    public boolean hasUnreadImportantInformation(){
        return ( (title != null && !title.isEmpty()) && (url != null && !url.isEmpty()) );
    }
}
