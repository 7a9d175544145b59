/*
 * A LinearLayout that inflates a layout holding an ImageView with id imageview and a TextView with
 * id textview. It applies the ImageTextButton styleable attributes to them and then exposes
 * setters that forward to those two children. Subclasses can pass a different layout through the
 * three-argument constructor.
 */
package com.lormetra.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormetra.R;

public class ImageTextButton extends LinearLayout {
	private ImageView mImageView;
	private TextView mTextView;

	/**
	 * This constructor inflates nothing, so both child fields stay null and the setters below need
	 * one of the other constructors.
	 */
	public ImageTextButton(Context context) {
		super(context);
	}

	public ImageTextButton(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(layoutId, this, true);

		mImageView = (ImageView) findViewById(R.id.imageview);
		mTextView = (TextView) findViewById(R.id.textview);
		mImageView.setClickable(false);

		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);
		if (typeArray != null) {
			// getIndexCount covers only the attributes actually set in XML, so unset ones keep the
			// layout's own values.
			int count = typeArray.getIndexCount();
			for (int i = 0; i < count; i++) {
				int index = typeArray.getIndex(i);
				// itbImageSrc is not handled.
				switch (index) {
				case R.styleable.ImageTextButton_itbImageWidth:
					// Since the index came from getIndex the attribute is present, so the -2
					// default is not used. Setting both max and min fixes the width.
					int imageWidth = typeArray.getDimensionPixelSize(index, -2);
					mImageView.setMaxWidth(imageWidth);
					mImageView.setMinimumWidth(imageWidth);
					break;
				case R.styleable.ImageTextButton_itbImageHeight:
					int imageHeight = typeArray.getDimensionPixelSize(index, -2);
					mImageView.setMaxHeight(imageHeight);
					mImageView.setMinimumHeight(imageHeight);
					break;
				case R.styleable.ImageTextButton_itbImageMaxWidth:
					int imageMaxWidth = typeArray.getDimensionPixelSize(index, -2);
					mImageView.setMaxWidth(imageMaxWidth);
					break;
				case R.styleable.ImageTextButton_itbImageMaxHeight:
					int imageMaxHeight = typeArray.getDimensionPixelSize(index, -2);
					mImageView.setMaxHeight(imageMaxHeight);
					break;
				case R.styleable.ImageTextButton_itbImageMinWidth:
					int imageMinWidth = typeArray.getDimensionPixelSize(index, -2);
					mImageView.setMinimumWidth(imageMinWidth);
					break;
				case R.styleable.ImageTextButton_itbImageMinHeight:
					int imageMinHeight = typeArray.getDimensionPixelSize(index, -2);
					mImageView.setMinimumHeight(imageMinHeight);
					break;
				case R.styleable.ImageTextButton_itbHint:
					mTextView.setHint(typeArray.getText(index));
					break;
				case R.styleable.ImageTextButton_itbText:
					mTextView.setText(typeArray.getText(index));
					break;
				case R.styleable.ImageTextButton_itbTextSize:
					// getDimensionPixelSize has already converted the value to pixels, so
					// COMPLEX_UNIT_PX stops setTextSize from scaling it a second time.
					float textSize = typeArray.getDimensionPixelSize(index, 24);
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					break;
				case R.styleable.ImageTextButton_itbTextColor:
					mTextView.setTextColor(typeArray.getColorStateList(index));
					break;

				default:
					break;
				}
			}
			typeArray.recycle();
		}
	}

	public ImageTextButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.image_text_button);
	}

	/**
	 * super is not called, so only the two children change state and the layout itself keeps its
	 * enabled flag.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mImageView.setEnabled(enabled);
		mTextView.setEnabled(enabled);
	}

	public void setImgViewResource(int id) {
		// The image is set as the background, so it is stretched to the view's bounds rather than
		// drawn as its source.
		mImageView.setBackgroundResource(id);
	}

	public void setText(int id) {
		mTextView.setText(id);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public String getText() {
		return mTextView.getText().toString();
	}

	public void setImageViewVisibility(int visibility) {
		mImageView.setVisibility(visibility);
	}
	
	public void setTextViewVisibility(int visibility){
		mTextView.setVisibility(visibility);
	}
	
	public void setTextColor(int color){
		mTextView.setTextColor(color);
	}

}
