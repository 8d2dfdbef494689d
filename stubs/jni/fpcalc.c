/*
 * Stand-in for the native fpcalc library that async.AudioFingerPrint loads
 * (System.loadLibrary("fpcalc"), native String fpCalc(String[])): no build of it can be had, so
 * this JNI library runs the fpcalc command of Debian's libchromaprint-tools with the given
 * arguments and returns what it prints (DURATION= and FINGERPRINT= lines).
 * The build compiles it into target/native/libfpcalc.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>
#include <fcntl.h>

JNIEXPORT jstring JNICALL
Java_lorbelor_playmee_musicplayer_pro_async_AudioFingerPrint_fpCalc(JNIEnv *env, jobject self, jobjectArray args)
{
    jsize n = (*env)->GetArrayLength(env, args);
    char **argv = calloc(n + 2, sizeof(char *));
    argv[0] = "fpcalc";
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i + 1] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }

    size_t len = 0, cap = 4096;
    char *out = malloc(cap);
    int fd[2];
    if (pipe(fd) == 0) {
        pid_t pid = fork();
        if (pid == 0) {
            dup2(fd[1], 1);
            int devnull = open("/dev/null", O_WRONLY);
            if (devnull >= 0) dup2(devnull, 2);
            close(fd[0]);
            close(fd[1]);
            execvp(argv[0], argv);
            _exit(127);
        }
        close(fd[1]);
        ssize_t r;
        while ((r = read(fd[0], out + len, cap - len - 1)) > 0) {
            len += r;
            if (cap - len < 2) out = realloc(out, cap *= 2);
        }
        close(fd[0]);
        if (pid > 0) waitpid(pid, NULL, 0);
    }
    out[len] = 0;

    for (jsize i = 0; i < n; i++) free(argv[i + 1]);
    free(argv);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
