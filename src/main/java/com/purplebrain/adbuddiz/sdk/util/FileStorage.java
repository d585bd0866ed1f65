/*
 * Stores and reads whole text files as UTF-8 in app-private storage, so a written string reads
 * back unchanged. Failures are reported and swallowed instead of thrown.
 */
package com.purplebrain.adbuddiz.sdk.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import android.content.Context;

/**
 * Text files in the app's private storage.
 */
public final class FileStorage {

    /**
     * MODE_PRIVATE replaces an existing file; after a failed write the caller has no sign of the
     * failure.
     */
    public static void write(Context context, String name, String text) {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ErrorReporter.report("ABFileStorage.write() " + name, e);
        }
    }

    /**
     * Returns null when the file does not exist or cannot be read.
     */
    public static String read(Context context, String name) {
        try (InputStream in = context.openFileInput(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            ErrorReporter.report("ABFileStorage.read() " + name, e);
            return null;
        }
    }
}
