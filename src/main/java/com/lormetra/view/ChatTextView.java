/*
 * A chat bubble text view that draws voice icons on the left side for incoming messages and on the
 * right side for outgoing ones. The side is set by the chatOrientation attribute or by
 * setOrientation. startAnimation swaps in an animated icon, and stopAnimation stops it and
 * restores the static icon. storePath is only held here for callers.
 */
package com.lormetra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormetra.R;

public class ChatTextView extends TextView {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private boolean isChatFrom;
	private String storePath;

	public ChatTextView(Context context) {
		this(context, null);
	}

	public ChatTextView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ChatTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ChatTextView);
		if (typeArray != null) {
			// orientation attribute
			int orientation = typeArray.getInt(R.styleable.ChatTextView_chatOrientation, -1);
			// When the attribute is absent the -1 default skips setOrientation, so isChatFrom
			// stays false and the view behaves as the right-hand side.
			if (orientation > -1)
				this.setOrientation(orientation);

			typeArray.recycle();
		}
	}

	public void setOrientation(int orientation) {
		// Only LEFT marks an incoming bubble; RIGHT and any other value count as outgoing.
		isChatFrom = orientation == LEFT;
	}

	public void resetAudioDrawables() {
		if (isChatFrom) {
			setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing, 0, 0, 0);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
		}
	}
	
	public void resetTextDrawables(){
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	public void startAnimation() {
		int index = 0;
		if (isChatFrom) {
			setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_from_icon_anim, 0, 0, 0);
			index = 0;
		} else {
			setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_to_icon_anim, 0);
			// getCompoundDrawables returns left, top, right, bottom, so index 0 is the left icon
			// and index 2 is the right one.
			index = 2;
		}
		// The cast requires the anim drawable resources to inflate to AnimationDrawable.
		AnimationDrawable anim = (AnimationDrawable) getCompoundDrawables()[index];
		anim.start();
	}

	public void stopAnimation() {
		int index = isChatFrom ? 0 : 2;
		Drawable drawable = getCompoundDrawables()[index];
		// The instanceof check skips stopping when no animation is showing, for example after
		// resetTextDrawables.
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) drawable;
			anim.stop();
		}
		resetAudioDrawables();
	}

	public String getStorePath() {
		return storePath;
	}

	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}
}
