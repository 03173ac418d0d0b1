/*
 * Stand-in for the native library "ISFreetype" behind
 * de.zendemex.mtsdk.core.typography.fonts.freetype.Freetype and Glyph: a small JNI layer over
 * Debian's FreeType 2 (libfreetype-dev), written from the Java callers. One handle owns one
 * FT_Library and at most one FT_Face. Lengths are 26.6 fixed point where the callers divide by 64,
 * pixels (double) for the size metrics.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <ft2build.h>
#include FT_FREETYPE_H

#define JNI_NAME(m) Java_de_zendemex_mtsdk_core_typography_fonts_freetype_Freetype_##m

typedef struct {
	FT_Library library;
	FT_Face face;
} Handle;

static Handle *handle_of(jlong h) {
	return (Handle *) (intptr_t) h;
}

static FT_Face face_of(jlong h) {
	return h ? handle_of(h)->face : NULL;
}

static void drop_face(Handle *handle) {
	if (handle->face) {
		FT_Done_Face(handle->face);
		handle->face = NULL;
	}
}

JNIEXPORT void JNICALL JNI_NAME(apiStartup)(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL JNI_NAME(apiInit)(JNIEnv *env, jclass cls) {
	Handle *handle = calloc(1, sizeof(Handle));
	if (!handle)
		return 0;
	if (FT_Init_FreeType(&handle->library)) {
		free(handle);
		return 0;
	}
	return (jlong) (intptr_t) handle;
}

JNIEXPORT jboolean JNICALL JNI_NAME(apiDone)(JNIEnv *env, jclass cls, jlong h) {
	Handle *handle = handle_of(h);
	if (!handle)
		return JNI_FALSE;
	drop_face(handle);
	FT_Done_FreeType(handle->library);
	free(handle);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(apiLoadFont)(JNIEnv *env, jclass cls, jlong h, jstring path, jlong faceIndex) {
	Handle *handle = handle_of(h);
	if (!handle || !path)
		return JNI_FALSE;
	const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
	drop_face(handle);
	FT_Error error = FT_New_Face(handle->library, cpath, (FT_Long) faceIndex, &handle->face);
	(*env)->ReleaseStringUTFChars(env, path, cpath);
	if (error) {
		handle->face = NULL;
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

/* The buffer must stay alive as long as the face: Freetype keeps it in a field. */
JNIEXPORT jboolean JNICALL JNI_NAME(apiLoadFontFromMemory)(JNIEnv *env, jclass cls, jlong h, jobject buffer, jlong faceIndex) {
	Handle *handle = handle_of(h);
	if (!handle || !buffer)
		return JNI_FALSE;
	const FT_Byte *data = (*env)->GetDirectBufferAddress(env, buffer);
	jlong size = (*env)->GetDirectBufferCapacity(env, buffer);
	if (!data || size <= 0)
		return JNI_FALSE;
	drop_face(handle);
	if (FT_New_Memory_Face(handle->library, data, (FT_Long) size, (FT_Long) faceIndex, &handle->face)) {
		handle->face = NULL;
		return JNI_FALSE;
	}
	return JNI_TRUE;
}

/* Matrix in 16.16, offset in 26.6, as FT_Set_Transform takes them. */
JNIEXPORT jboolean JNICALL JNI_NAME(apiSetTransform)(JNIEnv *env, jclass cls, jlong h, jlong xx, jlong xy, jlong yx, jlong yy, jlong offx, jlong offy) {
	FT_Face face = face_of(h);
	if (!face)
		return JNI_FALSE;
	FT_Matrix matrix = { (FT_Fixed) xx, (FT_Fixed) xy, (FT_Fixed) yx, (FT_Fixed) yy };
	FT_Vector delta = { (FT_Pos) offx, (FT_Pos) offy };
	FT_Set_Transform(face, &matrix, &delta);
	return JNI_TRUE;
}

static jobject new_object(JNIEnv *env, const char *className) {
	jclass cls = (*env)->FindClass(env, className);
	if (!cls)
		return NULL;
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
	return init ? (*env)->NewObject(env, cls, init) : NULL;
}

static void set_int(JNIEnv *env, jobject obj, const char *name, jint value) {
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID field = (*env)->GetFieldID(env, cls, name, "I");
	if (field)
		(*env)->SetIntField(env, obj, field, value);
}

/* Advance (with the current transform) in 26.6. */
JNIEXPORT jobject JNICALL JNI_NAME(apiGetGlyphMetrics)(JNIEnv *env, jclass cls, jlong h, jlong character) {
	FT_Face face = face_of(h);
	if (!face || FT_Load_Char(face, (FT_ULong) character, FT_LOAD_NO_HINTING))
		return NULL;
	jobject metrics = new_object(env, "de/zendemex/mtsdk/core/typography/fonts/FontGlyphMetrics");
	if (!metrics)
		return NULL;
	set_int(env, metrics, "advancex", (jint) face->glyph->advance.x);
	set_int(env, metrics, "advancey", (jint) face->glyph->advance.y);
	return metrics;
}

static int power_of_two(int n) {
	int p = 1;
	while (p < n)
		p <<= 1;
	return p;
}

/* 8-bit coverage bitmap, copied into a buffer of potx * poty bytes with rows potx bytes apart. */
JNIEXPORT jobject JNICALL JNI_NAME(apiRenderGlyph)(JNIEnv *env, jclass cls, jlong h, jlong character) {
	FT_Face face = face_of(h);
	if (!face || FT_Load_Char(face, (FT_ULong) character, FT_LOAD_NO_HINTING | FT_LOAD_RENDER))
		return NULL;
	FT_GlyphSlot slot = face->glyph;
	FT_Bitmap *bitmap = &slot->bitmap;
	if (bitmap->pixel_mode != FT_PIXEL_MODE_GRAY && bitmap->rows > 0)
		return NULL;
	int potx = power_of_two((int) bitmap->width);
	int poty = power_of_two((int) bitmap->rows);
	unsigned char *bits = calloc((size_t) potx * poty, 1);
	if (!bits)
		return NULL;
	for (unsigned int y = 0; y < bitmap->rows; y++) {
		const unsigned char *row = bitmap->pitch >= 0 ? bitmap->buffer + y * bitmap->pitch
				: bitmap->buffer + (bitmap->rows - 1 - y) * -bitmap->pitch;
		memcpy(bits + (size_t) y * potx, row, bitmap->width);
	}
	jobject glyph = new_object(env, "de/zendemex/mtsdk/core/typography/fonts/freetype/Glyph");
	jobject buffer = glyph ? (*env)->NewDirectByteBuffer(env, bits, (jlong) potx * poty) : NULL;
	if (!buffer) {
		free(bits);
		return NULL;
	}
	jclass glyphClass = (*env)->GetObjectClass(env, glyph);
	(*env)->SetObjectField(env, glyph, (*env)->GetFieldID(env, glyphClass, "bit", "Ljava/nio/ByteBuffer;"), buffer);
	set_int(env, glyph, "width", (jint) bitmap->width);
	set_int(env, glyph, "rows", (jint) bitmap->rows);
	set_int(env, glyph, "bitstride", potx);
	set_int(env, glyph, "advancex", (jint) slot->advance.x);
	set_int(env, glyph, "advancey", (jint) slot->advance.y);
	set_int(env, glyph, "top", slot->bitmap_top);
	set_int(env, glyph, "left", slot->bitmap_left);
	set_int(env, glyph, "potx", potx);
	set_int(env, glyph, "poty", poty);
	return glyph;
}

JNIEXPORT void JNICALL Java_de_zendemex_mtsdk_core_typography_fonts_freetype_Glyph_apiFree(JNIEnv *env, jclass cls, jobject bitmap) {
	if (bitmap)
		free((*env)->GetDirectBufferAddress(env, bitmap));
}

JNIEXPORT void JNICALL JNI_NAME(apiSetPixelSizes)(JNIEnv *env, jclass cls, jlong h, jdouble width, jdouble height) {
	FT_Face face = face_of(h);
	if (face)
		FT_Set_Char_Size(face, (FT_F26Dot6) (width * 64 + 0.5), (FT_F26Dot6) (height * 64 + 0.5), 72, 72);
}

/*
 * Lays the string out on one line with the advances and kerning of the current transform and
 * writes, in 26.6: bbox[0] the left and bbox[1] the bottom of the ink, bbox[2] the pen position at
 * the end (the horizontal pitch), bbox[3] the top of the ink. Returns the number of glyphs laid out.
 */
JNIEXPORT jint JNICALL JNI_NAME(apiGetBBox)(JNIEnv *env, jclass cls, jlong h, jstring s, jintArray bbox) {
	FT_Face face = face_of(h);
	jint box[4] = { 0, 0, 0, 0 };
	jint count = 0;
	if (face && s) {
		const jchar *chars = (*env)->GetStringChars(env, s, NULL);
		jsize length = (*env)->GetStringLength(env, s);
		FT_Pos pen = 0, xMin = 0, yMin = 0, xMax = 0, yMax = 0;
		FT_UInt previous = 0;
		for (jsize i = 0; i < length; i++) {
			FT_UInt index = FT_Get_Char_Index(face, chars[i]);
			if (previous && index && FT_HAS_KERNING(face)) {
				FT_Vector kern;
				if (!FT_Get_Kerning(face, previous, index, FT_KERNING_UNFITTED, &kern))
					pen += kern.x;
			}
			if (FT_Load_Glyph(face, index, FT_LOAD_NO_HINTING))
				continue;
			FT_Glyph_Metrics *m = &face->glyph->metrics;
			if (m->width > 0 && m->height > 0) {
				FT_Pos left = pen + m->horiBearingX, right = left + m->width;
				FT_Pos top = m->horiBearingY, bottom = top - m->height;
				if (count == 0 || left < xMin) xMin = left;
				if (count == 0 || right > xMax) xMax = right;
				if (count == 0 || bottom < yMin) yMin = bottom;
				if (count == 0 || top > yMax) yMax = top;
				count++;
			}
			pen += face->glyph->advance.x;
			previous = index;
		}
		(*env)->ReleaseStringChars(env, s, chars);
		box[0] = (jint) xMin;
		box[1] = (jint) yMin;
		box[2] = (jint) pen;
		box[3] = (jint) yMax;
	}
	(*env)->SetIntArrayRegion(env, bbox, 0, 4, box);
	return count;
}

static jdouble scaled_y(FT_Face face, FT_Short value) {
	return face->size ? FT_MulFix(value, face->size->metrics.y_scale) / 64.0 : 0;
}

JNIEXPORT jdouble JNICALL JNI_NAME(apiGetAscender)(JNIEnv *env, jclass cls, jlong h) {
	FT_Face face = face_of(h);
	return face && face->size ? face->size->metrics.ascender / 64.0 : 0;
}

JNIEXPORT jdouble JNICALL JNI_NAME(apiGetDescender)(JNIEnv *env, jclass cls, jlong h) {
	FT_Face face = face_of(h);
	return face && face->size ? face->size->metrics.descender / 64.0 : 0;
}

JNIEXPORT jdouble JNICALL JNI_NAME(apiGetHeight)(JNIEnv *env, jclass cls, jlong h) {
	FT_Face face = face_of(h);
	return face && face->size ? face->size->metrics.height / 64.0 : 0;
}

JNIEXPORT jdouble JNICALL JNI_NAME(apiGetUnderlinePosition)(JNIEnv *env, jclass cls, jlong h) {
	FT_Face face = face_of(h);
	return face ? scaled_y(face, face->underline_position) : 0;
}

JNIEXPORT jdouble JNICALL JNI_NAME(apiGetUnderlineThickness)(JNIEnv *env, jclass cls, jlong h) {
	FT_Face face = face_of(h);
	return face ? scaled_y(face, face->underline_thickness) : 0;
}

/* Kerning of the pair in 26.6 into kern[0..1]; false when the font has no kerning for them. */
JNIEXPORT jboolean JNICALL JNI_NAME(apiKerning)(JNIEnv *env, jclass cls, jlong h, jlong left, jlong right, jintArray kern) {
	FT_Face face = face_of(h);
	if (!face || !FT_HAS_KERNING(face))
		return JNI_FALSE;
	FT_UInt l = FT_Get_Char_Index(face, (FT_ULong) left);
	FT_UInt r = FT_Get_Char_Index(face, (FT_ULong) right);
	FT_Vector delta;
	if (!l || !r || FT_Get_Kerning(face, l, r, FT_KERNING_UNFITTED, &delta))
		return JNI_FALSE;
	jint values[2] = { (jint) delta.x, (jint) delta.y };
	(*env)->SetIntArrayRegion(env, kern, 0, 2, values);
	return JNI_TRUE;
}

/* Every character code the face's charmap maps to a glyph. */
JNIEXPORT jlongArray JNICALL JNI_NAME(apiGetCharacters)(JNIEnv *env, jclass cls, jlong h) {
	FT_Face face = face_of(h);
	jsize count = 0;
	FT_UInt index;
	FT_ULong code;
	if (face) {
		for (code = FT_Get_First_Char(face, &index); index != 0; code = FT_Get_Next_Char(face, code, &index))
			count++;
	}
	jlongArray result = (*env)->NewLongArray(env, count);
	if (!result || count == 0)
		return result;
	jlong *codes = malloc(sizeof(jlong) * count);
	jsize i = 0;
	for (code = FT_Get_First_Char(face, &index); index != 0 && i < count; code = FT_Get_Next_Char(face, code, &index))
		codes[i++] = (jlong) code;
	(*env)->SetLongArrayRegion(env, result, 0, i, codes);
	free(codes);
	return result;
}

JNIEXPORT jstring JNICALL JNI_NAME(apiGetFamilyName)(JNIEnv *env, jclass cls, jlong h) {
	FT_Face face = face_of(h);
	return face && face->family_name ? (*env)->NewStringUTF(env, face->family_name) : NULL;
}

JNIEXPORT jstring JNICALL JNI_NAME(apiGetStyleName)(JNIEnv *env, jclass cls, jlong h) {
	FT_Face face = face_of(h);
	return face && face->style_name ? (*env)->NewStringUTF(env, face->style_name) : NULL;
}
