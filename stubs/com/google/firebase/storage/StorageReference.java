// Stand-in for Firebase Storage: a path to one object, read from <cookierecipes.storage folder>/<path>.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    static final String ROOT_PROPERTY = "cookierecipes.storage";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder result = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.length() > 0) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(part);
            }
        }
        return new StorageReference(result.toString());
    }

    /**
     * Copies the object into destinationFile. The copy is done before this returns; listeners
     * are still called later, on the main thread.
     */
    public FileDownloadTask getFile(File destinationFile) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            copy(existingObject(), destinationFile);
            source.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
        return new FileDownloadTask(source.getTask());
    }

    /** The object's creation time is taken from its file's last-modified time. */
    public Task<StorageMetadata> getMetadata() {
        try {
            return Tasks.forResult(new StorageMetadata(existingObject().lastModified()));
        } catch (FileNotFoundException e) {
            return Tasks.forException(e);
        }
    }

    private File existingObject() throws FileNotFoundException {
        String root = System.getProperty(ROOT_PROPERTY);
        if (root != null && root.length() > 0 && path.length() > 0) {
            File object = new File(root, path);
            if (object.isFile()) {
                return object;
            }
        }
        // A missing object fails with FileNotFoundException, and a failed copy with IOException,
        // unlike Firebase Storage, whose tasks fail with StorageException carrying an error code.
        throw new FileNotFoundException("Object does not exist at location: " + path);
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
