/*
 * Caches the five child views of one list row, looked up by id once when the holder is built, so
 * binding code reads fields instead of searching the view tree each time; toString lists them for
 * debugging.
 */
package com.google.android.gms.car.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class CarListItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final FrameLayout iconContainer;
    public final ImageView rightIcon;
    public final TextView text;
    public final TextView title;

    public CarListItemViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the inflated layout lacks an id, so any of these fields
        // may be null.
        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.iconContainer = (FrameLayout) itemView.findViewById(R.id.icon_container);
        this.title = (TextView) itemView.findViewById(R.id.title);
        this.text = (TextView) itemView.findViewById(R.id.text);
        this.rightIcon = (ImageView) itemView.findViewById(R.id.right_icon);
    }

    public String toString() {
        return super.toString() + "\nicon: " + this.icon + "\niconContainer: " + this.iconContainer
                + "\ntitle: " + this.title + "\ntext: " + this.text + "\nrightIcon: "
                + this.rightIcon;
    }
}
