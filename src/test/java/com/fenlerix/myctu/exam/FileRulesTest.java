/*
 * Checks two FileOperateUtils rules on a user's cache directory: when an unpacked paper counts as
 * complete, and what cleanCache keeps. Both tests build the files by hand under
 * getCacheDir("10001") and call the utility directly, with no server involved.
 */
package com.fenlerix.myctu.exam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlevio.myctu.mobilebase.account.MBSharedPrefrenceWithAccount;
import com.fenlerix.myctu.exam.entity.ExamList;
import com.fenlerix.myctu.exam.utils.FileOperateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The cache rules the paper download, the exam list and "clear cache" rest on. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    /** An unpacked paper is its folder with one page per question plus the paper's json and exam.js. */
    @Test
    public void unzippedPaperHasEveryQuestionAndTwoMore() throws Exception {
        ExamList exam = new ExamList();
        exam.setPaperid("p7");
        // With 2 questions the folder needs 2 pages plus the json and exam.js, four files in all.
        exam.setTotal(2);
        File paper = new File(FileOperateUtils.getCacheDir("10001"), "p7");
        // Starts with no paper folder, so the first check finds nothing.
        FileOperateUtils.deleteFile(paper);
        assertFalse(FileOperateUtils.isUnZipSuccess("10001", exam));
        // A plain file named after the paper does not count; only a directory does.
        paper.createNewFile();
        assertFalse(FileOperateUtils.isUnZipSuccess("10001", exam));
        paper.delete();
        paper.mkdirs();
        for (String name : new String[] {"p7.json", "exam.js", "1.html"}) {
            new File(paper, name).createNewFile();
        }
        // Three files for a two-question paper is one short, so the paper is not yet complete.
        assertFalse(FileOperateUtils.isUnZipSuccess("10001", exam));
        new File(paper, "2.html").createNewFile();
        // With 2.html the count reaches 2 + 2 = 4 and the paper counts as unpacked.
        assertTrue(FileOperateUtils.isUnZipSuccess("10001", exam));
    }

    /** Clearing the current user's cache keeps the listed papers and the images, nothing else. */
    @Test
    public void cleanCacheKeepsListedPapersAndImages() throws Exception {
        // cleanCache takes no user id, so the current user is saved first as 10001.
        MBSharedPrefrenceWithAccount.saveUserId(RuntimeEnvironment.getApplication(), "10001", "zhangsan");
        File cache = FileOperateUtils.getCacheDir("10001");
        new File(cache, "p1001").mkdirs();
        new File(cache, "p1002/img").mkdirs();
        new File(cache, "p1002/img/1.html").createNewFile();
        for (String name : new String[] {"01.jpg", "p1002.zip"}) {
            new File(cache, name).createNewFile();
        }
        // Only p1001 is listed. Its folder must stay, and so must the jpg file, though it is not
        // listed. p1002's folder, with its nested img/1.html, and p1002.zip must go.
        FileOperateUtils.cleanCache(new ArrayList<>(List.of("p1001")));
        for (String kept : new String[] {"p1001", "01.jpg"}) {
            assertTrue(kept, new File(cache, kept).exists());
        }
        assertFalse(new File(cache, "p1002").exists() || new File(cache, "p1002.zip").exists());
    }
}
