/*
 * Checks the app's crash reporting and its debug dump file. The first test installs a capturing
 * default handler before app.onCreate. The handler the app then installs must mail the crash and
 * pass the same throwable on to that earlier handler. The second test shows that only a cloned
 * DebugFileDump writes its text to a file.
 */
package com.selvibex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.selvibex.StubTest;
import com.selvibex.core.debug.DebugFileDump;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

public class DebugToolsTest extends StubTest {

    @Test
    public void anUncaughtExceptionIsMailedThenThePreviousHandlerRuns() throws Exception {
        final Throwable[] handled = new Throwable[1];
        // Registered before app.onCreate, so it is the previous handler that the app's own handler
        // must delegate to.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handled[0] = error);
        try {
            app.onCreate();
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handled[0]);
            // Mailing is asynchronous, so the test waits until exactly one mail has reached the
            // server.
            waitFor(() -> server.mails().length() == 1);
            JSONObject mail = server.mails().getJSONObject(0);
            assertEquals("kfan: exception dump", mail.getString("subject"));
            assertTrue(mail.getString("body").contains("java.lang.IllegalStateException: boom"));
        } finally {
            // Reset so that later tests start with no default handler.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void aClonedFileDumpWritesTheDumpFile() throws Exception {
        // The uncloned dump writes nothing; the single matching file checked below holds only the
        // clone's text.
        new DebugFileDump().output("not written");
        new DebugFileDump().clone().output("stack trace");
        File[] dumps = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".dbg.info"));
        assertEquals(1, dumps.length);
        assertEquals("stack trace", new String(Files.readAllBytes(dumps[0].toPath())));
    }
}
