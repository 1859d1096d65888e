// Stand-in for the network diagnosis SDK's executor: the caller chooses where a diagnosis runs.
package com.netease.pharos.diagnose;

public interface ExecutorProxy {
    void run(Runnable runnable);
}
