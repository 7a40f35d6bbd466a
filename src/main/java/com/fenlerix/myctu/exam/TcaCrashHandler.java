/*
 * Records uncaught exceptions for the whole process: each stack trace is written to a timestamped
 * log file under FilePathUtils.ROOT_CRASH, then handed to the default handler that was set before.
 * Building the singleton is what installs it, so nothing is recorded until getInstance has been
 * called once.
 */
package com.fenlerix.myctu.exam;

import com.fenlerix.myctu.exam.utils.FilePathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 异常拦截：未捕获的异常先写入 FilePathUtils.ROOT_CRASH 下的文件，再交给原来的处理器。
 */
public class TcaCrashHandler implements Thread.UncaughtExceptionHandler {

    private static TcaCrashHandler instance;
    /** 系统默认的异常处理器 */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private TcaCrashHandler() {
        // The previous default is kept before replacing it so uncaughtException can still pass the
        // crash on after writing the file.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The first call installs the handler; later calls return the same instance.
     */
    public static synchronized TcaCrashHandler getInstance() {
        if (instance == null) {
            instance = new TcaCrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo2File(ex);
        // With no earlier handler the crash is only written to file.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 保存异常堆栈到文件
     *
     * @return 文件名，写入失败时为 null
     */
    public String saveCrashInfo2File(Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // Closing the PrintWriter flushes the trace into the StringWriter before it is read.
            ex.printStackTrace(printWriter);
            printWriter.close();

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            // The millisecond suffix keeps names distinct when two crashes fall in the same
            // second.
            String fileName = "crash-" + format.format(new Date()) + "-"
                    + System.currentTimeMillis() + ".log";
            File dir = new File(FilePathUtils.ROOT_CRASH);
            // The crash folder is created on first use; if that fails, opening the stream throws
            // and the method returns null.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
            fos.write(writer.toString().getBytes("utf-8"));
            fos.close();
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
