package com.dorridex.lib.resource;

/**
 * 资源路径: the resource, temporary download and download directories, set at init.
 */
public final class ResourcePaths {

    /**
     * 资源目录
     */
    public String resDir;

    /**
     * 更新时下载文件的临时目录
     */
    public String tmpDir;

    /**
     * 下载文件的目录
     */
    public String downloadDir;

    private static ResourcePaths instance;

    private ResourcePaths() {
    }

    public static ResourcePaths getInstance() {
        if (instance == null) {
            instance = new ResourcePaths();
        }
        return instance;
    }
}
