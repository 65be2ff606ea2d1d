package com.torvizo.wkremote.client.Util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileOpener {

    public Context context;
    public boolean unusedFlag = false;
    public boolean directMode = false;

    public FileOpener(Context context) {
        this.context = context;
    }

    /**
     * In directMode the path is always written directly. Otherwise, the app files dir goes through
     * openFileOutput with private mode, and any other path, or a failed canonical lookup,
     * falls back to a plain FileOutputStream.
     */
    public final FileOutputStream openOutputFile(File path, String name) throws FileNotFoundException {
        if (directMode) {
            File file = new File(path, name);
            return new FileOutputStream(file);
        }
        try {
            if (path.getCanonicalPath().equals(context.getFilesDir().getCanonicalPath())) {
                return context.openFileOutput(name, Context.MODE_PRIVATE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(path, name);
        return new FileOutputStream(file);
    }
}
