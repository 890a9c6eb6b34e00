/*
 * Stand-in for the A33 board's native library "a33board" (com.a33.a33board.MainFun).
 * Only the natives the project calls; the board's state lives in files in $BOARD_DIR (board.h).
 */
#include "board.h"

JNIEXPORT jint JNICALL Java_com_a33_a33board_MainFun_Line8Init(JNIEnv *env, jobject thiz)
{
    return board_set_init("1");
}

/* Unit i+1 whose line input is "0" (open) reports 9991+i; the others report 0. */
JNIEXPORT jint JNICALL Java_com_a33_a33board_MainFun_Line8GetUnitStatus(JNIEnv *env, jobject thiz, jshortArray datas)
{
    jsize n = (*env)->GetArrayLength(env, datas);
    jshort status[8];
    char name[16];
    int i;

    for (i = 0; i < 8; i++) {
        snprintf(name, sizeof(name), "line%d", i + 1);
        status[i] = board_input(name) == '0' ? (jshort) (9991 + i) : 0;
    }
    (*env)->SetShortArrayRegion(env, datas, 0, n < 8 ? n : 8, status);
    return 0;
}

/* Buf[0] names the input: 2 is the doorbell, whose value (0 or 1) goes to Buf[1]. */
JNIEXPORT jint JNICALL Java_com_a33_a33board_MainFun_GpioGet(JNIEnv *env, jobject thiz, jbyteArray buf)
{
    jbyte b[2];

    if ((*env)->GetArrayLength(env, buf) < 2)
        return -1;
    (*env)->GetByteArrayRegion(env, buf, 0, 2, b);
    if (b[0] != 2)
        return -1;
    b[1] = (jbyte) (board_input("doorbell") - '0');
    (*env)->SetByteArrayRegion(env, buf, 0, 2, b);
    return 0;
}

/* Logs the bytes as decimal numbers, e.g. "LedControl 12 1". */
JNIEXPORT jint JNICALL Java_com_a33_a33board_MainFun_LedControl(JNIEnv *env, jobject thiz, jbyteArray status, jint len)
{
    char line[1024] = "LedControl";
    jsize n = (*env)->GetArrayLength(env, status);
    jbyte *b = (*env)->GetByteArrayElements(env, status, NULL);
    size_t pos = strlen(line);
    jint i;

    for (i = 0; i < len && i < n && pos < sizeof(line) - 8; i++)
        pos += snprintf(line + pos, sizeof(line) - pos, " %d", b[i]);
    (*env)->ReleaseByteArrayElements(env, status, b, JNI_ABORT);
    return board_log(line);
}

JNIEXPORT jint JNICALL Java_com_a33_a33board_MainFun_Watchdogfeed(JNIEnv *env, jobject thiz)
{
    return board_watchdog_feed();
}

JNIEXPORT jint JNICALL Java_com_a33_a33board_MainFun_WriteIMEI(JNIEnv *env, jobject thiz, jbyteArray datas, jint len)
{
    return board_write_id(env, datas, len);
}

JNIEXPORT jint JNICALL Java_com_a33_a33board_MainFun_ReadIMEI(JNIEnv *env, jobject thiz, jbyteArray datas, jint len)
{
    return board_read_id(env, datas, len);
}
