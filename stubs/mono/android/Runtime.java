/*
 * Stand-in for the Xamarin.Android runtime (Mono.Android's Runtime): it runs no managed code. It
 * records each registration (managed type, Java class, method table), binds every n_* native that
 * a method table names to the C stubs of monostub.c, and records each call those stubs hand over
 * (the peer, the native's name and signature, the boxed arguments). A call that no server answers
 * goes on to the Java superclass's method of the same name and parameters, as the managed
 * override's base call would, and that method's result is the answer.
 */
package mono.android;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class Runtime {
	public record Registration (String managedType, Class<?> javaClass, String methods) {}

	public record Call (Object peer, String method, Object[] args) {}

	public static final List<Registration> registrations = new ArrayList<> ();
	public static final List<Call> calls = new ArrayList<> ();
	private static final java.util.Map<Class<?>, Object> servers = new java.util.HashMap<> ();

	static {
		// A library file can be loaded by one class loader only: each loader gets its own copy.
		try (InputStream in = Runtime.class.getResourceAsStream ("libmonostub.so")) {
			File copy = File.createTempFile ("monostub", ".so");
			copy.deleteOnExit ();
			Files.copy (in, copy.toPath (), StandardCopyOption.REPLACE_EXISTING);
			System.load (copy.getAbsolutePath ());
		} catch (IOException e) {
			throw new ExceptionInInitializerError (e);
		}
	}

	public static void register (String managedType, Class<?> javaClass, String methods)
	{
		registrations.add (new Registration (managedType, javaClass, methods));
		for (String line : methods.split ("\n")) {
			String[] parts = line.split (":");
			if (parts.length > 1)
				bind (javaClass, parts [0], parts [1]);
		}
	}

	/** Binds every native of the class; from then on the server's method of the same name and parameters answers them. */
	public static void serve (Class<?> javaClass, Object server)
	{
		servers.put (javaClass, server);
		bindNatives (javaClass);
	}

	public static void bindNatives (Class<?> javaClass)
	{
		for (java.lang.reflect.Method m : javaClass.getDeclaredMethods ())
			if (java.lang.reflect.Modifier.isNative (m.getModifiers ()))
				bind (javaClass, m.getName (),
					java.lang.invoke.MethodType.methodType (m.getReturnType (), m.getParameterTypes ()).toMethodDescriptorString ());
	}

	public static native void bind (Class<?> javaClass, String name, String signature);

	/** Called by a C stub: the name and JNI signature of the native method that was called. */
	static String descriptor ()
	{
		StackWalker.StackFrame frame = StackWalker.getInstance (StackWalker.Option.RETAIN_CLASS_REFERENCE)
			.walk (s -> s.skip (1).findFirst ()).get ();
		return frame.getMethodName () + frame.getDescriptor ();
	}

	/**
	 * Called by a C stub with the call's references and the raw bits of its primitive arguments;
	 * a primitive answer comes back as a Number.
	 */
	static Object handOver (Object peer, String method, Object[] refs, long[] bits) throws Throwable
	{
		Class<?> caller = StackWalker.getInstance (StackWalker.Option.RETAIN_CLASS_REFERENCE)
			.walk (s -> s.skip (1).findFirst ()).get ().getDeclaringClass ();
		String params = method.substring (method.indexOf ('(') + 1, method.indexOf (')'));
		Object[] args = new Object [refs.length];
		for (int i = 0, p = 0; i < args.length; i++) {
			char type = params.charAt (p);
			long v = bits [i];
			args [i] = switch (type) {
				case 'Z' -> (v & 0xff) != 0;
				case 'B' -> (byte) v;
				case 'C' -> (char) v;
				case 'S' -> (short) v;
				case 'I' -> (int) v;
				case 'J' -> v;
				case 'F' -> Float.intBitsToFloat ((int) v);
				case 'D' -> Double.longBitsToDouble (v);
				default -> refs [i];
			};
			while (params.charAt (p) == '[')
				p++;
			p = params.charAt (p) == 'L' ? params.indexOf (';', p) + 1 : p + 1;
		}
		calls.add (new Call (peer, method, args));
		if (peer == null)
			return null;
		Object server = servers.get (peer.getClass ());
		String name = method.substring (0, method.indexOf ('('));
		java.lang.invoke.MethodType type = java.lang.invoke.MethodType.fromMethodDescriptorString (method.substring (name.length ()), peer.getClass ().getClassLoader ());
		Object answer;
		try {
			answer = server != null ? server.getClass ().getMethod (name, type.parameterArray ()).invoke (server, args) : base (caller, peer, name.substring (2), type, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause ();
		} catch (ReflectiveOperationException e) {
			throw new UnsupportedOperationException (method, e);
		}
		return answer instanceof Boolean b ? (Object) (b ? 1 : 0) : answer instanceof Character c ? (Object) (int) c : answer;
	}

	/** The superclass's method of the caller's class, run on the peer; null where there is none. */
	private static Object base (Class<?> caller, Object peer, String name, java.lang.invoke.MethodType type, Object[] args) throws Throwable
	{
		for (Class<?> c = caller.getSuperclass (); c != null; c = c.getSuperclass ()) {
			java.lang.reflect.Method m;
			try {
				m = c.getDeclaredMethod (name, type.parameterArray ());
			} catch (NoSuchMethodException e) {
				continue;
			}
			if (java.lang.reflect.Modifier.isPrivate (m.getModifiers ()) || java.lang.reflect.Modifier.isStatic (m.getModifiers ()))
				continue;
			if (java.lang.reflect.Modifier.isAbstract (m.getModifiers ()) || m.getReturnType () != type.returnType ())
				return null;
			return java.lang.invoke.MethodHandles.privateLookupIn (caller, java.lang.invoke.MethodHandles.lookup ())
				.findSpecial (c, name, type, caller).bindTo (peer).invokeWithArguments (args);
		}
		return null;
	}
}
