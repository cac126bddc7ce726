package com.telsafen.common.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Holds the title, icon, id and click listener for one action entry; every field may stay unset.
 */
public class ActionItem {

    private String mTitle;
    private Drawable mIcon;
    /**
     * Defaults to 0 until setId is called.
     */
    private int mId;
    private View.OnClickListener mOnClickListener;

    /**
     * Constructor
     */
    public ActionItem() {
    }

    /**
     * Constructor
     *
     * @param icon {@link Drawable} action icon
     */
    public ActionItem(Drawable icon) {
        this.mIcon = icon;
    }

    /**
     * Constructor
     *
     * @param icon  {@link Drawable} action icon
     * @param title action title
     */
    public ActionItem(Drawable icon, String title) {
        this.mIcon = icon;
        this.mTitle = title;
    }

    /**
     * Set action title
     *
     * @param title action title
     */
    public void setTitle(final String title) {
        this.mTitle = title;
    }

    /**
     * Get action title
     *
     * @return action title
     */
    public String getTitle() {
        return this.mTitle;
    }

    /**
     * Set action icon
     *
     * @param icon {@link Drawable} action icon
     */
    public void setIcon(final Drawable icon) {
        this.mIcon = icon;
    }

    /**
     * Get action icon
     *
     * @return {@link Drawable} action icon
     */
    public Drawable getIcon() {
        return this.mIcon;
    }

    /**
     * Set action id
     *
     * @param id action id
     */
    public void setId(final int id) {
        this.mId = id;
    }

    /**
     * Get action id
     *
     * @return action id
     */
    public int getId() {
        return this.mId;
    }
    /**
     * Set on click listener
     *
     * @param listener on click listener {@link View.OnClickListener}
     */
    public void setOnClickListener(final View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * Get on click listener
     *
     * @return on click listener {@link View.OnClickListener}
     */
    public View.OnClickListener getOnClickListener() {
        return this.mOnClickListener;
    }
}
