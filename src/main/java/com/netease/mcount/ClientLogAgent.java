package com.netease.mcount;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The client log: lines are kept in the app's files (client_log.txt) until they are sent.
 */
public class ClientLogAgent {
    private static final ClientLogAgent instance = new ClientLogAgent();

    public static ClientLogAgent getInst() {
        return instance;
    }

    public synchronized void saveClientLog(Context context, String log) {
        File file = new File(context.getFilesDir(), "client_log.txt");
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((log + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("ClientLogAgent", "saveClientLog", e);
        }
    }
}
