/*
 * Recognizes a short single-finger tap on the zoom-in or zoom-out button inside a ZoomControls
 * widget and reports it as a ZoomDescriptor whose query targets that ZoomControls.
 */
package com.fenrato.testingrecorder.translators;

import android.util.Log;
import android.view.View;
import android.widget.ZoomControls;

import com.fenrato.testing.api.query.Query;
import com.fenrato.testingextension.automation.descriptors.ZoomDescriptor;
import com.fenrato.testingrecorder.gestures.GestureEvent;

public class ZoomTranslator extends TranslatorBase {

	@Override
	public boolean handleGestureFinish(GestureEvent e) {
		boolean shouldSkip = false;
		boolean isTap = isTap(e);
		boolean isZoomControls = isZoomControls(e);
		boolean isZoomIn = isZoomIn(e);
		boolean isZoomOut = isZoomOut(e);
		
		// All three tests must hold; if the tapped view contains both buttons, zoom in wins.
		// Returning true marks the gesture as translated.
		if (isTap && isZoomControls && (isZoomIn || isZoomOut)) {
			shouldSkip = true;
			Log.i("recorder", "ZoomTranslator - zoom action detected.");
			
			ZoomDescriptor d = new ZoomDescriptor(this.dependencyProvider);
			// The query addresses the enclosing ZoomControls, not the tapped button; the button
			// only fixes the direction.
			Query query = this.buildQueryForView((View)e.view.getParent());
			
			d.setJsonQuery(query);
			if (isZoomIn) {
				d.setZoomIn();
			}
			else {
				d.setZoomOut();
			}
			
			this.reportDescriptor(d, e.navHash);
		}
		
		return shouldSkip;
	}

	private boolean isTap(GestureEvent e) {
		// Exactly one pointer and a duration below 500, so 499 counts as a tap and 500 does not.
		return e.pointerCount == 1 && e.duration < 500;
	}

	private boolean isZoomControls(GestureEvent e) {
		return e.view.getParent() instanceof ZoomControls;
	}
	
	private boolean isZoomIn(GestureEvent e) {
		// findViewById matches the view itself or any descendant, so this is true when the tapped
		// view is, or contains, the framework zoomIn button.
		int buttonId = e.view.getResources().getIdentifier("android:id/zoomIn", null, null);
		View zoomButton = e.view.findViewById(buttonId);
		
		return zoomButton != null;
	}
	
	private boolean isZoomOut(GestureEvent e) {
		int buttonId = e.view.getResources().getIdentifier("android:id/zoomOut", null, null);
		View zoomButton = e.view.findViewById(buttonId);
		
		return zoomButton != null;
	}
}
