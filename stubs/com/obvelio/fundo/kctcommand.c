/*
 * Stand-in for the native library libKCTCommand that com.obvelio.fundo.Jni loads. When loaded it
 * asks KctCommandStandIn to bind Jni's natives, which then run in Java (KctCommandStandIn).
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass standIn = (*env)->FindClass(env, "com/obvelio/fundo/KctCommandStandIn");
	if (standIn == NULL)
		return JNI_ERR;
	(*env)->CallStaticVoidMethod(env, standIn, (*env)->GetStaticMethodID(env, standIn, "attach", "()V"));
	return JNI_VERSION_1_6;
}
