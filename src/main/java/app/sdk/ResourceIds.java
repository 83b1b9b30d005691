/*
 * Resolves resource ids from their names at run time in the app's own package, with one method per
 * resource type. Callers can then refer to layouts, strings, drawables, styles and view ids by
 * name.
 */
package app.sdk;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIds {
	
	public static int layoutId(Context context, String tag) {
		// A null context yields 0, the same value getIdentifier returns when no resource has that
		// name.
		if (context == null) {
			return 0;
		}
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		// Names are looked up in the package of the given context, so the resources must exist in
		// the app under exactly these names.
		return res.getIdentifier(tag, "layout", packageName);
	}
	

	public static int stringId(Context context, String tag) {
		if (context == null) {
			return 0;
		}
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		return res.getIdentifier(tag, "string", packageName);
	}
	
	public static int drawableId(Context context, String tag) {
		if (context == null) {
			return 0;
		}
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		return res.getIdentifier(tag, "drawable", packageName);
	}
	
	public static int styleId(Context context, String tag) {
		if (context == null) {
			return 0;
		}
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		return res.getIdentifier(tag, "style", packageName);
	}
	
	public static int  viewId(Context context, String tag) {
		if (context == null) {
			return 0;
		}
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		return res.getIdentifier(tag, "id", packageName);
	}
	
}
