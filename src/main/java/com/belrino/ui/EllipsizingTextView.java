package com.belrino.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A multi-line TextView that ends its text with an ellipsis when it runs past its maximum number of
 * lines.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
		init();
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// TextView cuts a text with a line limit at its last line and ends it with an ellipsis.
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
