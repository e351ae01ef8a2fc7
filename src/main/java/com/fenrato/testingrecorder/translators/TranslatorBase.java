/*
 * Base for translators that turn recorded gestures and key presses into command descriptors. A
 * caller first calls initialize, which stores the callback and dependency provider and then runs
 * the onInitialized hook. Subclasses override the handle methods and, on a match, build a
 * descriptor and pass it to reportDescriptor, which wraps it as JSON and hands it to the callback
 * together with a nav hash. The protected helpers find views, build queries and read private
 * fields for subclasses.
 */
package com.fenrato.testingrecorder.translators;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.fenrato.testing.DependencyProvider;
import com.fenrato.testing.api.ActivityWatcher;
import com.fenrato.testing.api.NavHashGenerator;
import com.fenrato.testing.api.query.Query;
import com.fenrato.testing.api.query.QueryBuilder;
import com.fenrato.testing.serialization.JSONCoder;
import com.fenrato.testingextension.HandlesCommand;
import com.fenrato.testingextension.automation.Descriptor;
import com.fenrato.testingrecorder.gestures.GestureEvent;
import com.fenrato.testingrecorder.gestures.KeyPressEvent;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class TranslatorBase {

	private ITranslatorCallback callback;
	
	protected DependencyProvider dependencyProvider;
	
	/**
	 * Builds {"cmd": name from the descriptor class's HandlesCommand annotation, "params": the
	 * descriptor's own encoded fields}. A descriptor class without that annotation makes value()
	 * fail on null, which, like any encoding error, is only logged, so nothing is reported;
	 * nothing is reported either before initialize has set the callback.
	 */
	protected void reportDescriptor(Descriptor descriptor, String navHash) {
		try {
			JSONObject recordingDescriptor = new JSONObject();
			
			Class<? extends Descriptor> dType = descriptor.getClass();
			HandlesCommand cmdAnnotation = dType.getAnnotation(HandlesCommand.class);
			String commandName = cmdAnnotation.value();
			recordingDescriptor.put("cmd", commandName);
			
			JSONCoder coder = new JSONCoder(this.dependencyProvider);
			descriptor.encodeWithJsonCoder(coder);

			JSONObject params = coder.toJSONObject();
			recordingDescriptor.put("params", params);
			
			if (this.callback != null) {
				this.callback.recordDescriptor(recordingDescriptor, navHash);
			}
			
		}
		catch(Exception ex) {
			Log.i("recorder","reportDescriptor error: " + ex);
		}
	}
	
	protected void onInitialized() {
		
	}
	
	public void initialize(ITranslatorCallback callback, DependencyProvider dependencyProvider) {
		this.callback = callback;
		this.dependencyProvider = dependencyProvider;
		
		// Runs only after both fields are set, so subclass setup can already use
		// dependencyProvider.
		this.onInitialized();
	}
	
	/**
	 * Handle methods return true when the event was translated; the base claims no event.
	 */
	public boolean handleGestureStart(GestureEvent e){
		return false;
	}
	
	public boolean handleGestureFinish(GestureEvent e){
		return false;
	}
	
	public boolean handleKeyDown(KeyPressEvent e){
		return false;
	}
	
	public boolean handleKeyUp(KeyPressEvent e){
		return false;
	}
	
	public void cleanResources() {
		
	}
	
	/**
	 * Needs initialize first; hashes whichever activity ActivityWatcher reports as current.
	 */
	protected String generateNavHash() {
		ActivityWatcher watcher = this.dependencyProvider.getSingleton(ActivityWatcher.class);
		NavHashGenerator gen = this.dependencyProvider.getSingleton(NavHashGenerator.class);
		return gen.generate(watcher.getCurrentActivity());
	}
	
	protected Query buildQueryForView(View view) {
		QueryBuilder builder = this.dependencyProvider.get(QueryBuilder.class);
		return builder.buildQueryForView(view);
	}
	
	// Returns the view itself if it matches, otherwise the first matching ancestor;
	// the direct parent is always checked, further ancestors up to maxLevel.
	protected <T> T findControlOrParent(View v, Class<T> type, int maxLevel) {
		Object result = null;
		if (type.isAssignableFrom(v.getClass())) {
			result = v;
		}
		
		else {
			int level = 0;
			ViewParent p = v.getParent();
			while(p != null) {
				if (type.isAssignableFrom(p.getClass())) {
					result = p;
					break;
				}
				
				p = p.getParent();
				level++;
				if (level >= maxLevel) {
					break;
				}
			}
		}
		
		// Null when neither the view nor any checked ancestor matches.
		return (T)result;
	}

	protected <T> T readPrivateField(Object obj, String fieldName) {
		Object value = null;
		
		try {
			// getDeclaredField sees only fields declared by the object's exact runtime class, not
			// inherited ones; any failure is logged and null is returned.
			Field f = obj.getClass().getDeclaredField(fieldName);			
			f.setAccessible(true);
			
			value = f.get(obj);
		}
		catch(Exception ex) {
			Log.i("recorder", "readPrivateField error " + ex);
		}
		
		return (T)value;
	}
}
