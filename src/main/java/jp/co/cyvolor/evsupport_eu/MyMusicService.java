/*
 * Media browser service that exposes one media session and a browse tree that is always empty.
 * onCreate creates the session, publishes its token so clients can connect, and sets the callback
 * and the flags for media buttons and transport controls; onDestroy releases the session. Every
 * client gets the root id "root", and any parent id loads an empty list, so browsing shows
 * nothing.
 */
package jp.co.cyvolor.evsupport_eu;

import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import java.util.ArrayList;
import java.util.List;

public class MyMusicService extends MediaBrowserService {
    private MediaSession mSession;
    @Override
    public void onCreate() {
        super.onCreate();
        // MediaSession 作成
        mSession = new MediaSession(this, "MyMusicService");
        setSessionToken(mSession.getSessionToken());
        mSession.setCallback(new MediaSessionCallback());
        // These flags let the session receive hardware media buttons and transport commands, which
        // all go to MediaSessionCallback.
        mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }
    @Override
    public void onDestroy() {
        mSession.release();
    }
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid,
                                 Bundle rootHints) {
        // Any client package or uid is accepted, and no root hints are returned.
        return new BrowserRoot("root", null);
    }
    @Override
    public void onLoadChildren(String parentId,
                               Result<List<MediaBrowser.MediaItem>> result) {
        List<MediaBrowser.MediaItem> mediaItems = new ArrayList<>();
        result.sendResult(mediaItems);
    }
    /**
     * Every transport command is accepted and ignored, so play, pause, seek and skip change
     * nothing.
     */
    private final class MediaSessionCallback extends MediaSession.Callback {
        @Override
        public void onPlay() {
        }
        @Override
        public void onPause() {
        }
        @Override
        public void onStop() {
        }
        @Override
        public void onSkipToNext() {
        }
        @Override
        public void onSkipToPrevious() {
        }
        @Override
        public void onSkipToQueueItem(long id) {
        }
        @Override
        public void onSeekTo(long pos) {
        }
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
        }
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
        }
        @Override
        public void onCustomAction(String action, Bundle extras) {
        }
    }
}
