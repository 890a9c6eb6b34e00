/*
 * Stand-in for the boards' native libraries (a64board, a33board, g3288board): shared part.
 * The board's state lives in files in the folder $BOARD_DIR (default /tmp/board):
 *   inputs a run sets:  line1..line8, doorbell, tamper  first character "0" (open) or "1";
 *                       a missing or empty file reads as "1"
 *   outputs a run reads: commands  one line per GpioControl/LedControl call
 *                        imei      the device id as hex text (a run may also set it)
 *                        watchdog  number of watchdog feeds
 *                        init      "1" after GpioInit/Line8Init, "0" after GpioDeInit
 */
#ifndef BOARD_H
#define BOARD_H

#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/stat.h>

static inline void board_path(char *out, size_t n, const char *name)
{
    const char *dir = getenv("BOARD_DIR");
    char tmp[4096];
    char *p;

    if (dir == NULL || dir[0] == '\0')
        dir = "/tmp/board";
    snprintf(tmp, sizeof(tmp), "%s", dir);
    for (p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(tmp, 0777);
            *p = '/';
        }
    }
    mkdir(tmp, 0777);
    snprintf(out, n, "%s/%s", dir, name);
}

/* Reads up to n - 1 bytes of a state file; returns the count, -1 if it cannot be read. */
static inline int board_read(const char *name, char *buf, size_t n)
{
    char path[4200];
    FILE *f;
    size_t got;

    board_path(path, sizeof(path), name);
    f = fopen(path, "r");
    if (f == NULL)
        return -1;
    got = fread(buf, 1, n - 1, f);
    fclose(f);
    buf[got] = '\0';
    return (int) got;
}

static inline int board_write(const char *name, const char *text)
{
    char path[4200];
    FILE *f;

    board_path(path, sizeof(path), name);
    f = fopen(path, "w");
    if (f == NULL)
        return -1;
    fputs(text, f);
    fclose(f);
    return 0;
}

/* The first character of an input file; '1' when it is missing or empty. */
static inline char board_input(const char *name)
{
    char buf[8];

    if (board_read(name, buf, sizeof(buf)) < 1)
        return '1';
    return buf[0];
}

/* Appends one line to "commands" in a single write, so lines from several threads do not mix. */
static inline int board_log(const char *line)
{
    char path[4200];
    char buf[1024];
    int fd, len, r;

    board_path(path, sizeof(path), "commands");
    len = snprintf(buf, sizeof(buf) - 1, "%s", line);
    if (len > (int) sizeof(buf) - 2)
        len = sizeof(buf) - 2;
    buf[len++] = '\n';
    fd = open(path, O_WRONLY | O_CREAT | O_APPEND, 0666);
    if (fd < 0)
        return -1;
    r = write(fd, buf, len) == len ? 0 : -1;
    close(fd);
    return r;
}

static inline int board_set_init(const char *state)
{
    return board_write("init", state);
}

/* GpioControl: the buffer's NUL-separated fields, e.g. "GpioControl ledpower 1". */
static inline jint board_gpio_control(JNIEnv *env, jbyteArray sbuf)
{
    char line[1024] = "GpioControl";
    jsize n = (*env)->GetArrayLength(env, sbuf);
    jbyte *b = (*env)->GetByteArrayElements(env, sbuf, NULL);
    size_t pos = strlen(line);
    int infield = 0;
    jsize i;

    for (i = 0; i < n && pos < sizeof(line) - 8; i++) {
        unsigned char c = (unsigned char) b[i];
        if (c == 0) {
            infield = 0;
            continue;
        }
        if (!infield) {
            line[pos++] = ' ';
            infield = 1;
        }
        if (c > 32 && c < 127)
            line[pos++] = (char) c;
        else
            pos += snprintf(line + pos, sizeof(line) - pos, "\\x%02x", c);
    }
    line[pos] = '\0';
    (*env)->ReleaseByteArrayElements(env, sbuf, b, JNI_ABORT);
    return board_log(line);
}

/*
 * ReadAllGpio: one record per input, the label padded to 16 characters, then the value
 * character (16 places after the label's start), then a newline:
 *   "defArea1        1\n" ... "defArea8        1\n" "doorbell        1\n" "tamper          1\n"
 * area is "defArea" (A64) or "defarea" (G3288). The rest of the buffer is zeros.
 */
static inline jint board_read_all(JNIEnv *env, jbyteArray rbuf, const char *area)
{
    char text[512];
    char label[32];
    char name[16];
    jsize n = (*env)->GetArrayLength(env, rbuf);
    jbyte *out;
    int len = 0;
    int i;

    for (i = 1; i <= 8; i++) {
        snprintf(label, sizeof(label), "%s%d", area, i);
        snprintf(name, sizeof(name), "line%d", i);
        len += snprintf(text + len, sizeof(text) - len, "%-16s%c\n", label, board_input(name));
    }
    len += snprintf(text + len, sizeof(text) - len, "%-16s%c\n", "doorbell", board_input("doorbell"));
    len += snprintf(text + len, sizeof(text) - len, "%-16s%c\n", "tamper", board_input("tamper"));

    if (len > n)
        len = n;
    out = calloc(n > 0 ? n : 1, 1);
    memcpy(out, text, len);
    (*env)->SetByteArrayRegion(env, rbuf, 0, n, out);
    free(out);
    return len;
}

static inline jint board_watchdog_feed(void)
{
    char buf[32];
    char text[32];
    long count = 0;

    if (board_read("watchdog", buf, sizeof(buf)) > 0)
        count = strtol(buf, NULL, 10);
    snprintf(text, sizeof(text), "%ld\n", count + 1);
    return board_write("watchdog", text);
}

/* WriteIMEI: stores the first len bytes as uppercase hex text in "imei". */
static inline jint board_write_id(JNIEnv *env, jbyteArray buf, jint len)
{
    char text[1024];
    jsize n = (*env)->GetArrayLength(env, buf);
    jbyte *b;
    jint i;

    if (len > n)
        len = n;
    if (len <= 0 || len > (jint) (sizeof(text) / 2 - 1))
        return -1;
    b = (*env)->GetByteArrayElements(env, buf, NULL);
    for (i = 0; i < len; i++)
        snprintf(text + 2 * i, 3, "%02X", (unsigned char) b[i]);
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    return board_write("imei", text);
}

static inline int board_hex_digit(char c)
{
    if (c >= '0' && c <= '9')
        return c - '0';
    if (c >= 'A' && c <= 'F')
        return c - 'A' + 10;
    if (c >= 'a' && c <= 'f')
        return c - 'a' + 10;
    return -1;
}

/* ReadIMEI: fills up to len bytes from the hex text in "imei"; -1 when no id is stored. */
static inline jint board_read_id(JNIEnv *env, jbyteArray buf, jint len)
{
    char text[1024];
    jbyte bytes[512];
    jsize n = (*env)->GetArrayLength(env, buf);
    int count = 0;
    int hi, lo;

    if (board_read("imei", text, sizeof(text)) < 2)
        return -1;
    if (len > n)
        len = n;
    while (count < len) {
        hi = board_hex_digit(text[2 * count]);
        lo = hi < 0 ? -1 : board_hex_digit(text[2 * count + 1]);
        if (lo < 0)
            break;
        bytes[count++] = (jbyte) (hi * 16 + lo);
    }
    if (count == 0)
        return -1;
    (*env)->SetByteArrayRegion(env, buf, 0, count, bytes);
    return 0;
}

#endif
