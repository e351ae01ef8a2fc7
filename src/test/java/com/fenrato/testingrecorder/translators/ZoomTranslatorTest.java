/*
 * Checks how ZoomTranslator records gestures on a ZoomControls widget. initialize receives a
 * callback that appends each recorded descriptor with its nav hash to the recorded list, so each
 * test reads its results from that list. A short single-pointer tap on the zoom-out button must
 * produce one zoom command with direction "out" and the container's class name. A long press, or a
 * tap on a plain button elsewhere, must produce nothing.
 */
package com.fenrato.testingrecorder.translators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.fenrato.testing.DependencyProvider;
import com.fenrato.testingextension.HandlesCommand;
import com.fenrato.testingextension.automation.descriptors.ZoomDescriptor;
import com.fenrato.testingrecorder.gestures.GestureEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoomTranslatorTest {
	/**
	 * Each entry holds the descriptor the translator emitted and the nav hash it emitted with.
	 */
	private final List<Object[]> recorded = new ArrayList<Object[]>();
	private final ZoomTranslator translator = new ZoomTranslator();
	private Activity activity;
	private ZoomControls zoomControls;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		zoomControls = new ZoomControls(activity);
		activity.setContentView(zoomControls);
		translator.initialize((descriptor, navHash) -> recorded.add(new Object[] {descriptor, navHash}), new DependencyProvider());
	}

	private View button(String name) {
		// The zoom buttons carry the framework ids android:id/zoomIn and android:id/zoomOut, so
		// they are looked up by name in the android package.
		return zoomControls.findViewById(activity.getResources().getIdentifier("android:id/" + name, null, null));
	}

	/**
	 * Builds a finished one-finger gesture on the view with the given duration in milliseconds,
	 * always under nav hash "nav-1".
	 */
	private static GestureEvent gesture(View view, long duration) {
		GestureEvent e = new GestureEvent();
		e.view = view;
		e.pointerCount = 1;
		e.duration = duration;
		e.navHash = "nav-1";
		return e;
	}

	@Test
	public void tapOnZoomOutRecordsZoomDescriptor() throws Exception {
		assertTrue(translator.handleGestureFinish(gesture(button("zoomOut"), 120)));

		JSONObject descriptor = (JSONObject) recorded.get(0)[0];
		// The cmd field must equal the command name that ZoomDescriptor declares in its
		// HandlesCommand annotation, so the two cannot drift apart.
		assertEquals(ZoomDescriptor.class.getAnnotation(HandlesCommand.class).value(), descriptor.getString("cmd"));
		assertEquals("out", descriptor.getJSONObject("params").getString("direction"));
		// The recorded class is the ZoomControls container, not the button that was tapped.
		assertEquals(ZoomControls.class.getName(), descriptor.getJSONObject("params").getString("className"));
		assertEquals("nav-1", recorded.get(0)[1]);
	}

	@Test
	public void longPressOrOtherViewRecordsNothing() {
		// The same button held for 800 ms, against the 120 ms that records, is rejected.
		assertFalse(translator.handleGestureFinish(gesture(button("zoomIn"), 800)));
		LinearLayout layout = new LinearLayout(activity);
		Button button = new Button(activity);
		layout.addView(button);
		// A Button inside a LinearLayout is not part of any ZoomControls, so even a short tap
		// returns false.
		assertFalse(translator.handleGestureFinish(gesture(button, 120)));
		assertTrue(recorded.isEmpty());
	}
}
