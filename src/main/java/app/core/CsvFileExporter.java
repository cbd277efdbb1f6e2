package app.core;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the text of a CSV export to a file in the app's own storage. directory is the folder of
 * the last file written, and stays null until a file has been written.
 */
public class CsvFileExporter {
    public static final CsvFileExporter singleton = new CsvFileExporter();

    public String directory;

    /** Writes to the app's folder on external storage, or internal storage when there is none. */
    public void saveToExternal(String text, Activity activity, String fileName) {
        // getExternalFilesDir returns null when shared storage is unavailable, which is why the
        // internal folder is the fallback.
        File folder = activity.getExternalFilesDir(null);
        save(text, folder != null ? folder : activity.getFilesDir(), fileName);
    }

    public void saveToInternal(String text, Activity activity, String fileName) {
        save(text, activity.getFilesDir(), fileName);
    }

    private void save(String text, File folder, String fileName) {
        // An existing file of that name is overwritten, and the text is always written as UTF-8
        // whatever the platform default.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName)), StandardCharsets.UTF_8)) {
            writer.write(text);
            // This is set only after a successful write, so a failed write keeps the previous
            // folder.
            directory = folder.getAbsolutePath();
        } catch (IOException e) {
            // Failures are only logged; the caller gets no signal.
            Log.w(CsvFileExporter.class.getSimpleName(), "Could not write " + fileName, e);
        }
    }
}
