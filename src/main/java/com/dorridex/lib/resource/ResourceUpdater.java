/*
 * Brings local resources up to the server's version on a background UpdateThread and reports the
 * outcome through a Handler. The thread sends the locally stored version, serialized by
 * ProtocolCodec, to an endpoint chosen by debugMode and decodes the reply. When the server version
 * is newer, it walks the file list. Files already in targetDir with a matching MD5 are skipped;
 * others are downloaded into tempDir, checked against their MD5 and moved into targetDir. After
 * every file succeeds, the server version is saved as the temporary resource version, which
 * ResourceCopier reads back when it resolves the stored version.
 */
package com.dorridex.lib.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorridex.lib.config.AppConfig;
import com.dorridex.lib.device.DeviceInfo;
import com.dorridex.lib.interfaces.HQIUpdateResListener;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.net.Downloader;
import com.dorridex.lib.net.RequestClient;
import com.dorridex.lib.protocol.ProtocolCodec;
import com.dorridex.lib.protocol.ResourceFile;
import com.dorridex.lib.protocol.ResourceVersionRequest;
import com.dorridex.lib.protocol.ResourceVersionResponse;
import com.dorridex.lib.recorder.Reporter;

import java.io.File;
import java.io.IOException;

/**
 * 资源更新器
 */
public final class ResourceUpdater {

    /**
     * 上下文
     */
    public Context context;

    /**
     * 下载中的临时文件目录
     */
    public String tempDir;

    /**
     * 下载完成、校验通过的文件存放目录
     */
    public String targetDir;

    /**
     * 更新监听器
     */
    public HQIUpdateResListener updateListener;
    /**
     * 更新结果与进度的消息处理：256 失败，257 成功，258 进度
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Bound to the looper of the thread that constructed this ResourceUpdater, so listener
            // calls do not run on UpdateThread.
            switch (message.what) {
                case 257:
                    Logger.debug("res", "update success");
                    if (ResourceUpdater.this.updateListener != null) {
                        ResourceUpdater.this.updateListener.onUpdateSuccess();
                    }
                    break;
                case 256:
                    ResourceUpdater.this.handleFailure();
                    break;
                case 258:
                    // arg1 holds a whole percentage computed by UpdateThread from bytes processed
                    // so far.
                    int i = message.arg1;
                    Logger.debug("res", "update progress " + i);
                    if (ResourceUpdater.this.updateListener != null) {
                        ResourceUpdater.this.updateListener.onUpdateProgress(i);
                    }
                    break;
            }
        }
    };

    /**
     * 处理失败
     */
    public final void handleFailure() {
        // Public, so it can also be called outside the handler; it logs and notifies the listener
        // only if one is set.
        Logger.debug("res", "update fail");
        if (this.updateListener != null) {
            this.updateListener.onUpdateFail();
        }
    }

    /**
     * 判断路径是否位于指定目录之内
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        // Both paths are canonicalized first, which resolves ".." segments and symbolic links
        // before the prefix test. An IOException from canonicalizing propagates to the caller.
        String base = new File(baseDir + File.separator).getCanonicalPath();
        // Forcing a trailing separator onto the base stops a sibling such as /data/res2 from
        // counting as inside /data/res. For example, /data/res/../x resolves to /data/x, which
        // fails the check.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /**
     * 更新线程
     */
    public final class UpdateThread extends Thread {
        @Override
        public final void run() {
            try {
                //app本地版本
                int resVersion = Reporter.getResVersion(context);
                Logger.debug("res", "local res ver=" + resVersion + ", query update");
                //向服务器发送请求，查询更新
                ResourceVersionRequest request = new ResourceVersionRequest();
                request.terminalInfo = DeviceInfo.getInstance().terminalInfo;
                request.localResVer = resVersion;
                byte[] requestData = ProtocolCodec.getInstance().serialize(request, AppConfig.getInstance().debugMode);
                //根据是否debug模式,初始化url地址：debug模式的话是测试的地址；不是debug模式就是正式的地址
                String updateUrl = AppConfig.getInstance().debugMode ? "http://192.168.1.33:9999/HQRecorder/resupdate" : "http://resource-server.example:9999/HQRecorder/resupdate";
                //请求
                byte[] responseData = new RequestClient(context).request(updateUrl, requestData);
                // A null or empty reply is treated as failure before any decoding is attempted.
                if (responseData == null || responseData.length == 0) {
                    throw new Exception("query update fail");
                }
                //解析返回的结果
                ResourceVersionResponse resourceVersionResponse = (ResourceVersionResponse) ProtocolCodec.getInstance().deserialize(responseData, responseData.length, AppConfig.getInstance().debugMode);
                //查询结果失败
                if (resourceVersionResponse.errorCode != 0) {
                    throw new Exception("query update response fail");
                }

                Logger.debug("res", "server res ver=" + resourceVersionResponse.resVer);
                // When the server version is equal or lower, nothing is downloaded and the
                // temporary version is left alone, but success is still posted.
                if (resourceVersionResponse.resVer > resVersion) {
                    int i;
                    //计算出下载的文件大小
                    long totalSize = 0;
                    // The total uses the sizes declared by the server and is fixed before any
                    // download starts.
                    for (i = 0; i < resourceVersionResponse.resList.size(); i++) {
                        totalSize += resourceVersionResponse.resList.get(i).size;
                    }
                    Logger.debug("res", resourceVersionResponse.resList.size() + " files need download, total size " + totalSize);
                    //已经下载的数据
                    long progress = 0;
                    i = 0;
                    while (i < resourceVersionResponse.resList.size()) {
                        //下载每一个文件
                        ResourceFile resourceFile = resourceVersionResponse.resList.get(i);
                        Logger.debug("res", "download " + resourceFile.localPath);
                        String targetPath = targetDir + File.separator + resourceFile.localPath;
                        // localPath comes from the server, so the joined path must stay inside
                        // targetDir. For example, "../x" fails and aborts the whole update.
                        if (!isInsideDir(targetDir, targetPath)) {
                            throw new Exception("invalid local path");
                        }
                        // A download happens unless the target exists and its MD5 matches the
                        // server value, compared case-insensitively.
                        if (!Reporter.fileExists(targetPath) || !resourceFile.md5.equalsIgnoreCase(Reporter.fileMd5(targetPath))) {
                            Logger.debug("res", "start download");
                            //下载的路径地址
                            String url = resourceVersionResponse.resUrl + File.separator + resourceFile.serverPath;
                            //下载完存放的临时目录
                            String tempPath = tempDir + File.separator + resourceFile.localPath;
                            // The same containment rule applies to the download location under
                            // tempDir.
                            if (!isInsideDir(tempDir, tempPath)) {
                                throw new Exception("invalid local path");
                            }
                            //初始化
                            Downloader downloader = new Downloader(context);
                            //下载文件
                            long downloadedSize;
                            // An empty url or temp path is handled like a failed download, leaving
                            // the size at 0, which the check below turns into an exception.
                            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(tempPath)) {
                                Logger.error("base", "download args error");
                                downloadedSize = 0;
                            } else {
                                downloadedSize = downloader.downloadFile(url, tempPath);
                            }
                            if (downloadedSize == 0) {
                                throw new Exception("download fail");
                            }
                            // Downloaded files add the byte count the downloader returned, while
                            // skipped files add the size the server declared.
                            progress += downloadedSize;
                            Logger.debug("res", "download success, check file");
                            String fileMd5 = Reporter.fileMd5(tempPath);
                            // The temp file must match the server MD5 before it replaces the
                            // target. On a mismatch the update stops, and the temp file is left
                            // where it is.
                            if (TextUtils.isEmpty(fileMd5) || !fileMd5.equalsIgnoreCase(resourceFile.md5)) {
                                throw new Exception("download file md5 check fail");
                            } else if (!Reporter.moveFile(tempPath, targetPath)) {
                                throw new Exception("replace file fail");
                            }
                        } else {
                            Logger.debug("res", "local file md5 check pass ,skip it");
                            progress += resourceFile.size;
                        }
                        // Progress is posted after every file, with 100 * progress computed as a
                        // long before narrowing to int. For example, 299 of 1200 bytes gives 29900
                        // / 1200 = 24.
                        if (handler != null) {
                            Message message = Message.obtain();
                            message.what = 258;
                            message.arg1 = (int) ((100 * progress) / totalSize);
                            handler.sendMessage(message);
                        }
                        Logger.debug("res", "update " + resourceFile.localPath + " success");
                        i++;
                    }
                    // Reached only after every listed file is in place, so any earlier exception
                    // leaves the temporary version unchanged.
                    Reporter.setTempResVersion(context, resourceVersionResponse.resVer);
                }
                Logger.debug("res", "all update success");
                if (handler != null) {
                    handler.sendEmptyMessage(257);
                }
            } catch (Exception e) {
                // Every exception, including IOException from the path checks, ends the update
                // with a logged error and a 256 message.
                Logger.errorException("res", e);
                if (handler != null) {
                    handler.sendEmptyMessage(256);
                }
            }
        }
    }
}
