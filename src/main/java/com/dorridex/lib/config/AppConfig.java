/*
 * Loads the app's settings into one shared instance in two steps. First it reads an optional text
 * file on external storage, and letters in that file switch on the debug and logging flags. Then
 * it reads the asset hqconfig.dat, which holds hex text. That text is turned into bytes, decrypted
 * natively using the debug flag, and parsed as XML. The required elements fill the app, channel
 * and resource-version fields, while the sub channel and the five extend values fall back to empty
 * strings. Callers must run loadConfig before reading any of these fields.
 */
package com.dorridex.lib.config;

import android.content.Context;
import android.os.Environment;

import com.dorridex.lib.bridge.NativeCrypto;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.recorder.Reporter;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 应用配置
 */
public final class AppConfig {

	/**
	 * 应用ID
	 */
	public String appId;

	/**
	 * 渠道ID
	 */
	public String channelId;
    
	/**
	 * 子渠道ID
	 */
	public String subChannelId;
	
	/**
	 * 资源版本号
	 */
	public int resVersion;

	/**
	 * Set from the EXTEND1 element, or to "" when it is absent; it stays null until the optional
	 * block of loadConfig reaches it.
	 */
	public String extend1;
	
	public String extend2;
	
	/**
	 * Set from EXTEND3 in the same way as extend1; extend4 and extend5 follow the same rule with
	 * their own elements.
	 */
	private String extend3;
	
	private String extend4;

	private String extend5;
	
	/**
	 * 辨别是测试配置还是生产配置
	 */
	public boolean debugMode = false;
	
	/**
	 * loadConfig can only turn this on, never off, so once set it stays true for the life of the
	 * instance.
	 */
	public boolean logEnabled = false;
	
	/*
	 * 禁止实例化
	 */
	private AppConfig() {
		
	}

	private static AppConfig instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; its fields
	 * stay at defaults until loadConfig succeeds.
	 */
	public static AppConfig getInstance() {

		if (instance == null) {
			instance = new AppConfig();
		}

		return instance;
	}

	/**
	 * Returns true only after all three required values are read, and false on an empty asset,
	 * empty decrypted text or any exception in the main block. Fields assigned before a failure
	 * keep their new values.
	 */
	public final boolean loadConfig(Context context) {

		boolean bResult = false;

		try {

			// 加载debug配置文件
			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "hqdebug.txt");

			// A missing or unreadable debug file leaves both flags unchanged, and its errors are
			// swallowed so that it never stops the load.
			if (file.exists()) {

				byte bData[] = Reporter
						.readFileBytes(Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "hqdebug.txt");
				// The flags test for letters anywhere in the trimmed text: "dl" sets both, "d"
				// sets only debugMode, and "hello" sets logEnabled because it contains 'l'.
				String strData = new String(bData).trim();

				if (strData != null && strData.length() > 0) {

					if (strData.contains("d")) {

						this.debugMode = true;
					}

					if (strData.contains("l")) {

						this.logEnabled = true;
					}
				}
			}

		} catch (Exception e) {

		}

		if (this.debugMode) {

			Logger.debug("base", "runtime config is debug");
		} else {

			Logger.debug("base", "runtime config is release");
		}

		try {

			byte bAsset[] = Reporter.readAsset(context, "hqconfig.dat");

			if (bAsset.length == 0) {
				Logger.error("base",
						"read file hqconfig.dat fail");
				return false;
			}

			String strData = new String(bAsset, "utf-8");
			// The asset holds hex text, so it is converted to raw bytes before decryption.
			// debugMode is passed on here, which is why the debug file must be read first.
			byte bData[] = Reporter.hexToBytes(strData);
			byte bDecrypt[] = NativeCrypto.getInstance().decrypt(bData,
					2, debugMode); // 解密
			strData = new String(bDecrypt, "utf-8");

			if (strData.length() == 0) {

				Logger.error("base", "read file hqconfig.dat fail");
				return false;
			}

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					strData.getBytes("utf-8"));

			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document doc = builder.parse(byteArrayInputStream);
			Element root = doc.getDocumentElement();

			// 应用ID
			Node appIdNode = Reporter.findChild(root, "HQ_APP_ID");
			// If the element is absent, findChild's null makes getTextContent throw, and the outer
			// catch turns the whole load into false.
			this.appId = appIdNode.getTextContent();

			if (Reporter.isBlank(appId)) {
				throw new Exception("file hqconfig.dat appid error");
			}

			Logger.debug("base", "Appid=" + this.appId);

			// 渠道ID
			Node channelNode = Reporter.findChild(root, "HQ_CHANNEL");
			this.channelId = channelNode.getTextContent();

			if (Reporter.isBlank(channelId)) {
				throw new Exception("file hqconfig.dat channel id error");
			}

			Logger.debug("base", "ChannelId=" + this.channelId);

			// 资源版本号
			Node resVerNode = Reporter.findChild(root, "HQ_RES_VER");
			String resVerValue = resVerNode.getTextContent();

			if (Reporter.isBlank(resVerValue)) {
				throw new Exception(
						"file hqconfig.dat resource version error");
			}

			// A non-numeric value fails the whole load: "12" gives 12, but "1.2" throws
			// NumberFormatException.
			this.resVersion = Integer.parseInt(resVerValue);

			Logger.debug("base", "Res Version=" + resVersion);

			// 子渠道号
			try {
				// The optional values have their own catch. A failure here stops reading the
				// fields that follow, but the load still counts as a success.
				Node subChannelNode = Reporter.findChild(root, "SUB_CHANNEL");
				if (subChannelNode != null)
					this.subChannelId = subChannelNode.getTextContent();
				else {
					this.subChannelId = "";
				}
				
				Logger.debug("base", "SubChannelId=" + this.subChannelId);

				// 扩展参数1
				Node extendParam1Node = Reporter.findChild(root, "EXTEND1");
				if (extendParam1Node != null) {
					this.extend1 = extendParam1Node.getTextContent();
				} else {
					this.extend1 = "";
				}

				Logger.debug("base", "Extend1=" + this.extend1);

				// 扩展参数2
				Node extendParam2Node = Reporter.findChild(root, "EXTEND2");
				if (extendParam2Node != null) {
					this.extend2 = extendParam2Node.getTextContent();
				} else {
					this.extend2 = "";
				}

				Logger.debug("base", "Extend2=" + this.extend2);

				// 扩展参数3
				Node extendParam3Node = Reporter.findChild(root, "EXTEND3");
				if (extendParam3Node != null) {
					this.extend3 = extendParam3Node.getTextContent();
				} else {
					this.extend3 = "";
				}

				Logger.debug("base", "Extend3=" + this.extend3);

				// 扩展参数4
				Node extendParam4Node = Reporter.findChild(root, "EXTEND4");
				if (extendParam4Node != null) {
					this.extend4 = extendParam4Node.getTextContent();
				} else {
					this.extend4 = "";
				}

				Logger.debug("base", "Extend4=" + this.extend4);

				// 扩展参数5
				Node extendParam5Node = Reporter.findChild(root, "EXTEND5");
				if (extendParam5Node != null) {
					this.extend5 = extendParam5Node.getTextContent();
				} else {
					this.extend5 = "";
				}

				Logger.debug("base", "Extend5=" + this.extend5);

			} catch (Exception e) {
				// 对于未提供sub channel的，不会导致读取配置失败
			}

			byteArrayInputStream.close();

			// Reached only after the required values have parsed.
			bResult = true;

		} catch (Exception e) {

			Logger.errorException("base", e);
		}

		return bResult;
	}
}
