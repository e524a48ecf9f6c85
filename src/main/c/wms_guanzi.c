/* Stand-in for the banknote serial-number recognition engine (libwms_guanzi), natives of org.opencv.samples.facedetect.DetectionRMB. */
/*
 * There is no recognition engine here:
 *  - NativeAuthority always refuses (returns -1), whatever licence file it is given.
 *  - Load returns a handle (freed by Free) that holds the model directory.
 *  - MoneyRec finds nothing: it returns -1 and leaves the result buffer as it is.
 *  - MoneyRecMuti, MoneyRecMutiRightSide and MoneyRecByPath find no serials: they return null.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char *modelPath;
} Recognizer;

JNIEXPORT jint JNICALL
Java_org_opencv_samples_facedetect_DetectionRMB_NativeAuthority(JNIEnv *env, jclass cls,
		jstring licensePath, jobject ctx)
{
	return -1;
}

JNIEXPORT jlong JNICALL
Java_org_opencv_samples_facedetect_DetectionRMB_Load(JNIEnv *env, jclass cls, jstring modelPath)
{
	Recognizer *r = calloc(1, sizeof(Recognizer));
	const char *path;

	if (r == NULL)
		return 0;
	if (modelPath != NULL) {
		path = (*env)->GetStringUTFChars(env, modelPath, NULL);
		if (path != NULL) {
			r->modelPath = strdup(path);
			(*env)->ReleaseStringUTFChars(env, modelPath, path);
		}
	}
	return (jlong) (intptr_t) r;
}

JNIEXPORT void JNICALL
Java_org_opencv_samples_facedetect_DetectionRMB_Free(JNIEnv *env, jclass cls, jlong self)
{
	Recognizer *r = (Recognizer *) (intptr_t) self;

	if (r != NULL) {
		free(r->modelPath);
		free(r);
	}
}

JNIEXPORT jint JNICALL
Java_org_opencv_samples_facedetect_DetectionRMB_MoneyRec(JNIEnv *env, jclass cls, jlong self,
		jbyteArray imgdata, jint imgLength, jint imgFormat, jboolean interpType,
		jint imgWidth, jint imgHeight, jint cutLeft, jint cutTop, jint cutRight, jint cutBottom,
		jstring strResult, jbyteArray strResuIma)
{
	return -1;
}

JNIEXPORT jstring JNICALL
Java_org_opencv_samples_facedetect_DetectionRMB_MoneyRecMuti(JNIEnv *env, jclass cls, jlong self,
		jbyteArray imgdata, jint imgLength, jint imgFormat, jboolean interpType,
		jint imgWidth, jint imgHeight, jint cutLeft, jint cutTop, jint cutRight, jint cutBottom,
		jdouble scale, jstring strResult, jint threadNum)
{
	return NULL;
}

JNIEXPORT jstring JNICALL
Java_org_opencv_samples_facedetect_DetectionRMB_MoneyRecMutiRightSide(JNIEnv *env, jclass cls,
		jlong self, jbyteArray imgdata, jint imgLength, jint imgFormat, jboolean interpType,
		jint imgWidth, jint imgHeight, jint cutLeft, jint cutTop, jint cutRight, jint cutBottom,
		jdouble sca, jstring strResult, jint threadNum)
{
	return NULL;
}

JNIEXPORT jstring JNICALL
Java_org_opencv_samples_facedetect_DetectionRMB_MoneyRecByPath(JNIEnv *env, jclass cls, jlong self,
		jstring filePath)
{
	return NULL;
}
