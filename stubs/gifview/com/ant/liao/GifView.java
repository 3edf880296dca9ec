/*
 * Stand-in for the GifView widget of com.ant.liao, which no registry serves. It plays nothing (no
 * GIF decoder runs under Robolectric): it shows the first frame that BitmapFactory decodes from the
 * bytes, at its own size or at the size set by setShowDimension, where 0 x 0 shows nothing.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
	/** How the real view shows a GIF while it decodes; a single frame looks the same either way. */
	public enum GifImageType {
		WAIT_FINISH, COVER
	}

	private int showWidth = -1;
	private int showHeight = -1;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
	}

	public void setGifImage(byte[] gif) {
		setImageBitmap(BitmapFactory.decodeByteArray(gif, 0, gif.length));
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (showWidth < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(showWidth, showHeight);
		}
	}
}
