/*
 * Stand-in for Mono.Android's TypeManager: it creates no managed peer, it records each activation
 * (managed type, constructor signature, Java instance, constructor arguments).
 */
package mono.android;

import java.util.ArrayList;
import java.util.List;

public class TypeManager {
	public record Activation (String managedType, String signature, Object instance, Object[] args) {}

	public static final List<Activation> activations = new ArrayList<> ();

	public static void Activate (String managedType, String signature, Object instance, Object[] args)
	{
		activations.add (new Activation (managedType, signature, instance, args));
	}
}
