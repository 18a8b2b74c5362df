/*
 * Stand-in for the Android Auto SDK's CarNotificationExtender
 * (com.google.android.apps.auto.sdk.notification), not served by any package registry; the car
 * host that shows such notifications is not rebuilt. extend() writes the fields into the
 * notification's extras under EXTRAS_KEY; a runner reads them back with from(Notification).
 */
package com.google.android.apps.auto.sdk.notification;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Builder collects the six car fields and build() passes them to the package-private constructor;
 * extend() copies them into a Bundle under the keys title, subtitle, thumbnail, action_intent,
 * action_icon and heads_up; from() reads those same keys back. A key that is absent comes back as
 * null, 0 or false.
 */
public class CarNotificationExtender implements NotificationCompat.Extender {
    /** Key of the Bundle that extend() adds to the notification extras. */
    public static final String EXTRAS_KEY = "car_notification_extender";

    private final CharSequence mTitle;
    private final CharSequence mSubtitle;
    private final Bitmap mThumbnail;
    private final Intent mActionIntent;
    private final int mActionIconResId;
    private final boolean mShouldShowAsHeadsUp;

    CarNotificationExtender(CharSequence title, CharSequence subtitle, Bitmap thumbnail,
            Intent actionIntent, int actionIconResId, boolean shouldShowAsHeadsUp) {
        mTitle = title;
        mSubtitle = subtitle;
        mThumbnail = thumbnail;
        mActionIntent = actionIntent;
        mActionIconResId = actionIconResId;
        mShouldShowAsHeadsUp = shouldShowAsHeadsUp;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        Bundle car = new Bundle();
        car.putCharSequence("title", mTitle);
        car.putCharSequence("subtitle", mSubtitle);
        car.putParcelable("thumbnail", mThumbnail);
        car.putParcelable("action_intent", mActionIntent);
        car.putInt("action_icon", mActionIconResId);
        car.putBoolean("heads_up", mShouldShowAsHeadsUp);
        builder.getExtras().putBundle(EXTRAS_KEY, car);
        return builder;
    }

    /** Host hook: the car fields of a built notification, or null if it was not extended. */
    public static CarNotificationExtender from(Notification notification) {
        Bundle extras = NotificationCompat.getExtras(notification);
        Bundle car = extras == null ? null : extras.getBundle(EXTRAS_KEY);
        if (car == null) {
            return null;
        }
        return new CarNotificationExtender(car.getCharSequence("title"),
                car.getCharSequence("subtitle"), (Bitmap) car.getParcelable("thumbnail"),
                (Intent) car.getParcelable("action_intent"), car.getInt("action_icon"),
                car.getBoolean("heads_up"));
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public Intent getActionIntent() {
        return mActionIntent;
    }

    public int getActionIconResId() {
        return mActionIconResId;
    }

    public boolean getShouldShowAsHeadsUp() {
        return mShouldShowAsHeadsUp;
    }

    public static class Builder {
        private CharSequence mTitle;
        private CharSequence mSubtitle;
        private Bitmap mThumbnail;
        private Intent mActionIntent;
        private int mActionIconResId;
        private boolean mShouldShowAsHeadsUp;

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setSubtitle(CharSequence subtitle) {
            mSubtitle = subtitle;
            return this;
        }

        public Builder setThumbnail(Bitmap thumbnail) {
            mThumbnail = thumbnail;
            return this;
        }

        public Builder setActionIntent(Intent actionIntent) {
            mActionIntent = actionIntent;
            return this;
        }

        public Builder setActionIconResId(int actionIconResId) {
            mActionIconResId = actionIconResId;
            return this;
        }

        public Builder setShouldShowAsHeadsUp(boolean shouldShowAsHeadsUp) {
            mShouldShowAsHeadsUp = shouldShowAsHeadsUp;
            return this;
        }

        public CarNotificationExtender build() {
            return new CarNotificationExtender(mTitle, mSubtitle, mThumbnail, mActionIntent,
                    mActionIconResId, mShouldShowAsHeadsUp);
        }
    }
}
