package com.dralanix.xdsplugin.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The plug-in's log: records are written encrypted, and the decoder turns a log folder back into text. */
@RunWith(RobolectricTestRunner.class)
public class LogAesFileDecodeTest {

    @Test
    public void decodesTheFilesTheLogWrites() throws Exception {
        LogUtil.writeLog("LogTest", "bike joined");
        Field field = LogUtil.class.getDeclaredField("LOG_PATH");
        field.setAccessible(true);
        String dir = (String) field.get(null);
        LogAesFileDecode.decodeAllLog(dir);
        StringBuilder decoded = new StringBuilder();
        for (File f : new File(dir).listFiles()) {   // the written records are encrypted, their copies plain
            decoded.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        assertTrue(decoded.toString(), decoded.toString().contains("LogTest:bike joined"));
    }
}
