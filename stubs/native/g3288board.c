/*
 * Stand-in for the G3288 (RK3399) board's native library "g3288board" (com.g3288.g3288board.MainFun).
 * Only the natives the project calls; the board's state lives in files in $BOARD_DIR (board.h).
 */
#include "board.h"

JNIEXPORT jint JNICALL Java_com_g3288_g3288board_MainFun_GpioInit(JNIEnv *env, jobject thiz, jint flag)
{
    return board_set_init("1");
}

JNIEXPORT jint JNICALL Java_com_g3288_g3288board_MainFun_GpioDeInit(JNIEnv *env, jobject thiz)
{
    return board_set_init("0");
}

JNIEXPORT jint JNICALL Java_com_g3288_g3288board_MainFun_GpioControl(JNIEnv *env, jobject thiz, jbyteArray sbuf)
{
    return board_gpio_control(env, sbuf);
}

JNIEXPORT jint JNICALL Java_com_g3288_g3288board_MainFun_ReadAllGpio(JNIEnv *env, jobject thiz, jbyteArray rbuf)
{
    return board_read_all(env, rbuf, "defarea");
}

JNIEXPORT jint JNICALL Java_com_g3288_g3288board_MainFun_Watchdogfeed(JNIEnv *env, jobject thiz)
{
    return board_watchdog_feed();
}

JNIEXPORT jint JNICALL Java_com_g3288_g3288board_MainFun_WriteIMEI(JNIEnv *env, jobject thiz, jbyteArray buf, jint len)
{
    return board_write_id(env, buf, len);
}

JNIEXPORT jint JNICALL Java_com_g3288_g3288board_MainFun_ReadIMEI(JNIEnv *env, jobject thiz, jbyteArray buf, jint len)
{
    return board_read_id(env, buf, len);
}
