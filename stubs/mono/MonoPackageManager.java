/*
 * Stand-in for Mono.Android's MonoPackageManager: the real one loads the managed application. This
 * one keeps the context and binds the application's n_* natives to the runtime stand-in.
 */
package mono;

import android.content.Context;

public class MonoPackageManager {
	public static Context context;

	public static void setContext (Context context)
	{
		MonoPackageManager.context = context;
		mono.android.Runtime.bindNatives (context.getClass ());
	}
}
