// Stand-in for the QuickBlox SDK's QBContent: uploads copy the file into a folder of the
// stand-in's store (under java.io.tmpdir) and answer a QBFile with a new id and the file: URL of
// the copy; getFile finds an upload by id. Needs a session; answers on the main looper.
package com.quickblox.content;

import com.quickblox.content.model.QBFile;
import com.quickblox.content.result.QBFileResult;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.core.QBStore;
import com.quickblox.core.result.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

public class QBContent {

    private QBContent() {
    }

    /**
     * Same as the five-argument form without progress reports.
     */
    public static void uploadFileTask(File file, boolean isPublic, String tags, QBEntityCallback<QBFile> callback) {
        uploadFileTask(file, isPublic, tags, callback, null);
    }

    /**
     * Stores a copy of the file and answers its QBFile; fails when the file cannot be read.
     * Progress (percent of bytes copied) is reported on the main looper when a callback is given.
     */
    public static void uploadFileTask(File file, boolean isPublic, String tags, QBEntityCallback<QBFile> callback,
                                      final QBProgressCallback progressCallback) {
        QBStore store = QBStore.get();
        File dir;
        int id;
        synchronized (store) {
            if (QBStore.failed(callback, store.sessionError())) {
                return;
            }
            if (file == null || !file.isFile()) {
                QBStore.fail(callback, "File not found: " + file);
                return;
            }
            try {
                if (store.contentDir == null) {
                    store.contentDir = Files.createTempDirectory("quickblox-content").toFile();
                }
            } catch (IOException e) {
                QBStore.fail(callback, "Cannot store the file: " + e.getMessage());
                return;
            }
            dir = store.contentDir;
            id = store.nextId();
        }
        File copy = new File(dir, id + "-" + file.getName());
        long total = file.length();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int lastReported = -1;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                final int percent = (int) (done * 100 / Math.max(1, total));
                if (progressCallback != null && percent != lastReported) {
                    lastReported = percent;
                    QBStore.post(new Runnable() {
                        @Override
                        public void run() {
                            progressCallback.onProgressUpdate(percent);
                        }
                    });
                }
            }
        } catch (IOException e) {
            QBStore.fail(callback, "Cannot store the file: " + e.getMessage());
            return;
        }
        QBFile qbFile = new QBFile();
        qbFile.setId(id);
        qbFile.setName(file.getName());
        qbFile.setSize(copy.length());
        qbFile.setPublic(isPublic);
        qbFile.setPublicUrl("file://" + copy.getAbsolutePath());
        synchronized (store) {
            store.files.put(id, qbFile);
        }
        QBStore.answer(callback, qbFile);
    }

    /**
     * Answers a QBFileResult with the upload of that id, or a failed Result when there is none.
     */
    public static void getFile(int fileId, final QBCallbackImpl callback) {
        QBStore store = QBStore.get();
        final Result result;
        synchronized (store) {
            String error = store.sessionError();
            QBFile file = store.files.get(fileId);
            if (error != null) {
                result = new Result(Collections.singletonList(error));
            } else if (file == null) {
                result = new Result(Collections.singletonList("File not found"));
            } else {
                result = new QBFileResult(file);
            }
        }
        QBStore.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }
}
