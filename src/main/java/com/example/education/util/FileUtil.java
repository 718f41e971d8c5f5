/*
 * Provides static helpers for external storage. It builds fixed folder paths under the storage
 * root, checks whether the card is mounted, reports its total and free space in KB, creates
 * directories, and writes a stream or string to a file. The write methods first create the target
 * directory with createFile, which resolves its argument relative to the storage root, and they
 * return null on failure. It also names captured pictures by timestamp and takes the last segment
 * of a URL.
 */
package com.example.education.util;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    private FileUtil() {
    }

    private static final String TAG = ">>>>>FileUtil<<<<<";
    public static final String DIRECTORY_NAME = "SHUIPINGFANG";
    public static final String DIRECTORY_NAME_TAKE_PICS = "TAKE";
    public static final String DIRECTORY_NAME_DIY_PICS = "DIY";
    /**
     * Buffer size in bytes for each read/write step in writeToSDCardFromInput.
     */
    private static int bufferd = 1024;
    /**
     * Gives names of 8 date digits, an underscore and 6 time digits before ".jpg"; two calls
     * within the same second produce the same name.
     */
    public final static String MODEL = "yyyyMMdd_HHmmss";
    
//    3.通过照相拍摄的图片存放路径：/SHUIPINGFANG/TAKE/
    public static final String SD_SAVE_PATH_TAKE = Environment.getExternalStorageDirectory() + File.separator
            + DIRECTORY_NAME + File.separator + DIRECTORY_NAME_TAKE_PICS;
    
//    4.通过DIY生成的拼图图片存放路径：/SHUIPINGFANG/DIY/
    public static final String SD_SAVE_PATH_DIY = Environment.getExternalStorageDirectory() + File.separator
            + DIRECTORY_NAME + File.separator + DIRECTORY_NAME_DIY_PICS;
    
//    1.存放目录：SD卡根目录/SHUIPINGFANG/
    public static final String SD_SAVE_PATH_ROOT = Environment.getExternalStorageDirectory() + File.separator
            + DIRECTORY_NAME;
    /**
     * 创建图片名称
     */
    public static String creatPicName() {
        String s = null;
        s = new SimpleDateFormat(MODEL, Locale.CHINA).format(new Date()) + ".jpg";
        return s;
    }

    /**
     * SD卡是否可用
     * 
     * @return <br/>
     *         true--->可用 <br/>
     *         false--->不可用 <br/>
     */
    public static boolean isSdcardAvailable() {
        // Only MEDIA_MOUNTED counts as available, so storage mounted read-only returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获得SD卡的总的大小 单位KB
     * 
     * @return
     */
    public static long getSDAllSizeKB() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long allBlocks = sf.getBlockCount();// 获取总的block数量
        // The multiplication happens in long before dividing, e.g. 4096-byte blocks × 1,000,000
        // blocks = 4,096,000,000 bytes, which gives 4,000,000 KB.
        return (allBlocks * blockSize) / 1024; // 单位KB
    }

    /**
     * 获得SD卡可用的大小 单位KB
     * 
     * @return
     */
    public static long getSDAvalibleSizeKB() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long avaliableSize = sf.getAvailableBlocks();// 获取可用的block数量
        // Counts only the blocks available to applications, which can be fewer than the free
        // blocks.
        return (avaliableSize * blockSize) / 1024; // 单位KB
    }

    /**
     * SD卡上的目录是否存在
     * 
     * @param director
     * @return
     */
    public static boolean isFileExist(String director) {
        // director is resolved relative to the external storage root, not to the current
        // directory.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + director);
        return file.exists();
    }

    /**
     * 在SD卡上创建目录
     * 
     * @param director
     * @return
     */
    public static boolean createFile(String director) {
        if (!isFileExist(director)) {
            // mkdirs also creates missing parent folders and returns false if any of them cannot
            // be created.
            return new File(Environment.getExternalStorageDirectory() + File.separator + director)
                    .mkdirs();
        }
        // Also returns true when the path exists as a plain file, so the later file open then
        // fails.
        return true;
    }

    /**
     * 创建目录
     * 
     * @param dirPath
     * @return
     */
    public static boolean createDirs(String dirPath) {
        File file = new File(dirPath);
        // An existing path counts as success whether it is a directory or a file.
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

    /**
     * 将一个InoutStream里面的数据写入到SD卡中
     */
    public File writeToSDCardFromInput(String directory, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            // If the directory cannot be created, nothing is written and null is returned.
            if (createFile(directory)) {// 如果创建文件夹成功
                file = new File(Environment.getExternalStorageDirectory() + File.separator
                        + directory + File.separator + fileName);
                output = new FileOutputStream(file);
                byte buffer[] = new byte[bufferd];
                int position = -1;
                // read returns the number of bytes filled, and only that many are written; -1
                // marks the end of the stream.
                while ((position = input.read(buffer)) != -1) {
                    output.write(buffer, 0, position);
                }
                output.flush();
            }
        }
        catch (Exception e) {
            Log.e("FileUtil", "" + e.getMessage());
            e.printStackTrace();
            // Any failure yields null even if a partial file was already written; the input stream
            // is never closed here and stays the caller's responsibility.
            file = null;
        }
        finally {
            try {
                if (output != null) {
                    output.close();
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 在SD卡上创建文件
     * 
     * @param directory
     * @param fileName
     * @param string
     * @return
     */
    public static File writeToSDCardFile(String directory, String fileName, String string,
            boolean isAppend) {
        // An empty encoding makes the five-argument overload use the platform default charset.
        return writeToSDCardFile(directory, fileName, string, "", isAppend);
    }

    /**
     * @param directory SD卡上的路径
     * @param fileName 文件名称
     * @param string 要写入的内容
     * @param encodeType 文件编码方式
     * @return
     */
    public static File writeToSDCardFile(String directory, String fileName, String string,
            String encodeType, boolean isAppend) {
        File file = null;
        OutputStream output = null;
        try {
            if (createFile(directory)) {// 如果创建文件夹成功
                file = new File(Environment.getExternalStorageDirectory() + File.separator
                        + directory + File.separator + fileName);
                output = new FileOutputStream(file, isAppend);
                // isAppend 为 true 时追加写入，否则覆盖
                if (encodeType.equals("")) {
                    output.write(string.getBytes());
                }
                else {
                    // An unknown encoding name throws UnsupportedEncodingException, an
                    // IOException, so the method returns null.
                    output.write(string.getBytes(encodeType));
                }
                output.flush();
            }
        }
        catch (IOException e) {
            Log.e("FileUtil", "writeToSDCardFile:" + e.getMessage());
            file = null;
        }
        finally {
            try {
                if (output != null) {
                    output.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;

    }

    public static String getUrlLastString(String url) {
        String[] str = url.split("/");
        int size = str.length;
        // "a/b/c.jpg" gives "c.jpg"; split drops trailing empty strings, so "a/b/" gives "b", and
        // "/" gives an empty array, so index -1 throws.
        return str[size - 1];
    }
    
    
}
