package com.netease.mpay.task;

import com.netease.mpay.server.response.RealnameResponse;
import com.netease.mpay.task.core.TaskCallback;

/**
 * Updating the user's real name is a submit (RealnameSubmitTask); this names its listener.
 */
public class RealnameUpdateTask {
    public interface Listener extends TaskCallback<RealnameResponse> {
    }
}
