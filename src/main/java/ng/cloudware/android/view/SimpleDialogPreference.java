/*
 * A concrete DialogPreference that adds no behaviour, so it can be declared in preference XML;
 * both constructors pass straight through.
 */
package ng.cloudware.android.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class SimpleDialogPreference extends DialogPreference {
	
	public SimpleDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SimpleDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
