package com.hx.ecity.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量
 */
public class Global {
	/**
	 * 本地版本号
	 */
	public static int localVersion = 0;

	/**
	 * 服务器版本号
	 */
	public static int serverVersion = 0;

	/**
	 * 下载本地文件目录
	 */
	public static String downloadDir = "/download/";

	/**
	 * 下载附件文件目录
	 */
	public static String downloadAttachDir = "/rmwz/";

	/**
	 * 下载附件文件URL
	 */
	public static String downloadAttachUrl = "webResources/uploadFiles/bulltinAttach/";

	/**
	 * 更新url
	 */
	public static String updateUrl = "";

	/**
	 * 天气url
	 */
	public static String weatherUrl = "http://127.0.0.1:18080/data/101190101.html";

	/**
	 * 远程文件名
	 */
	public static String remoteFileName = "";

	/**
	 * 备注说明
	 */
	public static String remark = "";
	
	/**
	 * yx登陆名
	 */
	public static String yxloginName = "";
	
	/**
	 * yx密码
	 */
	public static String yxPassword = "";
	
	/**
	 * 首页新闻的list
	 */
	public static List homepageNewsList = new ArrayList();
	
	/**
	 * 首页apks的list
	 */
	public static List homepageApksList = new ArrayList();
	
	/**
	 * 是否检查更新
	 */
	public static int isToUpdate = 1;
}
