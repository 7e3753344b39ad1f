/*
 * Looks up application resources at runtime by type and name instead of through generated
 * constants.
 */
package com.obvelio.utils;

import android.content.Context;

public class ResourceUtils {
	
	public static int getResourceId(Context context, String type, String name) {
        // getIdentifier returns 0 for an unknown name, so getStringText then throws
        // Resources.NotFoundException.
        int icon = context.getResources().getIdentifier(name, type, context.getPackageName());
        return icon;
	}
	
	public static int getStringResourceId(Context context, String name) {
		return getResourceId(context, "string", name);
	}

    public static CharSequence getStringText(Context context, String name) {
        return context.getText(getStringResourceId(context, name));
    }

    public static String getString(Context context, String name) {
        return getStringText(context, name).toString();
    }
}
