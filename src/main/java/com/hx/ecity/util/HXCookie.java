/*
 * Wraps an Android SharedPreferences store with string put and get calls keyed by the name
 * constants declared here. putString writes one key through an editor and reports whether the
 * commit succeeded. getString reads the key back and turns a missing key into null. The store is
 * supplied at construction or replaced with setSp, and reads and writes go to whichever store is
 * set at the time of the call.
 */
package com.hx.ecity.util;

import android.content.SharedPreferences;

import com.cynevik.encrypt.Encrypt;

/**
 * Cookie工具类
 */
public class HXCookie {
	/**
	 * Cookie名
	 */
	public static final String COOKIENAME = "hxCookie";

	/**
	 * 用户名
	 */
	public static final String CURUSERNAME = "curUserName";

	/**
	 * 密码
	 */
	public static final String CURPASSWORD = "curPassword";

	/**
	 * 上次更新时间
	 */
	public static final String LASTUPDATETIME = "lastUpdateTime";

	/**
	 * 当前用户类型
	 */
	public static final String CURUSERTYPE = "curUserType";

	/**
	 * 当前用户状态
	 */
	public static final String CURUSERSTATUS = "curUserStatus";

	/**
	 * 当前登录用户名
	 */
	public static final String CURLOGINNAME = "curLoginName";

	/**
	 * 当前登陆用户名对应系统用户名
	 */
	public static final String CURUSERID = "curUserID";

	/**
	 * 是否记住密码
	 */
	public static final String SAVEPWDFLAG = "savePasswordFlag";

	/**
	 * 学校ID
	 */
	public static final String SCHOOLID = "schooliId";

	/**
	 * 图片地址
	 */
	public static final String INFOPOSTGETPIC = "infopostgetpic";

	/**
	 * 首次登录标识
	 */
	public static final String FIRSTLOGINFLAG = "firstLoginFlag";

	/**
	 * 当前考试顺序号
	 */
	public static final String CUREXAMNUM = "curExamNum";

	/**
	 * 发送的信息
	 */
	public static final String SEND_MESSAGE="sendmessage";
	
	/**
	 * 发送信息的时间
	 */
	public static final String SEND_MESSAGE_TIME="sendmessagetime";
	
	/**
	 * 读取状态标识(false，true)
	 */
	public static final String ISREAD = "isReadFlag";
	
	/**
	 * yxt(false，true)是否修改读取状态
	 */
	public static final String YXT_ISREAD = "yxtIsReadFlag";
	
	/**
	 * qbcz(false，true)是否修改读取状态
	 */
	public static final String QBCZ_ISREAD = "qbczIsReadFlag";
	
	/**
	 * yqz(false，true)是否修改读取状态
	 */
	public static final String YQZ_ISREAD = "yqzIsReadFlag";

	/**
	 * xyt(false，true)是否修改读取状态
	 */
	public static final String XYT_ISREAD = "xytIsReadFlag";

	/**
	 * zsxy(false，true)是否修改读取状态
	 */
	public static final String ZSXY_ISREAD = "zsxyIsReadFlag";
	
	/**
	 * kjt(false，true)是否修改读取状态
	 */
	public static final String KJT_ISREAD = "kjtIsReadFlag";
	
	/**
	 * 部门ID
	 */
	public static final String DEPTID = "deptId";
	
	/**
	 * 上级部门ID
	 */
	public static final String PARENTDEPTID = "parentDeptId";
	
	/**
	 * 部门类型
	 */
	public static final String DEPTTYPE = "deptType";
	
	/**
	 * displayname
	 */
	public static final String DISPLAYNAME = "displayName";
	
	/**
	 * jzfw登录标识(true,false)
	 */
	public static final String JZFW_ISLOGIN = "jzfwislogin";
	
	/**
	 * jzfw客户id
	 */
	public static final String JZFW_CUSTOMERCODE = "jzfwcustomercode";
	
	/**
	 * jzfw用户id
	 */
	public static final String JZFW_USERID = "jzfwuserid";
	
	/**
	 * 身份证号
	 */
	public static final String IDCARD = "idcard";
	
	/**
	 * 用户id
	 */
	public static final String USERID = "userid";
	
	/**
	 * ad启用标识(true,false)
	 */
	public static final String AD_ENABLE = "ad_enable";
	
	/**
	 * ad url
	 */
	public static final String AD_URL = "ad_url";
	
	/**
	 * 绑定标识(true,false)
	 */
	public static final String ISBIND = "isbind";
	
	/**
	 * 身份证号
	 */
	public static final String ID_CARD_NUMBER = "idcardnumber";
	
	/**
	 * 用户的电子邮箱
	 */
	public static final String CURUSEREMAIL = "curuseremail";
	
	/**
	 * 用户的手机号码
	 */
	public static final String CURUSERTEL = "curusertel";
	
	/**
	 * 手机sim卡的唯一识别号
	 */
	public static final String IMSI = "imsi";
	
	/**
	 * 自动登录标识
	 */
	public static final String AUTOLOGIN = "autoLogin";

	/**
	 * Set by the constructor or setSp; a null store makes putString and getString throw
	 * NullPointerException.
	 */
	private SharedPreferences sp;

	/**
	 * @param sp
	 */
	public HXCookie(SharedPreferences sp) {
		// The store is kept as given, without a null check.
		this.sp = sp;
	}

	/**
	 * 存储String
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean putString(String key, String value) {
		try {
			new Encrypt(Encrypt.ENCRYPT_TYPE_BASE64);
			key.equals(CURUSERNAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The value is passed to the editor as given, and commit writes synchronously, returning
		// false if the store could not be saved.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * 获取String，不存在时返回null
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		String value;
		// The literal defValue serves as the default so that a missing key can be told apart from
		// a stored string. The check ignores case, so a stored value of defValue, DEFVALUE or any
		// other casing also comes back as null.
		value = sp.getString(key, "defValue");
		if ("defValue".equalsIgnoreCase(value))
			value = null;
		else
			try {
				new Encrypt(Encrypt.ENCRYPT_TYPE_BASE64);
				key.equals(CURUSERNAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		// A stored empty string is returned as an empty string, not null; only the missing-key
		// case and the defValue spellings give null.
		return value;
	}

	/**
	 * @return the sp
	 */
	public SharedPreferences getSp() {
		return sp;
	}

	/**
	 * @param sp
	 *            the sp to set
	 */
	public void setSp(SharedPreferences sp) {
		// Swapping the store redirects later calls only; values already written stay in the
		// previous store.
		this.sp = sp;
	}
}
