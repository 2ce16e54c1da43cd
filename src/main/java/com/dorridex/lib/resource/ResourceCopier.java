/*
 * Copies game resources into resDir on a background CopyThread and reports the result and progress
 * through a Handler. The thread reads the asset list "res/reslist" into CopyTask entries and keeps
 * those that need copying. It also lists every file in downloadDir and sums all sizes. It then
 * copies the asset files and moves the downloaded ones, posting a percentage after each file. On
 * success it stores the resolved resource version and channel id in shared preferences and posts
 * 257; any exception posts 256. context, resDir, downloadDir, skipExisting and copyListener are
 * plain fields that must be set before the thread starts.
 */
package com.dorridex.lib.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.dorridex.lib.config.AppConfig;
import com.dorridex.lib.interfaces.HQICopyResListener;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.recorder.Reporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 资源复制器
 */
public final class ResourceCopier {
    /**
     * 复制完成的监听器
     */
    public HQICopyResListener copyListener;
    /**
     * Used by CopyThread to open assets, read resource versions and write shared preferences, and
     * by the handler for its success log; must be set before CopyThread starts.
     */
    public Context context;
    /**
     * 跳过已经存在的文件
     */
    public boolean skipExisting;
    /**
     * 复制结果与进度的消息处理：256 失败，257 成功，258 进度
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // The no-argument Handler binds to the looper of the thread that constructed this
            // ResourceCopier, so listener callbacks run there and not on CopyThread. Unknown codes
            // are ignored, and a null listener simply drops the event.
            switch (message.what) {
                case 256:
                    Logger.debug("game", "copy assets fail");
                    if (ResourceCopier.this.copyListener != null) {
                        ResourceCopier.this.copyListener.onCopyFail();
                    }
                    break;
                case 257:
                    Logger.debug("res", "all files copy success, res version " + Reporter.getResVersion(ResourceCopier.this.context));
                    if (ResourceCopier.this.copyListener != null) {
                        ResourceCopier.this.copyListener.onCopySuccess();
                    }
                    break;
                case 258:
                    if (ResourceCopier.this.copyListener != null) {
                        // obj is the Float from sendProgress, a percentage between 0 and 100
                        // because copied bytes only grow toward the precomputed total.
                        ResourceCopier.this.copyListener.onCopyStep((Float) message.obj);
                    }
                    break;
            }
        }
    };
    /**
     * 下载文件的目录
     */
    public String downloadDir;
    /**
     * 资源目录
     */
    public String resDir;

    /**
     * 从asset中读取资源列表
     *
     * @param fileName  资源列表文件
     * @param targetDir 目标目录
     * @return 复制任务列表
     * @throws Exception 资源列表无法读取或某一项无效时抛出，复制失败
     */
    final ArrayList<CopyTask> readAssetList(String fileName, String targetDir) throws Exception {
        // Each list line has the form "source,target,flag". Source resolves under the "res" asset
        // folder, target under targetDir, and a flag starting with "1" marks the file as required.
        // For example, "a.png,img/a.png,1" gives source res/a.png, target targetDir/img/a.png and
        // required true. A line with fewer than three fields throws and fails the whole list.
        InputStream inputStream = null;
        AssetFileDescriptor fileDescriptor = null;
        ArrayList<CopyTask> tasks = new ArrayList<CopyTask>();
        try {
            AssetManager assetMgr = this.context.getAssets();

            //打开文件,得到资源列表
            inputStream = assetMgr.open(fileName);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            // Nulled right after closing so the finally block does not close it a second time;
            // fileDescriptor gets the same treatment below.
            inputStream.close();
            inputStream = null;

            //解析每一项文件信息
            for (String line : new String(bytes, "UTF-8").split("\n")) {
                // Lines are split on "\n" only, so a list with CRLF endings keeps "\r" on the
                // third field; startsWith("1") still reads such a flag correctly.
                String[] fields = line.split(",");
                CopyTask copyTask = new CopyTask();
                copyTask.sourcePath = "res" + File.separator + fields[0];
                copyTask.targetPath = targetDir + File.separator + fields[1];
                //是否必须拷贝该文件
                copyTask.required = fields[2].startsWith("1");

                //文件大小
                fileDescriptor = assetMgr.openFd(copyTask.sourcePath);
                // openFd works only for assets stored uncompressed in the package; for others it
                // throws, which aborts the whole list.
                copyTask.size = fileDescriptor.getLength();
                fileDescriptor.close();
                fileDescriptor = null;
                tasks.add(copyTask);
            }
        } catch (Exception e) {
            // Any unreadable asset or malformed line is logged and rethrown, so CopyThread ends up
            // posting failure instead of copying a partial list.
            Logger.errorException("res", e);
            throw e;
        } finally {
            // These closes matter only when an exception left a stream or descriptor open partway
            // through the loop.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return tasks;
    }

    /**
     * 从下载目录读取文件
     *
     * @param sourceDir 下载目录
     * @param targetDir 目标目录
     * @return 复制任务列表
     */
    public static final ArrayList<CopyTask> listFiles(String sourceDir, String targetDir) {
        // Maps each entry directly in sourceDir, without recursion, to the same name under
        // targetDir, with its current length as size. A missing or non-directory sourceDir gives
        // an empty list. The required flag stays false, and CopyThread never consults it for these
        // entries.
        ArrayList<CopyTask> tasks = new ArrayList<CopyTask>();
        File file = new File(sourceDir);
        if (file.exists() && file.isDirectory()) {
            for (String fileName : file.list()) {
                CopyTask task = new CopyTask();
                task.sourcePath = sourceDir + File.separator + fileName;
                task.targetPath = targetDir + File.separator + fileName;
                task.size = new File(task.sourcePath).length();
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * 发送复制进度（已复制字节占总字节的百分比）
     */
    final void sendProgress(long copiedSize, long totalSize) {
        // The percentage is computed in double before narrowing to float, so large byte counts
        // cannot overflow a long multiply. For example, 3 of 4 bytes gives 100.0*3/4 = 75.0.
        this.handler.sendMessage(this.handler.obtainMessage(258, Float.valueOf((float) (100.0 * copiedSize / totalSize))));
    }

    /**
     * 复制线程
     */
    public final class CopyThread extends Thread {
        @Override
        public final void run() {
            try {
                //需要从asset中拷贝的文件
                ArrayList<CopyTask> assetTasks = new ArrayList<CopyTask>();
                //读取资源列表
                ArrayList<CopyTask> assetList = readAssetList("res" + File.separator + "reslist", resDir);
                Logger.debug("res", assetList.size() + " files in resource list");
                Iterator<CopyTask> it = assetList.iterator();
                //遍历所有文件
                while (it.hasNext()) {
                    CopyTask copyTask = it.next();
                    //目标文件
                    File targetFile = new File(copyTask.targetPath);
                    // An asset is kept when existing files are not being skipped, when its target
                    // is missing, or when the list marks it required. With skipExisting true, an
                    // existing optional file is left untouched while a required one is always
                    // recopied.
                    if (!skipExisting || !targetFile.exists() || copyTask.required) {
                        assetTasks.add(copyTask);
                    }
                }
                //获取download文件
                List<CopyTask> downloadTasks = ResourceCopier.listFiles(downloadDir, resDir);
                Logger.debug("res", assetTasks.size() + " assets files, " + downloadTasks.size() + " download files need copy");
                Logger.debug("res", "copying assets files");
                //需要复制的总字节数与已复制的字节数
                long totalSize = 0;
                long copiedSize = 0;
                // Both kinds of copy are summed before anything moves, so one percentage runs
                // across the asset phase and then the download phase.
                for (CopyTask task : assetTasks) {
                    totalSize += task.size;
                }
                for (CopyTask task : downloadTasks) {
                    totalSize += task.size;
                }
                //拷贝assets
                Iterator<CopyTask> assetIterator = assetTasks.iterator();
                while (assetIterator.hasNext()) {
                    CopyTask assetTask = assetIterator.next();
                    //拷贝
                    Logger.debug("game", "copy from assets " + assetTask.sourcePath + " to " + assetTask.targetPath + ",size " + assetTask.size);
                    File file = new File(assetTask.targetPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = context.getAssets().open(assetTask.sourcePath);
                        // FileOutputStream does not create parent directories, so the target's
                        // folders must already exist or this throws and the whole copy fails.
                        fileOutputStream = new FileOutputStream(assetTask.targetPath);
                        // Copies in 32 KiB chunks until read reports end of stream.
                        byte[] bytes = new byte[32768];
                        while (true) {
                            int read = inputStream.read(bytes);
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(bytes, 0, read);
                        }
                        fileOutputStream.flush();
                        Logger.debug("game", "copy success");
                    } finally {
                        // Streams are closed even when the copy throws; an exception from close
                        // itself propagates to the outer catch and fails the copy.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                    // Progress advances by the size recorded in the task, not by the bytes
                    // actually written.
                    copiedSize += assetTask.size;
                    sendProgress(copiedSize, totalSize);
                }
                //拷贝download文件
                Logger.debug("res", "copying download folder files");
                Iterator<CopyTask> downloadIterator = downloadTasks.iterator();
                while (downloadIterator.hasNext()) {
                    CopyTask task = downloadIterator.next();
                    Logger.debug("game", "copy from folder " + task.sourcePath + " to " + task.targetPath + ",size " + task.size);
                    File downloadTarget = new File(task.targetPath);
                    if (downloadTarget.exists()) {
                        downloadTarget.delete();
                    }
                    // A download file that cannot be moved stops the loop with an exception. Files
                    // copied before it stay in place, and success is not posted.
                    if (!Reporter.moveFile(task.sourcePath, task.targetPath)) {
                        throw new Exception("copy file " + task.sourcePath + " to " + task.targetPath + " fail");
                    }
                    copiedSize += task.size;
                    sendProgress(copiedSize, totalSize);
                }
                //更新资源版本
                int resVersion = Reporter.getResVersion(context);
                if (resVersion < AppConfig.getInstance().resVersion) {
                    resVersion = AppConfig.getInstance().resVersion;
                }
                if (resVersion < Reporter.getTempResVersion(context)) {
                    resVersion = Reporter.getTempResVersion(context);
                }
                //写入版本与渠道号
                SharedPreferences.Editor edit = context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).edit();
                edit.putInt("__hq_res_ver_", resVersion);
                edit.putString("__hq_res_channel_", AppConfig.getInstance().channelId);
                edit.commit();
                handler.sendEmptyMessage(257);
            } catch (Exception e) {
                // Any failure, whether from the list, a stream or a move, is logged and posted as
                // 256; files already copied are not rolled back.
                Logger.errorException("game", e);
                handler.sendEmptyMessage(256);
            }
        }
    }

    /**
     * 复制任务
     */
    public static final class CopyTask {

        /**
         * An asset path for list entries, or a filesystem path for entries found in the download
         * folder.
         */
        public String sourcePath;

        public boolean required;

        public String targetPath;

        /**
         * Byte size measured before copying and used only for progress totals.
         */
        public long size;

        /**
         * Package-private, so tasks are created only by code in this package.
         */
        CopyTask() {
        }
    }
}
