/*
 * A mutable record of one upload: progress percent, outcome state, result url, storage object and
 * bucket, local path and task id. It is filled in through the setters and read back through the
 * getters and the isSuccess and isFail checks.
 */
package com.netease.gl.glidentify.upload;

/** What the upload screen keeps of one upload: progress, state (1 done, 2 failed) and its object. */
public class UploadTaskResultWrapper {

    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAIL = 2;

    private int percent;
    /**
     * Starts at 0, which matches neither STATE_SUCCESS nor STATE_FAIL, so isSuccess and isFail
     * both return false until setState is called.
     */
    private int state;
    private String url;
    private String objectName;
    private String bucket;
    private String path;
    /**
     * Stays -1 until setTaskId is called.
     */
    private int taskId = -1;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSuccess() {
        return state == STATE_SUCCESS;
    }

    public boolean isFail() {
        return state == STATE_FAIL;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
