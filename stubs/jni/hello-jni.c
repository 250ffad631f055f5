/*
 * Stand-in for the native library "hello-jni" that LicensesProfileService loads.
 * The real library hides the key that stringELM() returns; this one holds no key and
 * returns an empty string, so a licence code can never be decrypted with it.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_obvovik_dialer_knox_license_LicensesProfileService_stringELM(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}
