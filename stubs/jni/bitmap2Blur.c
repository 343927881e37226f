/*
 * Native half of com.ralrelia.fastblur.Fast2Blur.buildBlur(Bitmap, int), standing in for the
 * library's own blur: a box blur of the given radius, one pass along the rows and one along the
 * columns, done in place. Pixels go through Bitmap's Java methods getWidth/getHeight/getPixels/
 * setPixels, so only jni.h is needed.
 */
#include <jni.h>
#include <stdlib.h>

static int clamp(int i, int n)
{
    return i < 0 ? 0 : (i >= n ? n - 1 : i);
}

/* Averages n pixels of src (step apart) over a window of 2r+1 into dst; edges repeat. */
static void blur_line(const jint *src, jint *dst, int n, int step, int r)
{
    int div = 2 * r + 1;
    int sa = 0, sr = 0, sg = 0, sb = 0;
    int i;

    for (i = -r; i <= r; i++) {
        unsigned int p = (unsigned int) src[clamp(i, n) * step];
        sa += p >> 24;
        sr += (p >> 16) & 0xff;
        sg += (p >> 8) & 0xff;
        sb += p & 0xff;
    }
    for (i = 0; i < n; i++) {
        unsigned int in, out;

        dst[i * step] = (jint) (((unsigned int) (sa / div) << 24) | ((sr / div) << 16)
                | ((sg / div) << 8) | (sb / div));
        in = (unsigned int) src[clamp(i + r + 1, n) * step];
        out = (unsigned int) src[clamp(i - r, n) * step];
        sa += (int) (in >> 24) - (int) (out >> 24);
        sr += (int) ((in >> 16) & 0xff) - (int) ((out >> 16) & 0xff);
        sg += (int) ((in >> 8) & 0xff) - (int) ((out >> 8) & 0xff);
        sb += (int) (in & 0xff) - (int) (out & 0xff);
    }
}

JNIEXPORT void JNICALL
Java_com_ralrelia_fastblur_Fast2Blur_buildBlur(JNIEnv *env, jclass clazz, jobject bitmap, jint radius)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    int w = (*env)->CallIntMethod(env, bitmap, getWidth);
    int h = (*env)->CallIntMethod(env, bitmap, getHeight);
    jintArray array;
    jint *pixels, *tmp;
    int x, y;

    if (radius < 1 || w < 1 || h < 1) {
        return;
    }
    array = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    pixels = (*env)->GetIntArrayElements(env, array, NULL);
    tmp = malloc(sizeof(jint) * w * h);
    for (y = 0; y < h; y++) {
        blur_line(pixels + y * w, tmp + y * w, w, 1, radius);
    }
    for (x = 0; x < w; x++) {
        blur_line(tmp + x, pixels + x, h, w, radius);
    }
    free(tmp);
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);
    (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, w, 0, 0, w, h);
}
