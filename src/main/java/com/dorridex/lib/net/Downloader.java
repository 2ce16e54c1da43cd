/*
 * Downloads a URL to a local file with resume support, making up to three attempts. Each attempt
 * takes the existing file length as its offset. It then sends one GET only to learn the content
 * length and stops if the file is already that size. Otherwise a second GET asks for a range
 * starting at the offset and appends the body, or rewrites the file from zero on a full 200
 * response.
 */
package com.dorridex.lib.net;

import android.content.Context;

import com.dorridex.lib.log.Logger;
import com.dorridex.lib.recorder.Reporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;

/**
 * 文件下载器
 */
public final class Downloader {

	/**
	 * Proxy chosen once at construction and used for every client and request this object makes.
	 */
	private String proxy;

	public Downloader(Context context) {

		this.proxy = Reporter.getWapProxy(context);
		Logger.debug("base", "http download use proxy " + this.proxy);
	}

	/**
	 * Returns the local length after a success, for example 4000 bytes already saved plus 6000
	 * received gives 10000. After a failed final attempt it returns 0.
	 */
	public final long downloadFile(String url, String filePath) {

		long totalReadLen = 0;

		// 数据读取缓存
		byte bBuf[] = new byte[32768];

		// 初始化HTTP请求
		HttpUriRequest request = null;

		InputStream inputStream = null;
		RandomAccessFile randomAccessFile = null;

		// The loop ends early through break once a download completes or the file is found to be
		// complete.
		final int TRY_COUNT = 3;

		// 错误重试
		for (int i = 0; i < TRY_COUNT; i++) {

			Logger.debug("base", "download " + url + " (" + (i + 1)
					+ ")");

			try {

				// 重置数据长度
				totalReadLen = 0;

				// 打开本地文件
				File file = new File(filePath);

				// 判断是否存在已经下载的数据
				// 如果存在已经下载的数据，则决定下载的起始点位
				if (file.exists()) {
					totalReadLen = file.length();
					Logger.debug("base", filePath
							+ " exists, offset " + totalReadLen);
				}

				// 尝试创建目录
				File parentFolder = new File(file.getParent());

				// filePath needs a parent directory part; without one, new File(null) throws and
				// the attempt counts as failed.
				if (parentFolder.exists() == false) {
					Logger.debug("base", file.getParent()
							+ " not exists, create it");
					parentFolder.mkdirs();
				}

				// 获得文件总体大小
				HttpClient httpClient = Reporter.createHttpClient(this.proxy);
				request = Reporter.buildGetRequest(url, this.proxy);

				HttpResponse response = httpClient.execute(request);
				HttpEntity entity = response.getEntity();
				// getContentLength gives -1 when the length is unknown, so the completeness check
				// below never matches and the download goes ahead.
				long totalSize = entity.getContentLength();
				// 只需要文件大小，关闭这次请求的连接
				httpClient.getConnectionManager().shutdown();

				Logger.debug("base", url + " total size " + totalSize
						+ ", need download size " + (totalSize - totalReadLen));

				// 本地文件已经完整，无需再下载
				if (totalReadLen > 0 && totalReadLen == totalSize) {
					break;
				}

				httpClient = Reporter.createHttpClient(this.proxy);
				request = Reporter.buildGetRequest(url, this.proxy);

				// Example: with 4000 bytes saved and a total of 10000, the header sent is
				// bytes=4000-10000.
				if (totalReadLen > 0) {
					request.addHeader(new BasicHeader("RANGE", "bytes="
							+ totalReadLen + "-" + totalSize));
				}

				// 获得响应
				response = httpClient.execute(request);

				// 检查响应的状态
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
						|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {

					// 获得输入流
					entity = response.getEntity();
					inputStream = entity.getContent();
					randomAccessFile = new RandomAccessFile(file, "rw");

					// 服务器忽略RANGE返回整个文件时，从头重写
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// A 200 means the whole body is coming, so the file is truncated and
						// counting restarts at zero.
						totalReadLen = 0;
						randomAccessFile.setLength(0);
					}

					// 设置写入初始位置
					randomAccessFile.seek(totalReadLen);

					// 写入文件
					int iReadLen = 0;
					while ((iReadLen = inputStream.read(bBuf)) > 0) {

						randomAccessFile.write(bBuf, 0, iReadLen);
						totalReadLen += iReadLen;
					}
					break;

				} else {

					httpClient.getConnectionManager().shutdown();
					// Any other status is thrown into the catch below, which moves on to the next
					// attempt.
					throw new Exception("get response fail , response code = "
							+ response.getStatusLine().getStatusCode());
				}

			} catch (Exception e) {

				// 输出错误日志
				Logger.errorException("tag", e);

				// Resetting here makes a failure on the last attempt return 0 rather than a stale
				// count.
				totalReadLen = 0;
			} finally {

				try {
					if (randomAccessFile != null)
						randomAccessFile.close();
				} catch (IOException e) {

				}

				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {

				}
			}
		}

		return totalReadLen;
	}

}
