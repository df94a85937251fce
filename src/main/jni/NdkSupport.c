/*
 * libNdkSupport: the native half of com.milerio.transport.NdkSupport.
 * TCP client, UDP and serial port I/O behind opaque handles; the CRC-16 of the link frames;
 * writes into boxed Long/Integer/Byte values; the DESFire 3DES routines.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/socket.h>

#define KIND_COM 1
#define KIND_TCP 2
#define KIND_UDP 3
#define MAX_HANDLES 256
#define POLL_MS 5
#define CONNECT_MS 3000

/* A handle is (generation << 16) | slot + 1, so a handle kept after close no longer matches. */
static struct { int fd; int kind; unsigned gen; } slots[MAX_HANDLES];
static pthread_mutex_t slots_lock = PTHREAD_MUTEX_INITIALIZER;

static jlong handle_new(int fd, int kind)
{
    jlong h = 0;
    pthread_mutex_lock(&slots_lock);
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (slots[i].kind == 0) {
            slots[i].fd = fd;
            slots[i].kind = kind;
            slots[i].gen++;
            h = ((jlong)slots[i].gen << 16) | (i + 1);
            break;
        }
    }
    pthread_mutex_unlock(&slots_lock);
    return h;
}

static int handle_fd(jlong h, int kind)
{
    int i = (int)(h & 0xFFFF) - 1, fd = -1;
    pthread_mutex_lock(&slots_lock);
    if (i >= 0 && i < MAX_HANDLES && slots[i].kind == kind && (jlong)slots[i].gen == (h >> 16))
        fd = slots[i].fd;
    pthread_mutex_unlock(&slots_lock);
    return fd;
}

static int handle_close(jlong h, int kind)
{
    int i = (int)(h & 0xFFFF) - 1, fd = -1;
    pthread_mutex_lock(&slots_lock);
    if (i >= 0 && i < MAX_HANDLES && slots[i].kind == kind && (jlong)slots[i].gen == (h >> 16)) {
        fd = slots[i].fd;
        slots[i].kind = 0;
    }
    pthread_mutex_unlock(&slots_lock);
    if (fd < 0)
        return -1;
    return close(fd) == 0 ? 0 : -2;
}

static int store_handle(JNIEnv *env, jlongArray out, int fd, int kind)
{
    jlong h = handle_new(fd, kind);
    if (h == 0) {
        close(fd);
        return -3;
    }
    (*env)->SetLongArrayRegion(env, out, 0, 1, &h);
    return 0;
}

/* Writes all bytes; 0 when all were sent. */
static int send_all(int fd, JNIEnv *env, jbyteArray buf, jint off, jint len)
{
    if (fd < 0)
        return -1;
    jbyte *p = (*env)->GetByteArrayElements(env, buf, NULL);
    int sent = 0, rc = 0;
    while (sent < len) {
        ssize_t n = write(fd, p + off + sent, len - sent);
        if (n > 0) {
            sent += n;
        } else if (n < 0 && (errno == EAGAIN || errno == EINTR)) {
            struct pollfd pf = { fd, POLLOUT, 0 };
            if (poll(&pf, 1, 1000) <= 0) { rc = -2; break; }
        } else {
            rc = -2;
            break;
        }
    }
    (*env)->ReleaseByteArrayElements(env, buf, p, JNI_ABORT);
    return rc;
}

/* Waits briefly for data; returns the count read into buf[0..], 0 when none is waiting. */
static int recv_some(int fd, JNIEnv *env, jbyteArray buf, jint len, int stream)
{
    if (fd < 0)
        return -1;
    if (len > (*env)->GetArrayLength(env, buf))
        len = (*env)->GetArrayLength(env, buf);
    struct pollfd pf = { fd, POLLIN, 0 };
    int r = poll(&pf, 1, POLL_MS);
    if (r == 0)
        return 0;
    if (r < 0)
        return errno == EINTR ? 0 : -2;
    if (pf.revents & (POLLERR | POLLNVAL))
        return -2;
    jbyte tmp[4096];
    if (len > (jint)sizeof(tmp))
        len = sizeof(tmp);
    ssize_t n = read(fd, tmp, len);
    if (n < 0)
        return (errno == EAGAIN || errno == EINTR) ? 0 : -2;
    if (n == 0)
        return stream ? -3 : 0; /* the peer closed the link */
    (*env)->SetByteArrayRegion(env, buf, 0, n, tmp);
    return (int)n;
}

/* Drops whatever is waiting, without waiting for more. */
static int drain(int fd)
{
    char tmp[512];
    if (fd < 0)
        return -1;
    while (recv(fd, tmp, sizeof(tmp), MSG_DONTWAIT) > 0)
        ;
    return 0;
}

static int open_socket(JNIEnv *env, jstring ip, jint port, int type)
{
    const char *host = (*env)->GetStringUTFChars(env, ip, NULL);
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t)port);
    int ok = inet_pton(AF_INET, host, &addr.sin_addr) == 1;
    (*env)->ReleaseStringUTFChars(env, ip, host);
    if (!ok)
        return -3;
    int fd = socket(AF_INET, type, 0);
    if (fd < 0)
        return -2;
    if (type == SOCK_DGRAM) {
        int one = 1;
        setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &one, sizeof(one));
    }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
    if (connect(fd, (struct sockaddr *)&addr, sizeof(addr)) != 0) {
        int err = 0;
        socklen_t el = sizeof(err);
        struct pollfd pf = { fd, POLLOUT, 0 };
        if (errno != EINPROGRESS || poll(&pf, 1, CONNECT_MS) <= 0
            || getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) != 0 || err != 0) {
            close(fd);
            return -2;
        }
    }
    if (type == SOCK_STREAM) {
        int one = 1;
        setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
    }
    return fd;
}

#define JNI_FN(name) Java_com_milerio_transport_NdkSupport_##name

/* ---- TCP client ---- */
JNIEXPORT jint JNICALL JNI_FN(TCPClientOpen)(JNIEnv *env, jclass c, jstring ip, jint port, jlongArray h)
{
    int fd = open_socket(env, ip, port, SOCK_STREAM);
    return fd < 0 ? fd : store_handle(env, h, fd, KIND_TCP);
}
JNIEXPORT jint JNICALL JNI_FN(TCPClientClose)(JNIEnv *env, jclass c, jlong h)
{
    return handle_close(h, KIND_TCP);
}
JNIEXPORT jint JNICALL JNI_FN(TCPClientSendBuffer)(JNIEnv *env, jclass c, jlong h, jbyteArray b, jint off, jint len)
{
    return send_all(handle_fd(h, KIND_TCP), env, b, off, len);
}
JNIEXPORT jint JNICALL JNI_FN(TCPClientRecvBuffer)(JNIEnv *env, jclass c, jlong h, jbyteArray b, jint len)
{
    return recv_some(handle_fd(h, KIND_TCP), env, b, len, 1);
}
JNIEXPORT jint JNICALL JNI_FN(TCPClientIoflush)(JNIEnv *env, jclass c, jlong h)
{
    return drain(handle_fd(h, KIND_TCP));
}

/* ---- UDP ---- */
JNIEXPORT jint JNICALL JNI_FN(UDPOpen)(JNIEnv *env, jclass c, jstring ip, jint port, jlongArray h)
{
    int fd = open_socket(env, ip, port, SOCK_DGRAM);
    return fd < 0 ? fd : store_handle(env, h, fd, KIND_UDP);
}
JNIEXPORT jint JNICALL JNI_FN(UDPClose)(JNIEnv *env, jclass c, jlong h)
{
    return handle_close(h, KIND_UDP);
}
JNIEXPORT jint JNICALL JNI_FN(UDPSendBuffer)(JNIEnv *env, jclass c, jlong h, jbyteArray b, jint off, jint len)
{
    return send_all(handle_fd(h, KIND_UDP), env, b, off, len);
}
JNIEXPORT jint JNICALL JNI_FN(UDPRecvBuffer)(JNIEnv *env, jclass c, jlong h, jbyteArray b, jint len)
{
    int r = recv_some(handle_fd(h, KIND_UDP), env, b, len, 0);
    /* a port that refused an earlier datagram is no data, not a broken link */
    return r == -2 && errno == ECONNREFUSED ? 0 : r;
}
JNIEXPORT jint JNICALL JNI_FN(UDPIoflush)(JNIEnv *env, jclass c, jlong h)
{
    return drain(handle_fd(h, KIND_UDP));
}

/* ---- serial port ---- */
static speed_t baud_const(int baud)
{
    switch (baud) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 921600: return B921600;
    default: return 0;
    }
}

/* frame is "<data bits><parity N/E/O><stop bits>", e.g. "8E1"; what it does not say stays 8N1. */
JNIEXPORT jint JNICALL JNI_FN(COMOpen)(JNIEnv *env, jclass c, jstring path, jint baud, jstring frame, jlongArray h)
{
    speed_t speed = baud_const(baud);
    if (speed == 0)
        return -3;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(p, O_RDWR | O_NOCTTY | O_NONBLOCK);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd < 0)
        return -2;
    struct termios t;
    if (tcgetattr(fd, &t) != 0) {
        close(fd);
        return -2;
    }
    cfmakeraw(&t);
    t.c_cflag |= CLOCAL | CREAD;
    const char *f = frame ? (*env)->GetStringUTFChars(env, frame, NULL) : NULL;
    if (f && strlen(f) == 3) {
        if (f[0] == '7') { t.c_cflag &= ~CSIZE; t.c_cflag |= CS7; }
        if (f[1] == 'E') { t.c_cflag |= PARENB; t.c_cflag &= ~PARODD; }
        if (f[1] == 'O') t.c_cflag |= PARENB | PARODD;
        if (f[2] == '2') t.c_cflag |= CSTOPB;
    }
    if (f)
        (*env)->ReleaseStringUTFChars(env, frame, f);
    cfsetispeed(&t, speed);
    cfsetospeed(&t, speed);
    if (tcsetattr(fd, TCSANOW, &t) != 0) {
        close(fd);
        return -2;
    }
    return store_handle(env, h, fd, KIND_COM);
}
JNIEXPORT jint JNICALL JNI_FN(COMClose)(JNIEnv *env, jclass c, jlong h)
{
    return handle_close(h, KIND_COM);
}
JNIEXPORT jint JNICALL JNI_FN(COMSendBuffer)(JNIEnv *env, jclass c, jlong h, jbyteArray b, jint off, jint len)
{
    return send_all(handle_fd(h, KIND_COM), env, b, off, len);
}
JNIEXPORT jint JNICALL JNI_FN(COMRecvBuffer)(JNIEnv *env, jclass c, jlong h, jbyteArray b, jint len)
{
    return recv_some(handle_fd(h, KIND_COM), env, b, len, 0);
}
JNIEXPORT jint JNICALL JNI_FN(COMIoflush)(JNIEnv *env, jclass c, jlong h)
{
    int fd = handle_fd(h, KIND_COM);
    return fd < 0 ? -1 : tcflush(fd, TCIOFLUSH);
}

/* ---- CRC-16/MCRF4XX, as CommTransport.cal_crc16 ---- */
JNIEXPORT jint JNICALL JNI_FN(CalCRC16)(JNIEnv *env, jclass c, jbyteArray b, jint off, jint len)
{
    if (len == 0)
        return 0;
    jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
    unsigned crc = 0xFFFF;
    for (int i = 0; i < len; i++) {
        crc ^= (uint8_t)p[off + i];
        for (int j = 0; j < 8; j++)
            crc = (crc & 1) ? (crc >> 1) ^ 0x8408 : crc >> 1;
    }
    (*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
    return (jint)crc;
}

/* ---- writes into a boxed value's field; nothing for null ---- */
JNIEXPORT void JNICALL JNI_FN(SetLongValue)(JNIEnv *env, jclass c, jobject box, jlong v)
{
    if (box)
        (*env)->SetLongField(env, box, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, box), "value", "J"), v);
}
JNIEXPORT void JNICALL JNI_FN(SetIntegerValue)(JNIEnv *env, jclass c, jobject box, jint v)
{
    if (box)
        (*env)->SetIntField(env, box, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, box), "value", "I"), v);
}
JNIEXPORT void JNICALL JNI_FN(SetByteValue)(JNIEnv *env, jclass c, jobject box, jbyte v)
{
    if (box)
        (*env)->SetByteField(env, box, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, box), "value", "B"), v);
}

/*
 * ---- AH22xx power pins ----
 * On the handhelds these drive GPIO pins of the board. This build runs where there are no such
 * pins: each call is a plain stand-in that reports success.
 */
#define POWER_STANDIN(name) \
    JNIEXPORT jint JNICALL JNI_FN(name)(JNIEnv *env, jclass c) { return 0; }
POWER_STANDIN(AH2208Init)
POWER_STANDIN(AH2208UnInit)
POWER_STANDIN(AH22xxUnInit)
POWER_STANDIN(rfidPowerOn)
POWER_STANDIN(rfidPowerOff)
POWER_STANDIN(ex3v3PowerOn)
POWER_STANDIN(ex3v3PowerOff)
POWER_STANDIN(AH2206Powon)
POWER_STANDIN(AH2206Powoff)
POWER_STANDIN(AH2209Boostup)
POWER_STANDIN(AH2209Boostdown)
POWER_STANDIN(AH2209Apintup)
POWER_STANDIN(AH2209Apintdown)
POWER_STANDIN(AH2209Multiup)
POWER_STANDIN(AH2209Multidown)
JNIEXPORT jint JNICALL JNI_FN(AH22xxInit)(JNIEnv *env, jclass c, jint model) { return 0; }
JNIEXPORT jint JNICALL JNI_FN(LoadLid)(JNIEnv *env, jclass c, jstring lid) { return 0; }
JNIEXPORT jint JNICALL JNI_FN(UnLoadLid)(JNIEnv *env, jclass c, jstring lid) { return 0; }

/* ---- DES / 2-key 3DES for the DESFire exchange ---- */
static const uint8_t IP_T[64] = {58,50,42,34,26,18,10,2,60,52,44,36,28,20,12,4,62,54,46,38,30,22,14,6,
    64,56,48,40,32,24,16,8,57,49,41,33,25,17,9,1,59,51,43,35,27,19,11,3,61,53,45,37,29,21,13,5,63,55,47,39,31,23,15,7};
static const uint8_t FP_T[64] = {40,8,48,16,56,24,64,32,39,7,47,15,55,23,63,31,38,6,46,14,54,22,62,30,
    37,5,45,13,53,21,61,29,36,4,44,12,52,20,60,28,35,3,43,11,51,19,59,27,34,2,42,10,50,18,58,26,33,1,41,9,49,17,57,25};
static const uint8_t E_T[48] = {32,1,2,3,4,5,4,5,6,7,8,9,8,9,10,11,12,13,12,13,14,15,16,17,
    16,17,18,19,20,21,20,21,22,23,24,25,24,25,26,27,28,29,28,29,30,31,32,1};
static const uint8_t P_T[32] = {16,7,20,21,29,12,28,17,1,15,23,26,5,18,31,10,2,8,24,14,32,27,3,9,19,13,30,6,22,11,4,25};
static const uint8_t PC1_T[56] = {57,49,41,33,25,17,9,1,58,50,42,34,26,18,10,2,59,51,43,35,27,19,11,3,60,52,44,36,
    63,55,47,39,31,23,15,7,62,54,46,38,30,22,14,6,61,53,45,37,29,21,13,5,28,20,12,4};
static const uint8_t PC2_T[48] = {14,17,11,24,1,5,3,28,15,6,21,10,23,19,12,4,26,8,16,7,27,20,13,2,
    41,52,31,37,47,55,30,40,51,45,33,48,44,49,39,56,34,53,46,42,50,36,29,32};
static const uint8_t SHIFTS[16] = {1,1,2,2,2,2,2,2,1,2,2,2,2,2,2,1};
static const uint8_t S_T[8][64] = {
    {14,4,13,1,2,15,11,8,3,10,6,12,5,9,0,7,0,15,7,4,14,2,13,1,10,6,12,11,9,5,3,8,4,1,14,8,13,6,2,11,15,12,9,7,3,10,5,0,15,12,8,2,4,9,1,7,5,11,3,14,10,0,6,13},
    {15,1,8,14,6,11,3,4,9,7,2,13,12,0,5,10,3,13,4,7,15,2,8,14,12,0,1,10,6,9,11,5,0,14,7,11,10,4,13,1,5,8,12,6,9,3,2,15,13,8,10,1,3,15,4,2,11,6,7,12,0,5,14,9},
    {10,0,9,14,6,3,15,5,1,13,12,7,11,4,2,8,13,7,0,9,3,4,6,10,2,8,5,14,12,11,15,1,13,6,4,9,8,15,3,0,11,1,2,12,5,10,14,7,1,10,13,0,6,9,8,7,4,15,14,3,11,5,2,12},
    {7,13,14,3,0,6,9,10,1,2,8,5,11,12,4,15,13,8,11,5,6,15,0,3,4,7,2,12,1,10,14,9,10,6,9,0,12,11,7,13,15,1,3,14,5,2,8,4,3,15,0,6,10,1,13,8,9,4,5,11,12,7,2,14},
    {2,12,4,1,7,10,11,6,8,5,3,15,13,0,14,9,14,11,2,12,4,7,13,1,5,0,15,10,3,9,8,6,4,2,1,11,10,13,7,8,15,9,12,5,6,3,0,14,11,8,12,7,1,14,2,13,6,15,0,9,10,4,5,3},
    {12,1,10,15,9,2,6,8,0,13,3,4,14,7,5,11,10,15,4,2,7,12,9,5,6,1,13,14,0,11,3,8,9,14,15,5,2,8,12,3,7,0,4,10,1,13,11,6,4,3,2,12,9,5,15,10,11,14,1,7,6,0,8,13},
    {4,11,2,14,15,0,8,13,3,12,9,7,5,10,6,1,13,0,11,7,4,9,1,10,14,3,5,12,2,15,8,6,1,4,11,13,12,3,7,14,10,15,6,8,0,5,9,2,6,11,13,8,1,4,10,7,9,5,0,15,14,2,3,12},
    {13,2,8,4,6,15,11,1,10,9,3,14,5,0,12,7,1,15,13,8,10,3,7,4,12,5,6,11,0,14,9,2,7,11,4,1,9,12,14,2,0,6,10,13,15,3,5,8,2,1,14,7,4,10,8,13,15,12,9,0,3,5,6,11}};

/* Picks bits of in (numbered 1..n from the most significant of an n-bit value) by table. */
static uint64_t permute(uint64_t in, int n, const uint8_t *t, int m)
{
    uint64_t out = 0;
    for (int i = 0; i < m; i++)
        out = (out << 1) | ((in >> (n - t[i])) & 1);
    return out;
}

static void des_subkeys(const uint8_t key[8], uint64_t sub[16])
{
    uint64_t k = 0;
    for (int i = 0; i < 8; i++)
        k = (k << 8) | key[i];
    uint64_t cd = permute(k, 64, PC1_T, 56);
    uint32_t c = (uint32_t)(cd >> 28) & 0xFFFFFFF, d = (uint32_t)cd & 0xFFFFFFF;
    for (int r = 0; r < 16; r++) {
        for (int s = 0; s < SHIFTS[r]; s++) {
            c = ((c << 1) | (c >> 27)) & 0xFFFFFFF;
            d = ((d << 1) | (d >> 27)) & 0xFFFFFFF;
        }
        sub[r] = permute(((uint64_t)c << 28) | d, 56, PC2_T, 48);
    }
}

static void des_block(uint8_t blk[8], const uint8_t key[8], int decrypt)
{
    uint64_t sub[16], v = 0;
    des_subkeys(key, sub);
    for (int i = 0; i < 8; i++)
        v = (v << 8) | blk[i];
    v = permute(v, 64, IP_T, 64);
    uint32_t l = (uint32_t)(v >> 32), r = (uint32_t)v;
    for (int i = 0; i < 16; i++) {
        uint64_t x = permute(r, 32, E_T, 48) ^ sub[decrypt ? 15 - i : i];
        uint32_t f = 0;
        for (int s = 0; s < 8; s++) {
            int six = (int)(x >> (42 - 6 * s)) & 0x3F;
            f = (f << 4) | S_T[s][((six & 0x20) | ((six & 1) << 4)) | ((six >> 1) & 0xF)];
        }
        uint32_t t = r;
        r = l ^ (uint32_t)permute(f, 32, P_T, 32);
        l = t;
    }
    v = permute(((uint64_t)r << 32) | l, 64, FP_T, 64);
    for (int i = 7; i >= 0; i--, v >>= 8)
        blk[i] = (uint8_t)v;
}

/* The key struct (MifareDESFireKey.ToBytes): key bytes at 0..23, key type at 24. */
#define KEY_TYPE_OFFSET 24
#define KEY_TYPE_3DES 1

JNIEXPORT void JNICALL Java_com_milerio_transport_NdkSupport_mifare_1desfire_13des_1key_1new(
    JNIEnv *env, jclass c, jbyteArray keyStruct, jbyteArray value, jbyte keyNb)
{
    jbyte k[16], s[KEY_TYPE_OFFSET + 1];
    (*env)->GetByteArrayRegion(env, value, 0, 16, k);
    memcpy(s, k, 16);
    memcpy(s + 16, k, 8); /* 2-key 3DES: K1 K2 K1 */
    s[KEY_TYPE_OFFSET] = KEY_TYPE_3DES;
    (*env)->SetByteArrayRegion(env, keyStruct, 0, sizeof(s), s);
}

/*
 * One block with DESFire's chaining. SEND: data ^= iv, cipher, iv = result.
 * RECEIVE: keep the input, cipher, data ^= iv, iv = the input.
 * The operation enciphers (E K1, D K2, E K1) or deciphers (D K1, E K2, D K1).
 */
JNIEXPORT void JNICALL Java_com_milerio_transport_NdkSupport_mifare_1cypher_1single_1block(
    JNIEnv *env, jclass c, jbyteArray keyStruct, jbyteArray data, jbyteArray iv,
    jbyte mode, jbyte complete, jlong blockSize)
{
    uint8_t key[16], d[8], v[8], in[8];
    (*env)->GetByteArrayRegion(env, keyStruct, 0, 16, (jbyte *)key);
    (*env)->GetByteArrayRegion(env, data, 0, 8, (jbyte *)d);
    (*env)->GetByteArrayRegion(env, iv, 0, 8, (jbyte *)v);
    memcpy(in, d, 8);
    if (mode == 0)
        for (int i = 0; i < 8; i++)
            d[i] ^= v[i];
    int dec = complete != 0;
    des_block(d, key, dec);
    des_block(d, key + 8, !dec);
    des_block(d, key, dec);
    if (mode == 0) {
        memcpy(v, d, 8);
    } else {
        for (int i = 0; i < 8; i++)
            d[i] ^= v[i];
        memcpy(v, in, 8);
    }
    (*env)->SetByteArrayRegion(env, data, 0, 8, (jbyte *)d);
    (*env)->SetByteArrayRegion(env, iv, 0, 8, (jbyte *)v);
}
