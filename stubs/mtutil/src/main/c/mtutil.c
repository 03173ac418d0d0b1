/*
 * Stand-in for the Windows-only native library mtutil (stubs/): the JNI functions that
 * de.zendemex.mtsdk.util.FindWindow, util.WinUtils and input.wintouch.WinTouchInputProviderAPIPointer
 * call, for machines that have no Win32 API. It finds no window, reports no touch device (so
 * cbPointerEvent is never called) and no drive events, and does not turn screens off.
 */
#include <jni.h>
#include <unistd.h>

/* de.zendemex.mtsdk.util.FindWindow: no Win32 window exists here, so no handle is found. */
JNIEXPORT jlong JNICALL Java_de_zendemex_mtsdk_util_FindWindow_findWindowEx(JNIEnv *env, jclass cls,
		jlong hwndParent, jlong hwndChildAfter, jstring className, jstring windowName) {
	return 0;
}

JNIEXPORT jlong JNICALL Java_de_zendemex_mtsdk_util_FindWindow_findWindow(JNIEnv *env, jclass cls,
		jstring className, jstring windowName) {
	return 0;
}

/* de.zendemex.mtsdk.util.WinUtils */
JNIEXPORT void JNICALL Java_de_zendemex_mtsdk_util_WinUtils_init(JNIEnv *env, jclass cls) {
}

/* No drive is ever added or removed here, so the next event never comes: the caller's pump waits. */
JNIEXPORT void JNICALL Java_de_zendemex_mtsdk_util_WinUtils_waitNextFSEvent(JNIEnv *env, jclass cls, jobject event) {
	for (;;) {
		sleep(3600);
	}
}

JNIEXPORT void JNICALL Java_de_zendemex_mtsdk_util_WinUtils_blackout(JNIEnv *env, jclass cls) {
}

/* de.zendemex.mtsdk.input.wintouch.WinTouchInputProviderAPIPointer: no pointer device, no window. */
JNIEXPORT jint JNICALL Java_de_zendemex_mtsdk_input_wintouch_WinTouchInputProviderAPIPointer_initNativeLib(JNIEnv *env, jobject self) {
	return 0;
}

JNIEXPORT jint JNICALL Java_de_zendemex_mtsdk_input_wintouch_WinTouchInputProviderAPIPointer_findWindow(JNIEnv *env, jobject self,
		jstring windowTitle, jstring windowClassName) {
	return 0;
}

JNIEXPORT jint JNICALL Java_de_zendemex_mtsdk_input_wintouch_WinTouchInputProviderAPIPointer_interceptPointerEvents(JNIEnv *env, jobject self,
		jint nativeHandle) {
	return 0;
}

JNIEXPORT jint JNICALL Java_de_zendemex_mtsdk_input_wintouch_WinTouchInputProviderAPIPointer_stopIntercepting(JNIEnv *env, jobject self) {
	return 0;
}
