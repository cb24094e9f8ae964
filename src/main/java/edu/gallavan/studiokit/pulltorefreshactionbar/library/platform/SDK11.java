/*
 * Sets a view's alpha only when StudioKit.IS_HONEYCOMB is true; otherwise the call leaves the view
 * unchanged.
 */
package edu.gallavan.studiokit.pulltorefreshactionbar.library.platform;

import android.view.View;

import edu.gallavan.studiokit.StudioKit;

public class SDK11 {
	
	public static void setAlpha(View view, float alpha) {
    	if (StudioKit.IS_HONEYCOMB) {
    		view.setAlpha(alpha);
    	}
    }

}
