/*
 * Declares setters for a loading layout's last-updated, pull, refreshing and release labels, its
 * loading drawable and its text typeface.
 */
package com.seldelio.forum.view.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public abstract void setLastUpdatedLabel(CharSequence label);

	public abstract void setLoadingDrawable(Drawable drawable);

	public abstract void setPullLabel(CharSequence pullLabel);

	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

	public abstract void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

}
