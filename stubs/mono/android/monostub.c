/*
 * Stand-in for the Xamarin.Android runtime's native side (libmonodroid): it runs no managed code.
 * Runtime.bind registers one of the stubs below for a wrapper's n_* method, picked by the return
 * type. A stub reads the call's arguments as the C calling convention placed them (integer and
 * reference arguments in general registers, float and double in vector registers, the rest on the
 * stack in order), hands them to mono.android.Runtime.handOver, and returns its answer (a Number
 * for a primitive type), or the type's default value where there is none.
 */
#include <jni.h>
#include <string.h>

#ifdef __aarch64__
#define NGP 6
#define GP_PARAMS jlong g0, jlong g1, jlong g2, jlong g3, jlong g4, jlong g5
#define GP_LIST g0, g1, g2, g3, g4, g5
#else
#define NGP 4
#define GP_PARAMS jlong g0, jlong g1, jlong g2, jlong g3
#define GP_LIST g0, g1, g2, g3
#endif
#define FP_PARAMS double f0, double f1, double f2, double f3, double f4, double f5, double f6, double f7
#define ST_PARAMS jlong s0, jlong s1, jlong s2, jlong s3, jlong s4, jlong s5, jlong s6, jlong s7
#define PARAMS JNIEnv *env, jobject self, GP_PARAMS, FP_PARAMS, ST_PARAMS
#define HAND_OVER hand_over(env, self, (jlong[]) {GP_LIST}, (double[]) {f0, f1, f2, f3, f4, f5, f6, f7}, \
	(jlong[]) {s0, s1, s2, s3, s4, s5, s6, s7})

static const char *skip_type(const char *p)
{
	while (*p == '[')
		p++;
	return *p == 'L' ? strchr(p, ';') + 1 : p + 1;
}

static jobject hand_over(JNIEnv *env, jobject self, const jlong *g, const double *f, const jlong *s)
{
	jclass rt = (*env)->FindClass(env, "mono/android/Runtime");
	jmethodID descriptor = (*env)->GetStaticMethodID(env, rt, "descriptor", "()Ljava/lang/String;");
	jmethodID handOver = (*env)->GetStaticMethodID(env, rt, "handOver",
		"(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/Object;[J)Ljava/lang/Object;");
	jstring method = (*env)->CallStaticObjectMethod(env, rt, descriptor);
	const char *sig = (*env)->GetStringUTFChars(env, method, NULL);
	const char *p = strchr(sig, '(') + 1;
	int n = 0, gi = 0, fi = 0, si = 0;
	for (const char *q = p; *q != ')'; q = skip_type(q))
		n++;
	jobjectArray refs = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
	jlongArray bits = (*env)->NewLongArray(env, n);
	for (int i = 0; *p != ')'; i++, p = skip_type(p)) {
		jlong v;
		if (*p == 'F' || *p == 'D') {
			union { double d; jlong l; } u;
			if (fi < 8)
				u.d = f[fi++];
			else
				u.l = s[si++];
			v = *p == 'F' ? (jlong) (unsigned int) u.l : u.l;
		} else {
			v = gi < NGP ? g[gi++] : s[si++];
			if (*p == 'L' || *p == '[')
				(*env)->SetObjectArrayElement(env, refs, i, (jobject) v);
		}
		(*env)->SetLongArrayRegion(env, bits, i, 1, &v);
	}
	(*env)->ReleaseStringUTFChars(env, method, sig);
	return (*env)->CallStaticObjectMethod(env, rt, handOver, self, method, refs, bits);
}

static jlong as_long(JNIEnv *env, jobject n)
{
	return n ? (*env)->CallLongMethod(env, n, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, n), "longValue", "()J")) : 0;
}

static jdouble as_double(JNIEnv *env, jobject n)
{
	return n ? (*env)->CallDoubleMethod(env, n, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, n), "doubleValue", "()D")) : 0;
}

static void stub_V(PARAMS) { HAND_OVER; }
static jobject stub_L(PARAMS) { return HAND_OVER; }
static jlong stub_J(PARAMS) { return as_long(env, HAND_OVER); }
static jint stub_I(PARAMS) { return (jint) as_long(env, HAND_OVER); }
static jboolean stub_Z(PARAMS) { return as_long(env, HAND_OVER) != 0; }
static jdouble stub_D(PARAMS) { return as_double(env, HAND_OVER); }
static jfloat stub_F(PARAMS) { return (jfloat) as_double(env, HAND_OVER); }

JNIEXPORT void JNICALL Java_mono_android_Runtime_bind(JNIEnv *env, jclass rt, jclass target, jstring name, jstring sig)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	const char *s = (*env)->GetStringUTFChars(env, sig, NULL);
	void *fn;
	switch (strchr(s, ')')[1]) {
	case 'V': fn = stub_V; break;
	case 'L': case '[': fn = stub_L; break;
	case 'J': fn = stub_J; break;
	case 'D': fn = stub_D; break;
	case 'F': fn = stub_F; break;
	case 'Z': fn = stub_Z; break;
	default: fn = stub_I; break;
	}
	JNINativeMethod m = { (char *) n, (char *) s, fn };
	if ((*env)->RegisterNatives(env, target, &m, 1) != 0)
		(*env)->ExceptionClear(env);
	(*env)->ReleaseStringUTFChars(env, name, n);
	(*env)->ReleaseStringUTFChars(env, sig, s);
}
