/*
 * Stand-in for the engine's native renderer library "basket" (loaded by Util.EnsureJNI()).
 * The real library draws with OpenGL ES; this plain stand-in draws nothing. Its math computes
 * for real with libm, and its buffers, matrix stacks and tile objects are real memory addressed
 * by the jlong pointers the Java side holds.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define P(cls, name) Java_com_doodlemobile_basket_##cls##_##name

/* math.MathUtil */

JNIEXPORT jfloat JNICALL P(math_MathUtil, sin)(JNIEnv *e, jclass c, jfloat x) { return sinf(x); }
JNIEXPORT jfloat JNICALL P(math_MathUtil, cos)(JNIEnv *e, jclass c, jfloat x) { return cosf(x); }
JNIEXPORT jfloat JNICALL P(math_MathUtil, tan)(JNIEnv *e, jclass c, jfloat x) { return tanf(x); }
JNIEXPORT jfloat JNICALL P(math_MathUtil, atan)(JNIEnv *e, jclass c, jfloat x) { return atanf(x); }
JNIEXPORT jfloat JNICALL P(math_MathUtil, asin)(JNIEnv *e, jclass c, jfloat x) { return asinf(x); }
JNIEXPORT jfloat JNICALL P(math_MathUtil, acos)(JNIEnv *e, jclass c, jfloat x) { return acosf(x); }
JNIEXPORT jfloat JNICALL P(math_MathUtil, sqrt)(JNIEnv *e, jclass c, jfloat x) { return sqrtf(x); }
JNIEXPORT jfloat JNICALL P(math_MathUtil, atan2)(JNIEnv *e, jclass c, jfloat y, jfloat x)
{
	return atan2f(y, x);
}

/* math.MatrixStack: column-major 4x4 matrices; m[depth] is the current one. */

#define MAX_DEPTH 64

typedef struct {
	int depth;
	float m[MAX_DEPTH][16];
} Stack;

static void identity(float *m)
{
	memset(m, 0, 16 * sizeof(float));
	m[0] = m[5] = m[10] = m[15] = 1;
}

/* top = top * t */
static void multiply(Stack *s, const float *t)
{
	float *a = s->m[s->depth], r[16];
	for (int col = 0; col < 4; col++)
		for (int row = 0; row < 4; row++) {
			float v = 0;
			for (int k = 0; k < 4; k++)
				v += a[k * 4 + row] * t[col * 4 + k];
			r[col * 4 + row] = v;
		}
	memcpy(a, r, sizeof(r));
}

JNIEXPORT jlong JNICALL P(math_MatrixStack, nativeCreate)(JNIEnv *e, jclass c)
{
	Stack *s = malloc(sizeof(Stack));
	s->depth = 0;
	identity(s->m[0]);
	return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL P(math_MatrixStack, nativePush)(JNIEnv *e, jclass c, jlong p)
{
	Stack *s = (Stack *)(intptr_t)p;
	if (s->depth < MAX_DEPTH - 1) {
		memcpy(s->m[s->depth + 1], s->m[s->depth], 16 * sizeof(float));
		s->depth++;
	}
}

JNIEXPORT void JNICALL P(math_MatrixStack, nativePop)(JNIEnv *e, jclass c, jlong p)
{
	Stack *s = (Stack *)(intptr_t)p;
	if (s->depth > 0)
		s->depth--;
}

JNIEXPORT void JNICALL P(math_MatrixStack, nativeReset)(JNIEnv *e, jclass c, jlong p)
{
	Stack *s = (Stack *)(intptr_t)p;
	s->depth = 0;
	identity(s->m[0]);
}

JNIEXPORT void JNICALL P(math_MatrixStack, nativeTranslate)(JNIEnv *e, jclass c, jlong p,
		jfloat x, jfloat y)
{
	float t[16];
	identity(t);
	t[12] = x;
	t[13] = y;
	multiply((Stack *)(intptr_t)p, t);
}

JNIEXPORT void JNICALL P(math_MatrixStack, nativeRotate)(JNIEnv *e, jclass c, jlong p, jfloat a)
{
	float t[16];
	identity(t);
	t[0] = t[5] = cosf(a);
	t[1] = sinf(a);
	t[4] = -t[1];
	multiply((Stack *)(intptr_t)p, t);
}

JNIEXPORT void JNICALL P(math_MatrixStack, nativeScale)(JNIEnv *e, jclass c, jlong p,
		jfloat sx, jfloat sy)
{
	float t[16];
	identity(t);
	t[0] = sx;
	t[5] = sy;
	multiply((Stack *)(intptr_t)p, t);
}

/* Maps left..right to -1..1 and top..bottom to 1..-1. */
JNIEXPORT void JNICALL P(math_MatrixStack, nativeOrtho2D)(JNIEnv *e, jclass c, jlong p,
		jfloat l, jfloat t, jfloat r, jfloat b)
{
	Stack *s = (Stack *)(intptr_t)p;
	float *m = s->m[s->depth];
	identity(m);
	m[0] = 2 / (r - l);
	m[5] = 2 / (t - b);
	m[12] = -(r + l) / (r - l);
	m[13] = -(t + b) / (t - b);
}

/* opengl.NativeBuffer */

JNIEXPORT jlong JNICALL P(opengl_NativeBuffer, nativeAlloc)(JNIEnv *e, jclass c, jint size)
{
	return (jlong)(intptr_t)calloc(1, size > 0 ? size : 1);
}

JNIEXPORT void JNICALL P(opengl_NativeBuffer, nativeSetFloat)(JNIEnv *e, jclass c, jlong p,
		jint i, jfloat v)
{
	((float *)(intptr_t)p)[i] = v;
}

JNIEXPORT void JNICALL P(opengl_NativeBuffer, nativeWriteRect2D)(JNIEnv *e, jclass c, jlong p,
		jint i, jfloat l, jfloat t, jfloat r, jfloat b)
{
	float *f = (float *)(intptr_t)p + i;
	f[0] = l; f[1] = t;
	f[2] = r; f[3] = t;
	f[4] = l; f[5] = b;
	f[6] = r; f[7] = b;
}

/* graphics.TileAnimation: per tile a texture rectangle and a quad, each x, y, w, h. */

typedef struct {
	int count;
	float *texcoord;
	float *vertices;
} Tiles;

JNIEXPORT jlong JNICALL P(graphics_TileAnimation, createNativeObject)(JNIEnv *e, jclass c,
		jfloat tw, jfloat th, jint cols, jint rows)
{
	Tiles *t = malloc(sizeof(Tiles));
	t->count = cols * rows;
	t->texcoord = malloc(t->count * 4 * sizeof(float) + 1);
	t->vertices = malloc(t->count * 4 * sizeof(float) + 1);
	for (int i = 0; i < t->count; i++) {
		float *tc = t->texcoord + i * 4, *v = t->vertices + i * 4;
		tc[0] = (i % cols) * tw;
		tc[1] = (i / cols) * th;
		tc[2] = tw;
		tc[3] = th;
		v[0] = v[1] = -0.5f;
		v[2] = v[3] = 1;
	}
	return (jlong)(intptr_t)t;
}

static void set4(float *f, float x, float y, float w, float h)
{
	f[0] = x; f[1] = y; f[2] = w; f[3] = h;
}

JNIEXPORT void JNICALL P(graphics_TileAnimation, setTileTexcoord)(JNIEnv *e, jclass c, jlong p,
		jint i, jfloat x, jfloat y, jfloat w, jfloat h)
{
	Tiles *t = (Tiles *)(intptr_t)p;
	if (i >= 0 && i < t->count)
		set4(t->texcoord + i * 4, x, y, w, h);
}

JNIEXPORT void JNICALL P(graphics_TileAnimation, setTileVertices)(JNIEnv *e, jclass c, jlong p,
		jint i, jfloat x, jfloat y, jfloat w, jfloat h)
{
	Tiles *t = (Tiles *)(intptr_t)p;
	if (i >= 0 && i < t->count)
		set4(t->vertices + i * 4, x, y, w, h);
}

/* Drawing: nothing is drawn. */

JNIEXPORT void JNICALL P(graphics_Animation, callrender1)(JNIEnv *e, jclass c, jlong tiles,
		jlong matrix, jint texture, jint frame, jfloat r, jfloat g, jfloat b, jfloat a)
{
}

JNIEXPORT void JNICALL P(graphics_StaticImageDrawable, nativeRender)(JNIEnv *e, jclass c,
		jint texture, jlong matrix, jfloat wprop, jfloat hprop)
{
}

JNIEXPORT void JNICALL P(util_Util, nativeRenderRect)(JNIEnv *e, jclass c, jlong matrix,
		jfloat left, jfloat top, jfloat right, jfloat bottom,
		jfloat r, jfloat g, jfloat b, jfloat a)
{
}

JNIEXPORT void JNICALL P(util_Util, nativeRenderLines)(JNIEnv *e, jclass c, jlong matrix,
		jlong vertices, jfloat width, jint count, jfloat r, jfloat g, jfloat b, jfloat a)
{
}

JNIEXPORT void JNICALL P(util_Util, nativeRenderRects)(JNIEnv *e, jclass c, jlong matrix,
		jlong vertices, jlong texcoords, jint texture, jint count,
		jfloat r, jfloat g, jfloat b, jfloat a)
{
}

/* opengl.GLCommon: the stand-in has no shaders to load. */

JNIEXPORT void JNICALL P(opengl_GLCommon, bglLoadBuildingInResources)(JNIEnv *e, jobject o)
{
}
