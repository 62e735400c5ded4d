/*
 * A WebView subclass that reports whether horizontal scrolling is still possible in a given
 * direction.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView
{

	public ExtendedWebView(Context context) {
		super(context);
	}

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The maximum offset is range minus extent, and zero means no scrolling. Example: range 1000
	 * and extent 400 give 600, so a nonnegative direction is true up to offset 598.
	 */
	public final boolean hasHorizontalScrollRoom(int direction) {
		int offset = computeHorizontalScrollOffset();
		int extent = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (extent == 0) {
			return false;
		}
		if (direction < 0) {
			return (offset > 0);
		} else {
			return (offset < extent - 1);
		}
	}
}
