/*
 * Writes a debug text dump to a file in the external storage root, named by filling a format
 * string with the current date and time. clone hands out a fresh dumper with the default name
 * format, and output builds the path, writes the text and closes the stream, ignoring any failure.
 */
package com.selvibex.core.debug;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DebugFileDump implements DebugDumpOutputMethod {

    private static final String DEFAULT_NAME_FORMAT = "kfan-%s.dbg.info";

    private static final DateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy-k.m.s");

    /**
     * Format string for generated file name. It must contain one '%s' for date+time.
     */
    private String fileNameFormat;

    @Override
    public DebugDumpOutputMethod clone() {
        // The new instance gets the default format; this instance's own format is not copied.
        DebugFileDump ret = new DebugFileDump();
        ret.setFileNameFormat(DebugFileDump.DEFAULT_NAME_FORMAT);
        return ret;
    }

    private void setFileNameFormat(String fileNameFormat) {
        this.fileNameFormat = fileNameFormat;
    }

    private String getMemoryCardPath() {
        File parent = Environment.getExternalStorageDirectory();
        // When no external storage directory is returned, the root "/" is used, and the trailing
        // slash lets formatFileName's result be appended directly.
        return parent == null ? "/" : parent.getAbsolutePath() + "/";
    }

    private String formatFileName() {
        Date currentDate = Calendar.getInstance().getTime();
        String date = dateFormat.format(currentDate);

        return String.format(fileNameFormat, date);
    }

    public void output(String info) {
        try {
            // Nothing is written while no name format is set, and setFileNameFormat is called only
            // from clone.
            if (fileNameFormat != null) {
                String fullFilePath = getMemoryCardPath() + formatFileName();
                OutputStream outputStream = new FileOutputStream(fullFilePath);
                if (outputStream != null) {
                    try {
                        // getBytes encodes with the platform default charset, and the finally
                        // block closes the stream even when the write throws.
                        outputStream.write(info.getBytes());
                    } finally {
                        outputStream.close();
                    }
                }
            }
        } catch (Throwable tr) {
            // Failures while writing the dump are ignored.
        }
    }
}
