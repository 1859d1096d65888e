// Stands in for the kernel's file events that Robolectric's FileObserver does not report
// (close-write): a shadow of FileObserver, over Robolectric's, that keeps the observers watching
// with their files and mask, so the start driver can hand them the event a phone gives for a file
// written in their folder.
package stubs.engine;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(FileObserver.class)
public class ShadowWatchingFileObserver extends ShadowFileObserver {
    private static final List<ShadowWatchingFileObserver> watching = new CopyOnWriteArrayList<>();
    @RealObject
    private FileObserver real;
    private List<File> files;
    private int mask;

    @Implementation
    @Override
    protected void __constructor__(String path, int mask) {
        __constructor__(Collections.singletonList(new File(path)), mask);
    }

    @Implementation
    @Override
    protected void __constructor__(List<File> files, int mask) {
        this.files = new ArrayList<>(files);
        this.mask = mask;
        super.__constructor__(files, mask);
    }

    @Implementation
    @Override
    protected synchronized void startWatching() throws IOException {
        super.startWatching();
        watching.add(this);
    }

    @Implementation
    @Override
    protected void stopWatching() {
        super.stopWatching();
        watching.remove(this);
    }

    /** The file was closed after writing: CLOSE_WRITE to each observer watching its folder for it. */
    public static void closeWrite(File file) {
        for (ShadowWatchingFileObserver observer : watching) {
            if ((observer.mask & FileObserver.CLOSE_WRITE) != 0 && observer.files.contains(file.getParentFile())) {
                observer.real.onEvent(FileObserver.CLOSE_WRITE, file.getName());
            }
        }
    }
}
