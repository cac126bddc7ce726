package com.garsalin.diets.view;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the view flippers: a page comes in from one side while the other leaves
 * on the opposite side.
 */
public class AnimationHelper {

	public static Animation inFromRightAnimation(int duration) {
		return slide(1.0f, 0.0f, duration);
	}

	public static Animation outToLeftAnimation(int duration) {
		return slide(0.0f, -1.0f, duration);
	}

	public static Animation inFromLeftAnimation(int duration) {
		return slide(-1.0f, 0.0f, duration);
	}

	public static Animation outToRightAnimation(int duration) {
		return slide(0.0f, 1.0f, duration);
	}

	private static Animation slide(float fromX, float toX, int duration) {
		// The values are fractions of the parent's width: 1.0 is one full width to the right, -1.0
		// one to the left, and 0 is the resting place.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(duration);
		// The motion accelerates, so a page starts slowly and is fastest at the end.
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
