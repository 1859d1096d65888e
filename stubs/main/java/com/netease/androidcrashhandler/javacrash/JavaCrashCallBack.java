// Stand-in for the crash handler SDK's Java crash hook: called before a Java crash is reported.
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    void crashCallBack(Throwable throwable);
}
