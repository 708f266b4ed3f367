/*
 * Stand-in for the game SDK's native library native-gamesdk (a game SDK, not rebuilt here), which
 * UserAccountManager loads. The request signature is computed by the Java stand-in
 * com.gm.commonlib.gpvm, so the library only tells the VM its JNI version. pom.xml builds it with
 * gcc into target/native.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
