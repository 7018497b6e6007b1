/*
 * Holds process-wide state for the app: a static handle to the running Application, set in
 * onCreate, and a string-keyed value map that outlives any activity or fragment. Callers store and
 * read the logged-in User through this map. onCreate also installs a shared typeface collection,
 * built from a bundled font asset, before any screen is shown.
 */
package com.belsavex.hdftemperature.application;

import android.app.Application;
import android.graphics.Typeface;

import com.belsavex.hdftemperature.entity.User;
import com.belsavex.util.StringUtils;
import com.elrifen.TypefaceApplier;
import com.elrifen.TypefaceCollection;

import java.util.HashMap;
import java.util.Map;

public class HdfApplication extends Application {

	/**
	 * Stays null until the framework calls onCreate, so getInstance must not be relied on before
	 * the Application is created.
	 */
	private static HdfApplication instance;
	/**
	 * A raw in-memory map with no persistence, so values are lost when the process dies.
	 */
	private Map values = new HashMap();
	
	public static HdfApplication getInstance ()
	{
		return instance;
	}
	
	private void initIconFonts() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/led.ttf");
		// Registers the asset font only for the BOLD_ITALIC style, so only text in that style
		// picks it up through TypefaceApplier.
		TypefaceCollection.Builder collectionBuilder = new TypefaceCollection.Builder().setTypeface(Typeface.BOLD_ITALIC, typeface);
		TypefaceApplier.setDefaultCollection(collectionBuilder.build());
	}
	
	public Object getValue (String key)
	{
		// An empty key, as judged by StringUtils.isEmpty, returns null without touching the map,
		// matching putValue, which never stores such keys.
		return  StringUtils.isEmpty(key) ? null : values.get(key);
	}
	
	public void setCurrentUser(User user) 
	{
		putValue("KEY_Current_User",user);
	}
	
	public void putValue (String key,Object value)
	{
		// An empty key is silently ignored rather than stored. A null value is still stored and
		// reads back as null.
		if (!StringUtils.isEmpty(key)) 
		{
			values.put(key, value);
		}
	}
	
	public User getCurrentUser() {
		
		// Unchecked cast. Returns null if setCurrentUser has not run yet, and throws
		// ClassCastException if another type was stored under the same key.
		return (User) getValue("KEY_Current_User");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initIconFonts();
	}
	
	@Override
	public void onTerminate() {
	
		super.onTerminate();
	}
}
