/*
 * Sends HTTP requests, either synchronously returning the body or asynchronously on a worker
 * thread. Both paths go through doRequest, which makes up to three attempts and returns the whole
 * body of a 200 or 206 response, or null. For the asynchronous path, the callback is stored and a
 * Handler is created on the calling thread. The worker posts message 2 with the bytes or message 1
 * on failure. On success the handler decodes the body as a pay policy and stores it in the
 * holder's PayManager. The callback and handler are instance fields, so a second asynchronous call
 * replaces the ones the first call reports through.
 */
package com.dorridex.lib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorridex.lib.config.AppConfig;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.protocol.PayPolicyResponse;
import com.dorridex.lib.protocol.ProtocolCodec;
import com.dorridex.lib.recorder.Reporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

/**
 * HTTP请求实现
 */
public final class RequestClient {

	/**
	 * One buffer shared by every doRequest call on this instance, including calls from worker
	 * threads.
	 */
	private byte[] readBuffer;
	private String proxy;

	/**
	 * Created fresh by each asynchronous request; RequestThread reads this field only when it
	 * finishes.
	 */
	Handler handler;

	PayPolicyHolder callback;

	/**
	 * The proxy may be null, and it is logged only when present.
	 */
	public RequestClient(Context context) {

		this.readBuffer = new byte[2048];

		this.proxy = Reporter.getWapProxy(context);

		if (this.proxy != null) {
			Logger.debug("base", "http request use proxy " + this.proxy);
		}
	}

	/**
	 * 同步请请求
	 * 
	 * @param strUrl
	 *            URL
	 * @param postData
	 *            POST的数据
	 * @return 请求得到的响应，null为失败
	 */
	public final byte[] request(String strUrl, byte postData[]) {

		// strUrl不能为空
		if (TextUtils.isEmpty(strUrl)) {
			return null;
		}

		// Always a POST; a null or empty postData sends no body. Returns null after three failed
		// attempts.
		return doRequest(true, strUrl, postData);
	}

	/**
	 * 异步请求
	 * 
	 * @param strUrl
	 *            请求URL
	 * @param postData
	 *            POST的数据
	 * @param callback
	 *            回调
	 */
	public final void request(String strUrl, byte postData[],
			final PayPolicyHolder callback) {

		// URL不能为空
		if (TextUtils.isEmpty(strUrl)) {

			// This runs before the callback is stored, so the pay error is logged only if an
			// earlier call left a callback in place.
			this.onRequestFail();
			return;
		}

		// 回调
		this.callback = callback;

		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called from a thread that has one.
		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// The codes 1 and 2 are the ones RequestThread sends for failure and success.
				switch (msg.what) {

				case 1:
					onRequestFail();
					break;

				case 2:
					onRequestSucc(msg.obj);
					break;
				}
			}
		};

		RequestThread requestThread = new RequestThread(strUrl, postData);
		requestThread.start();
	}

	/**
	 * Runs on the handler's thread and decodes the body using the current debugMode. A body that
	 * does not decode into a PayPolicyResponse ends in the catch and is only logged.
	 */
	protected final void onRequestSucc(Object obj) {

		Logger.debug("base", "request success");

		if (this.callback != null && obj != null) {

			final byte data[] = (byte[]) obj;

			// 解析计费策略
			try {

				PayPolicyResponse response = (PayPolicyResponse) ProtocolCodec.getInstance().deserialize(data,
						data.length, AppConfig.getInstance().debugMode);

				// Only errorCode 0 replaces the policy; any other code keeps the previous one.
				if (response.errorCode == 0) {

					// 设置计费策略
					this.callback.payManager.m_payInfo = response;

					Logger.debug("pay",
							"pay policy=" + this.callback.payManager.m_payInfo.policy);
				}

				else {

					Logger.debug("pay", "PayPolicyResponse return fail");
				}

			} catch (Exception e) {

				Logger.errorException("pay", e);
			}
		}
	}

	protected final void onRequestFail() {

		Logger.debug("base", "request fail");

		if (this.callback != null) {

			Logger.error("pay", "get pay policy fail");
		}
	}

	/**
	 * With bPost set, it builds an HttpPost; otherwise it uses Reporter's GET request. A bad
	 * status or an exception moves on to the next attempt, up to three.
	 */
	final byte[] doRequest(boolean bPost, String strUrl, byte postData[]) {

		// 重试次数
		final int TRY_COUNT = 3;

		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		HttpUriRequest request = null;

		// 错误重试
		for (int i = 0; i < TRY_COUNT; i++) {

			Logger.debug("base", "request " + strUrl + " (" + (i + 1) + ")");

			HttpClient httpClient;

			try {

				if (bPost) {

					request = new HttpPost(strUrl);

					// POST的数据不为空
					if (postData != null && postData.length > 0) {
						((HttpPost) request).setEntity(new ByteArrayEntity(postData));
					}

					if (!TextUtils.isEmpty(this.proxy)) {

						// 添加自定义头部信息
						request.addHeader(new BasicHeader("X-Online-Host", request.getURI().getAuthority()));
					}
				}

				else {

					request = Reporter.buildGetRequest(strUrl, this.proxy);
				}

				// 创建HTTP客户端并准备执行
				httpClient = Reporter.createHttpClient(this.proxy);

				// 执行请求
				HttpResponse response = httpClient.execute(request);

				// 检查响应的状态
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
						|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {

					// 获得输入流
					HttpEntity entity = response.getEntity();
					inputStream = entity.getContent();
					outputStream = new ByteArrayOutputStream();

					int len = 0;
					while ((len = inputStream.read(this.readBuffer)) != -1) {

						outputStream.write(this.readBuffer, 0, len);
					}

					// Returning from inside try still runs the finally block, which closes both
					// streams.
					return outputStream.toByteArray();

				} else {

					// Shuts down the connection and throws so that the catch below moves on to the
					// next attempt.
					httpClient.getConnectionManager().shutdown();
					throw new Exception("get response fail , response code = "
							+ response.getStatusLine().getStatusCode());
				}

			} catch (Exception e) {

				// 输出异常堆栈
				Logger.errorException("tag", e);

			} finally {

				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {

				}

				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {

				}
			}
		}

		// 默认请求失败
		return null;
	}

	/**
	 * Runs doRequest off the caller's thread and always sends a POST, because bPost is fixed to
	 * true.
	 */
	final class RequestThread extends Thread {

		private String strUrl;
		private byte data[];

		private boolean bPost = true;

		public RequestThread(String strUrl, byte data[]) {

			this.strUrl = strUrl;
			this.data = data;
		}

		@Override
		public void run() {

			byte response[] = doRequest(this.bPost, this.strUrl, this.data);

			// 请求成功
			if (response != null) {

				// The result is handed to the handler's thread as message 2, with the bytes in
				// obj.
				if (handler != null) {

					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = response;
					handler.sendMessage(msg);
				}
			}

			// 请求失败
			else {

				if (handler != null) {

					// Failure sends an empty message with code 1, which carries no data.
					handler.sendEmptyMessage(1);
				}
			}
		}
	}
}
