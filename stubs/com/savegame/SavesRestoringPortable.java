// Stand-in for a save-game restorer (outside code, not in the build). Called before the
// activity's super.onCreate: it copies the files of a backup folder, files/saves-backup, back
// into the app's files folder, and needs no window.
package com.savegame;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SavesRestoringPortable {
    public static void DoSmth(Activity activity) {
        File backup = new File(activity.getFilesDir(), "saves-backup");
        File[] files = backup.listFiles(File::isFile);
        int restored = 0;
        if (files != null) {
            for (File f : files) {
                try {
                    Files.copy(f.toPath(), new File(activity.getFilesDir(), f.getName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                    restored++;
                } catch (IOException e) {
                    Log.e("SavesRestoringPortable", "could not restore " + f.getName(), e);
                }
            }
        }
        Log.i("SavesRestoringPortable", "restored " + restored + " save files");
    }
}
