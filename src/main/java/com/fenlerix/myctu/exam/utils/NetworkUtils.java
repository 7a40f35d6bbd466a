/*
 * Runs HTTP GETs on a new thread per call and reports to one Callback on the main thread. request
 * reads a whole response into memory and returns the bytes, or null on a non-200 status or any
 * error. downloadAndRefreshUI streams a paper's zip into the user's cache directory, unpacks it
 * into a folder named after paperId and deletes the zip, reporting each stage through sendState,
 * which both sends a local broadcast and calls responseUpdateUI. The what codes name the stage,
 * and arg1 carries a length, a byte count, an HTTP status or one of the negative ERROR codes.
 */
package com.fenlerix.myctu.exam.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenlerix.myctu.exam.TcaApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 网络请求与试卷下载。Work runs on a background thread; callbacks come back on the main thread.
 */
public class NetworkUtils {

    /** 下载准备就绪，arg1 为文件长度 */
    public static final int WHAT_START = 0;
    /** 下载中，arg1 为已下载长度 */
    public static final int WHAT_PROGRESS = 1;
    /** 下载并解压完成 */
    public static final int WHAT_FINISH = 3;
    /** 存储空间不足 */
    public static final int WHAT_NO_SPACE = 4;
    /** 下载异常，arg1 为错误码 */
    public static final int WHAT_ERROR = 5;

    /** 连接失败 */
    public static final int ERROR_CONNECT = -11;
    /** 读取数据失败 */
    public static final int ERROR_READ = -22;
    /** 保存或解压失败 */
    public static final int ERROR_FILE = -33;

    /**
     * Timeouts in milliseconds, applied by openConnection to every request.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private Callback callback;
    /**
     * Posts every callback to the main looper, whichever thread did the work.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both methods are invoked only through handler.post, so they always run on the main thread.
     */
    public interface Callback {
        /** 下载状态，what 同广播里的 what */
        void responseUpdateUI(int what, long fileLength);

        /** 请求结果，失败时 result 为 null */
        void response(String url, byte[] result);
    }

    /**
     * callback is used without a null check, so it must not be null.
     */
    public NetworkUtils(Callback callback) {
        this.callback = callback;
    }

    /**
     * 获取url的内容，在主线程回调 response
     */
    public void request(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] result = null;
                HttpURLConnection conn = null;
                try {
                    conn = openConnection(url);
                    // Any status other than 200 leaves result null, the same as an exception, so
                    // the callback cannot tell the two apart.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int count;
                        while ((count = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, count);
                        }
                        is.close();
                        result = baos.toByteArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // disconnect in finally releases the connection on success and on failure.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final byte[] bytes = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The url is passed back so one Callback can tell concurrent requests
                        // apart.
                        callback.response(url, bytes);
                    }
                });
            }
        }).start();
    }

    /**
     * 下载试卷压缩包到用户缓存目录，解压到 <paperId>/ 下，进度通过本地广播
     * "com.evlevio.myctu.exam.download" + userId + "_" + paperId 通知（extras: what, arg1）
     */
    public void downloadAndRefreshUI(final Context context, final String url,
            final String userId, final String paperId, final String examId) {
        // The action contains userId and paperId so a receiver hears only its own download: user 7
        // and paper 12 give "com.evlevio.myctu.exam.download7_12".
        final String action = "com.evlevio.myctu.exam.download" + userId + "_" + paperId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File cacheDir = FileOperateUtils.getCacheDir(userId);
                File zipFile = new File(cacheDir, paperId + ".zip");
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                // 出错时上报的错误码，随当前步骤变化
                int error = ERROR_CONNECT;
                // error starts as ERROR_CONNECT, so a failure while connecting or reading the
                // status is reported with that code.
                try {
                    conn = openConnection(url);
                    int code = conn.getResponseCode();
                    // A non-200 status is sent as WHAT_ERROR with the HTTP code itself in arg1,
                    // such as 404, which stays apart from the negative ERROR codes.
                    if (code != HttpURLConnection.HTTP_OK) {
                        // 服务器异常，arg1 为HTTP状态码
                        sendState(action, WHAT_ERROR, code);
                        return;
                    }
                    // getContentLength is -1 when the server sends no length; WHAT_START then
                    // carries -1 and the space check passes.
                    int length = conn.getContentLength();
                    sendState(action, WHAT_START, length);
                    // Stops before the zip file is created when the reported length is larger than
                    // the usable space, such as 50 MB against 20 MB free.
                    if (length > cacheDir.getUsableSpace()) {
                        sendState(action, WHAT_NO_SPACE, length);
                        return;
                    }
                    // error is set before each step so the catch reports which stage failed:
                    // ERROR_FILE while opening or writing the zip, ERROR_READ while reading the
                    // stream.
                    error = ERROR_FILE;
                    os = new FileOutputStream(zipFile);
                    error = ERROR_READ;
                    is = conn.getInputStream();
                    int downed = 0;
                    byte[] buffer = new byte[8192];
                    while (true) {
                        // Reset on every pass because the write below switches it to ERROR_FILE.
                        error = ERROR_READ;
                        int count = is.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        error = ERROR_FILE;
                        os.write(buffer, 0, count);
                        downed += count;
                        // A broadcast and a posted callback go out for each buffer read, up to
                        // 8192 bytes at a time, with the running total.
                        sendState(action, WHAT_PROGRESS, downed);
                    }
                    // Closing and unpacking failures count as file errors.
                    error = ERROR_FILE;
                    // os is closed first so every byte is on disk before unZip reads the file.
                    os.close();
                    unZip(zipFile, new File(cacheDir, paperId));
                    sendState(action, WHAT_FINISH, downed);
                } catch (Exception e) {
                    ExceptionUtil.print(context, e);
                    // arg1 is the code of the stage that was running when the exception was
                    // thrown.
                    sendState(action, WHAT_ERROR, error);
                } finally {
                    close(is);
                    close(os);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Runs on the early returns too; deleting a zip that was never created only
                    // returns false.
                    zipFile.delete();
                }
            }
        }).start();
    }

    /**
     * Only prepares a GET; the request is sent when the caller asks for the response code.
     */
    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("GET");
        return conn;
    }

    /**
     * 发送本地广播，并在主线程回调 responseUpdateUI
     */
    private void sendState(String action, final int what, final int arg1) {
        // Each state goes out twice: as a local broadcast with extras what and arg1, and as a
        // responseUpdateUI call posted to the main thread, where arg1 widens to long.
        Intent intent = new Intent(action);
        intent.putExtra("what", what);
        intent.putExtra("arg1", arg1);
        TcaApplication.getLocalBroadcastManager().sendBroadcast(intent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.responseUpdateUI(what, arg1);
            }
        });
    }

    /**
     * 解压到目标目录，保留压缩包内的相对路径
     */
    private static void unZip(File zipFile, File targetDir) throws IOException {
        // targetDir is created first so an archive with no directory entries still unpacks.
        targetDir.mkdirs();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are read as relative paths under targetDir: "img/a.png" becomes
                // targetDir/img/a.png.
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made because a file entry can come before its directory
                    // entry or without one.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    int count;
                    while ((count = zis.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                }
                // closeEntry finishes the current entry before getNextEntry moves on.
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Closes quietly: null is skipped and a close failure is only printed, so cleanup in finally
     * does not throw.
     */
    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
