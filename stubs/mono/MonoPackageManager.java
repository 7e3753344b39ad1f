/*
 * Stand-in for Mono.Android's MonoPackageManager: the real one loads the managed application. This
 * one keeps the context and binds the application's n_* natives to the runtime stand-in.
 */
package mono;

import android.content.Context;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class MonoPackageManager {
	public static Context context;

	public static void setContext (Context context)
	{
		MonoPackageManager.context = context;
		for (Method m : context.getClass ().getDeclaredMethods ())
			if (Modifier.isNative (m.getModifiers ()))
				mono.android.Runtime.bind (context.getClass (), m.getName (),
					java.lang.invoke.MethodType.methodType (m.getReturnType (), m.getParameterTypes ()).toMethodDescriptorString ());
	}
}
