/*
 * Stand-in for the native dictionary library _jni_dict that com.altatro.dict.util.JniApi loads.
 * The real library (dictionary engine, study lists, history, sync, string hiding) is not served
 * here. This one holds only the natives that code in the build calls:
 *  - app settings (initSqlDb, getAppSetting, setAppSetting) are really kept, in memory for the
 *    life of the process, as a key -> value list; a missing key reads as "";
 *  - initCus, initLib, initCg hand out non-zero handles;
 *  - getApiKey, getApiSecret and h hide strings in the real library: here they return "" and
 *    decode nothing;
 *  - every dictionary lookup answers as a library with no dictionary installed: no entry, empty
 *    text, 0 or false, and getHTMLExplain gives "<!--online-->" (the entry is only online).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <time.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_altatro_dict_util_JniApi_##name
#define EMPTY (*env)->NewStringUTF(env, "")

struct setting { char *key, *value; struct setting *next; };
static struct setting *settings;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNI(jlong, initSqlDb)(JNIEnv *env, jclass c) { return 1; }
JNI(jlong, initCus)(JNIEnv *env, jclass c, jobject ctx, jlong db, jstring path, jint size, jstring style, jboolean cht) { return 2; }
JNI(jlong, initLib)(JNIEnv *env, jclass c, jlong cus, jlong db, jstring path, jint numExp) { return 3; }
JNI(jlong, initCg)(JNIEnv *env, jclass c, jlong lib) { return 4; }
JNI(void, dealloc)(JNIEnv *env, jclass c, jlong cus, jlong lib, jlong cg, jlong db) {}
JNI(void, saveCustomize)(JNIEnv *env, jclass c, jlong cus) {}

JNI(jstring, getAppSetting)(JNIEnv *env, jclass c, jlong db, jstring jkey) {
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    jstring result = NULL;
    pthread_mutex_lock(&lock);
    for (struct setting *s = settings; s; s = s->next)
        if (!strcmp(s->key, key)) { result = (*env)->NewStringUTF(env, s->value); break; }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    return result ? result : EMPTY;
}

JNI(jboolean, setAppSetting)(JNIEnv *env, jclass c, jlong db, jstring jkey, jstring jvalue) {
    if (jkey == NULL) return JNI_FALSE;
    const char *key = (*env)->GetStringUTFChars(env, jkey, NULL);
    const char *value = jvalue ? (*env)->GetStringUTFChars(env, jvalue, NULL) : "";
    struct setting *s;
    pthread_mutex_lock(&lock);
    for (s = settings; s && strcmp(s->key, key); s = s->next);
    if (!s) {
        s = calloc(1, sizeof *s);
        s->key = strdup(key);
        s->next = settings;
        settings = s;
    }
    free(s->value);
    s->value = strdup(value);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jkey, key);
    if (jvalue) (*env)->ReleaseStringUTFChars(env, jvalue, value);
    return JNI_TRUE;
}

JNI(jstring, getApiKey)(JNIEnv *env, jclass c, jstring platform, jstring app) { return EMPTY; }
JNI(jstring, getApiSecret)(JNIEnv *env, jclass c, jstring platform, jstring app) { return EMPTY; }
JNI(jstring, h)(JNIEnv *env, jclass c, jstring s) { return EMPTY; }

JNI(jstring, webApiTimeStamp)(JNIEnv *env, jclass c) {
    char buf[24];
    snprintf(buf, sizeof buf, "%ld", (long) time(NULL));
    return (*env)->NewStringUTF(env, buf);
}

/* Conversions with no dictionary data give the text back as it came. */
JNI(jstring, simplize)(JNIEnv *env, jclass c, jstring s) { return s; }
JNI(jstring, parsePhonic)(JNIEnv *env, jclass c, jstring s, jboolean special) { return s; }

/* Dictionary lookups: nothing installed. */
JNI(jboolean, getFirstDicIdx)(JNIEnv *env, jclass c, jlong cus, jlong lib, jstring w, jboolean local, jobject idx, jboolean ok) { return JNI_FALSE; }
JNI(jobject, getBestMatchDBIndex)(JNIEnv *env, jclass c, jlong cus, jlong lib, jstring w, jboolean local) { return NULL; }
JNI(jobject, findCG)(JNIEnv *env, jclass c, jlong lib, jstring w) { return NULL; }
JNI(jstring, getCGOrgVerb)(JNIEnv *env, jclass c, jlong lib, jint i) { return EMPTY; }
JNI(jstring, CGCategoeryClicked)(JNIEnv *env, jclass c, jlong lib, jint i) { return EMPTY; }
JNI(jstring, getCompactExplainFast)(JNIEnv *env, jclass c, jlong lib, jstring w, jboolean local) { return EMPTY; }
JNI(jstring, getCompactExplainFastWithIdx)(JNIEnv *env, jclass c, jlong lib, jobject idx) { return EMPTY; }
JNI(jstring, getExplainInLib)(JNIEnv *env, jclass c, jlong cus, jlong lib, jobject idx, jstring id, jobject out, jboolean ebd) { return EMPTY; }
JNI(jstring, getLightpeekExplain)(JNIEnv *env, jclass c, jlong cus, jlong cg, jstring html, jboolean toeng, jboolean ok, jobject idx, jobject sec, jobject ent) { return EMPTY; }
JNI(jstring, getCGSpeechLine)(JNIEnv *env, jclass c, jlong lib, jlong cg, jobject idx) { return EMPTY; }
JNI(jstring, getPhoneticLine)(JNIEnv *env, jclass c, jlong lib, jlong cg, jobject idx, jboolean siz) { return EMPTY; }
JNI(jstring, getHTMLExplain)(JNIEnv *env, jclass c, jlong cus, jlong lib, jobject idx, jobject sec, jobject ent, jboolean font, jint bg) {
    return (*env)->NewStringUTF(env, "<!--online-->");
}
JNI(jstring, getHTMLExplainJson)(JNIEnv *env, jclass c, jlong cus, jlong lib, jobject idx, jstring html, jobject sec, jobject ent, jboolean fc, jint part) { return EMPTY; }
JNI(jstring, getCGExplainJson)(JNIEnv *env, jclass c, jstring json, jstring oth, jboolean sfp, jboolean ebd) { return EMPTY; }
JNI(jbyteArray, getMp3Data)(JNIEnv *env, jclass c, jstring w, jint kk, jlong lib) { return (*env)->NewByteArray(env, 0); }
JNI(jint, writeSoundFile)(JNIEnv *env, jclass c, jstring path, jlong lib) { return 0; }
JNI(jboolean, isMainFCDisabled)(JNIEnv *env, jclass c, jlong lib) { return JNI_FALSE; }
JNI(jobject, getSearchableDicList)(JNIEnv *env, jclass c, jlong lib) { return NULL; }
JNI(jobject, getSpeechList)(JNIEnv *env, jclass c, jlong lib, jobject names) { return NULL; }
JNI(void, reloadHTMLTemplate)(JNIEnv *env, jclass c, jint which, jstring path, jboolean ism) {}

/* History, study lists and sync: nothing stored. */
JNI(void, getHistoryList)(JNIEnv *env, jclass c, jlong lib, jlong db, jobject out) {}
JNI(jint, getHistorySearchCount)(JNIEnv *env, jclass c, jlong lib, jstring key, jint region) { return 0; }
JNI(jlong, addHistory)(JNIEnv *env, jclass c, jlong cus, jlong lib, jlong db, jobject idx) { return 0; }
JNI(jlong, addStudyList)(JNIEnv *env, jclass c, jlong cus, jlong db, jlong cus2, jobject idx, jint cat) { return 0; }
JNI(void, addStudySentence)(JNIEnv *env, jclass c, jlong p, jstring o, jstring e, jstring country) {}
JNI(jboolean, eraseStudyRate)(JNIEnv *env, jclass c, jlong lib, jobject idx) { return JNI_FALSE; }
JNI(jint, getStudyListItemCount)(JNIEnv *env, jclass c, jlong lib, jlong db) { return 0; }
JNI(jint, getCusCategoryCount)(JNIEnv *env, jclass c, jlong lib) { return 0; }
JNI(jboolean, getCusCategoryItemAtPos)(JNIEnv *env, jclass c, jlong lib, jint pos, jobject item) { return JNI_FALSE; }
JNI(jlong, addStudyCategoryItem)(JNIEnv *env, jclass c, jlong lib, jobject item) { return 0; }
JNI(jboolean, makeStudyCategoryItemDefault)(JNIEnv *env, jclass c, jlong lib, jlong db) { return JNI_FALSE; }
JNI(jobject, getAllCustomizeInfo)(JNIEnv *env, jclass c, jlong lib, jstring unit, jint sec) { return NULL; }
JNI(jobject, getCustomizeItem)(JNIEnv *env, jclass c, jlong lib, jlong item) { return NULL; }
JNI(jlong, getCustomizeSections)(JNIEnv *env, jclass c, jlong cus, jint pos, jint sort, jboolean showp, jstring info, jlong cg, jlong db, jboolean ok) { return 0; }
JNI(void, freeCusSectionsPtr)(JNIEnv *env, jclass c, jlong p) {}
JNI(jstring, getLastSyncTime)(JNIEnv *env, jclass c, jlong lib) { return EMPTY; }
JNI(jstring, getSyncDataBase64)(JNIEnv *env, jclass c, jlong cus) { return EMPTY; }
JNI(jboolean, parseSyncResult)(JNIEnv *env, jclass c, jstring input, jlong cus) { return JNI_FALSE; }
