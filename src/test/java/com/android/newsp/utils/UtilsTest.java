/*
 * Unit checks of Utils helpers: the Result test on server replies, stripping of blanks, byte-size
 * formatting and recursive folder size.
 */
package com.android.newsp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.newsp.NewspTestCase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class UtilsTest extends NewspTestCase {

    @Test
    public void onlyResultOneCountsAsData() {
        assertTrue(Utils.isHaveDataFromResult("{\"Result\":1,\"Score\":800}"));
        // Only Result 1 counts as data; 0 counts as no data even when the reply has an empty list,
        // and so does -2.
        assertFalse(Utils.isHaveDataFromResult("{\"Result\":0,\"DataList\":[]}"));
        assertFalse(Utils.isHaveDataFromResult("{\"Result\":-2}"));
        // A bare "0" that is not a JSON object also gives false rather than an exception.
        assertFalse(Utils.isHaveDataFromResult("0"));
    }

    @Test
    public void replaceBlankRemovesEveryKindOfBlank() {
        // Removes spaces, the tab, the ideographic space U+3000 and the CR LF pair, wherever they
        // stand.
        assertEquals("今日要闻：防汛工作", Utils.replaceBlank(" 今日要闻：\t防汛\u3000工作\r\n"));
        assertEquals("", Utils.replaceBlank(null));
    }

    @Test
    public void fileSizesAreShownInTheLargestFittingUnit() {
        assertEquals("512B", Utils.formattFileSize(512));
        // Sizes below 1024 stay in bytes; 1536 / 1024 = 1.5 gives "1.50KB", always with two
        // decimals.
        assertEquals("1.50KB", Utils.formattFileSize(1536));
        assertEquals("5.00MB", Utils.formattFileSize(5L * 1024 * 1024));
        assertEquals("2.00GB", Utils.formattFileSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void folderSizeCountsNestedFiles() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        File sub = new File(dir, "sub");
        sub.mkdir();
        Files.write(new File(dir, "a").toPath(), new byte[100]);
        Files.write(new File(sub, "b").toPath(), new byte[24]);
        // The file in the subfolder counts too: 100 + 24 = 124 bytes, while a folder that does not
        // exist gives 0.
        assertEquals(124, Utils.getFolderSize(dir));
        assertEquals(0, Utils.getFolderSize(new File(dir, "missing")));
    }
}
