/*
 * Keeps each user's exam files in a per-user folder under FilePathUtils.ROOT_CACHE. Papers sit
 * there as folders named by paper id, holding a paperId.json that getJSONString reads. Images
 * fetched by URL are saved as files named by getFileName. Every lookup and delete first resolves
 * the folder through getCacheDir, which creates it when absent. cleanCache prunes the folder for
 * the user that TcaApplication reports as current.
 */
package com.fenlerix.myctu.exam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.fenlerix.myctu.exam.TcaApplication;
import com.fenlerix.myctu.exam.entity.ExamList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FileOperateUtils
{
    private static String TAG = FileOperateUtils.class.getSimpleName();

    // 判断SD是否挂载
    public static boolean isMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取用户缓存目录,不存在时创建
     */
    public static File getCacheDir(String userId)
    {
        File file = null;
        // The folder is ROOT_CACHE plus userId whether or not storage is mounted, so ROOT_CACHE
        // must end with a separator. mkdirs runs only when the folder is missing.
        if (!isMounted())
        {
            file = getInsideCacheDir(userId);
        }
        else
        {
            file = new File(FilePathUtils.ROOT_CACHE + userId);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * 获取用户缓存目录,不存在时创建
     */
    public static File getInsideCacheDir(String userId)
    {
        // Builds the same ROOT_CACHE plus userId path as getCacheDir and creates it if absent.
        File file = new File(FilePathUtils.ROOT_CACHE + userId);
        if (!file.exists())
        {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(Context mContext, String userId, String paperId)
    {
        // Any exception is printed and shown to the user as a toast, so callers get no error back.
        try
        {
            File path = FileOperateUtils.getCacheDir(userId);
            File file = new File(path, paperId);
            deleteFile(file);
        }
        catch (Exception e)
        {
            ExceptionUtil.print(mContext, e);
            MyToast.getMyToast().show(mContext, "文件操作异常：" + e.getMessage());
        }
    }

    /**
     * A missing file is ignored. Directories are emptied depth-first before their own delete,
     * because File.delete fails on a non-empty directory. The boolean results of delete are not
     * checked.
     */
    public static void deleteFile(File file)
    {
        if (file.exists())
        {
            if (file.isFile())
            {
                file.delete();
            }
            else if (file.isDirectory())
            {
                File childFile[] = file.listFiles();
                if (childFile == null || childFile.length == 0)
                {
                    file.delete();
                    return;
                }
                for (File f : childFile)
                {
                    deleteFile(f);
                }
                file.delete();
            }
        }
    }

    /**
     * Returns the absolute path of the cached file for this URL, named by getFileName, or null
     * when it has not been saved.
     */
    public static String getFilePath(String userid, String url)
    {
        File file = new File(getCacheDir(userid), getFileName(url));
        if (file.exists())
        {
            return file.getAbsolutePath();
        }
        else
        {
            return null;
        }
    }

    public static String getFileName(String url)
    {
        // The last six characters, or the whole URL when it is shorter.
        return url.substring(Math.max(url.length() - 6, 0), url.length());

    }

    public static boolean isExistFileByURL(String userid, String url)
    {
        boolean flag = false;
        // Scans the cache folder and compares each name with the name from
        // getFileName.
        File[] files = FileOperateUtils.getCacheDir(userid).listFiles();
        for (File file : files)
        {
            if (file.getName().equals(FileOperateUtils.getFileName(url)))
            {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Only a directory named paperid counts; a plain file with that name gives false.
     */
    public static boolean isExistFileByFileName(String userid, String paperid)
    {
        boolean flag = false;
        File[] files = FileOperateUtils.getCacheDir(userid).listFiles();
        for (File file : files)
        {
            if (file.getName().equals(paperid) && file.isDirectory())
            {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 判断试卷是否解压成功
     */
    public static boolean isUnZipSuccess(String userid, ExamList entity)
    {
        try
        {
            File file = new File(FileOperateUtils.getCacheDir(userid), entity.getPaperid());
            if (file.exists() && file.isDirectory())
            {
                // Counts as unzipped only when the paper folder holds exactly two entries more
                // than entity.total. For example, a total of 10 needs 12 entries. Any exception,
                // such as listFiles returning null, yields false.
                if (file.listFiles().length - 2 == entity.total)
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 删除试卷
     */
    public static boolean deletePaper(String userid, String paperid)
    {
        // Returns true even when nothing existed, since deleteFile ignores missing files. It
        // returns false only when an exception is thrown.
        boolean flag;
        try
        {
            File file = new File(FileOperateUtils.getCacheDir(userid), paperid);
            deleteFile(file);
            flag = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Reads cache/userid/paperId/paperId.json as UTF-8. It returns null when the file is absent or
     * reading fails.
     */
    public static String getJSONString(String userid, String paperId)
    {
        String result = null;
        File father = new File(FilePathUtils.ROOT_CACHE + userid);
        if (!father.exists())
        {
            father.mkdirs();
        }
        File examfolder = new File(father, paperId);
        if (!father.exists())
        {
            examfolder.mkdirs();
        }
        File json = new File(examfolder, paperId + ".json");

        if (json.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(json);
                // 缓冲区至少1024字节,避免空文件时读取长度为0导致死循环
                byte[] buffer = new byte[Math.max(fis.available(), 1024)];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int count;
                // available() is only an estimate, so the loop reads until end of stream rather
                // than trusting one read.
                while ((count = fis.read(buffer)) != -1)
                {
                    baos.write(buffer, 0, count);
                }
                baos.flush();
                baos.close();
                fis.close();
                result = baos.toString("utf-8");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void saveImage(String url, Bitmap bitmap, String userid)
    {
        if (isMounted())
        {
            try
            {
                // Stored as PNG under the name from getFileName, whatever the URL's
                // extension; PNG is lossless, so the quality value is ignored. Nothing is saved
                // when storage is not mounted.
                FileOutputStream out = new FileOutputStream(new File(getCacheDir(userid), getFileName(url)));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap readImage(String url, String userid)
    {
        Bitmap bitmap = null;
        // Returns null when storage is not mounted or no file was saved for this URL.
        if (isMounted())
        {
            File file = new File(getCacheDir(userid), getFileName(url));
            if (file.exists())
            {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return bitmap;
    }

    /**
     * Returns the result of File.delete on the database file path.
     */
    public static boolean deleteDatabase(Context mContext, String name)
    {
        return mContext.getDatabasePath(name).delete();
    }

    /**
     * 清理缓存数据，保留图片及列表中的文件
     */
    public static void cleanCache(ArrayList<String> uCids)
    {
        // Works on the cache of the current user from TcaApplication, not on one passed in.
        String userid = TcaApplication.getApplication().getCurrentId();
        File cachePath = getCacheDir(userid);
        File[] files = cachePath.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            // Keeps any entry whose name contains "jpg" anywhere, and any entry whose exact name
            // is in uCids. Everything else, folders included, is deleted recursively.
            if (!files[i].getName().contains("jpg"))
            {
                if (!uCids.contains(files[i].getName()))
                {
                    deleteFile(files[i]);
                }
            }
        }
    }

}
