/*
 * Holds stream and process helpers. They read a stream to its end as text, either on the calling
 * thread or on a new thread, and destroy a process when one is given.
 */
package com.caldanor.ffmpegnew;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class Util {

    /** The stream read to its end as text, or null when it cannot be read. */
    static String convertInputStreamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Each read takes up to 1024 bytes and the loop stops at -1, the end of the stream. A
            // 3000-byte stream could arrive as reads of 1024, 1024 and 952 bytes.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // toString decodes the bytes with the platform's default charset.
            return out.toString();
        } catch (IOException e) {
            Log.e("error converting input stream to string", e);
            return null;
        }
    }

    /** Reads the stream to its end on a thread of its own; the task's result is the text. */
    static FutureTask<String> readInBackground(final InputStream inputStream) {
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return convertInputStreamToString(inputStream);
            }
        });
        // The stream is drained on its own thread while the calling thread does other work, such
        // as waiting on a process. FutureTask.get blocks until the text is ready.
        new Thread(task).start();
        return task;
    }

    static void destroyProcess(Process process) {
        // A null process is ignored, so callers need no check of their own.
        if (process != null) {
            process.destroy();
        }
    }
}
