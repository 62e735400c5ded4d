/*
 * A LinearLayout that reads its animation duration from the SlidingPanel styleable, with a default
 * of 300 ms, and loads the fade animation when inflated. hideListener sets the panel to GONE when
 * an animation it listens to ends. SavedState carries the view's visibility through a Parcel along
 * with the superclass state.
 */
package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
		
	private int animDuration = 300;
	private boolean animating  = false;
	private Animation fadeAnimation = null;
	Animation.AnimationListener hideListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			return;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
	};
		
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SlidingPanel, 0, 0);
		animDuration = a.getInt(R.styleable.SlidingPanel_animDuration, 300);
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}	

	/**
	 * Fields must be read in the order writeToParcel writes them: superclass state first, then
	 * visibility.
	 */
	static class SavedState extends BaseSavedState {

		int visibility;
		
		private SavedState(Parcel in) {
			super(in);
			this.visibility = in.readInt();

		}

		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.visibility);
		}

		// Required field that makes Parcelables from a Parcel
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

	}
}
