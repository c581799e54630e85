/*
 * Sets a one-way flag on the first change that removes or inserts characters; later edits, even
 * ones undoing it, leave it set.
 */
package com.talveno.client.yinxin.wifi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** An EditText that remembers whether its text was edited. */
public class ChangingAwareEditText extends EditText {
	private boolean changed;

	/**
	 * Only the layout-inflation constructor exists, so this view is created from XML.
	 */
	public ChangingAwareEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The empty text set again by the constructor or setInputType is no edit.
		if (lengthBefore != 0 || lengthAfter != 0)
			changed = true;
	}

	public boolean getChanged() {
		return changed;
	}
}
