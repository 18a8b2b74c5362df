/*
 * Inflates one layout, fixed at construction, for every view type and wraps it in a
 * CarListItemViewHolder; subclasses bind data and count items.
 */
package com.google.android.gms.car.support;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class CarListAdapter extends RecyclerView.Adapter<CarListItemViewHolder> {
    private final int mLayoutResId;

    public CarListAdapter(int layoutResId) {
        this.mLayoutResId = layoutResId;
    }

    public CarListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent so the layout params resolve, but does not attach, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.mLayoutResId, parent,
                false);
        return new CarListItemViewHolder(view);
    }
}
