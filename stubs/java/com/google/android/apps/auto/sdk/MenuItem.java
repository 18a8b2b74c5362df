/*
 * Stand-in for the Android Auto SDK's MenuItem (com.google.android.apps.auto.sdk), not served by
 * any package registry; the car host that draws menu items is not rebuilt. An item keeps its title
 * and type (the project uses type 0, a plain item) for a runner to read.
 */
package com.google.android.apps.auto.sdk;

public class MenuItem {
    private final CharSequence mTitle;
    private final int mType;

    MenuItem(CharSequence title, int type) {
        mTitle = title;
        mType = type;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        return String.valueOf(mTitle);
    }

    public static class Builder {
        private CharSequence mTitle;
        private int mType;

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(mTitle, mType);
        }
    }
}
