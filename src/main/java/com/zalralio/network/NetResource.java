/*
 * Collects the string names the networking code uses: four servlet names, then operation codes for
 * fetching, creating, modifying and deleting records, replies, pictures and related items. All of
 * them are public static final String literals, so the compiler inlines them into any class that
 * reads them. A changed value therefore takes effect only after those classes are rebuilt.
 */
package com.zalralio.network;

public class NetResource {
	/**
	 * The servlet names differ from their field names; for example, servlet_user holds
	 * "LoginServlet", so the field name does not reveal the value.
	 */
	public static final String servlet_config = "ConfigServlet";
	public static final String servlet_version = "UpgradeHttpServlet";
	public static final String servlet_user = "LoginServlet";
	public static final String servlet_theme = "ThemeServlet";
	/**
	 * From here on, each code's value is identical to its field name. Renaming a field without
	 * changing its literal keeps the value the same.
	 */
	public final static String Default = "Default"; // 默认记录缺省代码
	public final static String FetchNears = "FetchNears"; // 获取附近的人记录代码
	public final static String FetchReplys = "FetchReplys"; // 获取回复记录代码
	public final static String CreateReply = "CreateReply"; // 创建回复记录代码
	public final static String ModifyReply = "ModifyReply"; // 修改回复记录代码
	public final static String DeleteReply = "DeleteReply"; // 删除回复记录代码
	public final static String FetchReplyList = "FetchReplyList"; // 批量获取回复记录代码
	public final static String Login = "Login"; // 登陆记录代码
	public final static String CreatePicture = "CreatePicture"; // 创建图片记录代码
	public final static String ModifyPicture = "ModifyPicture"; // 修改图片记录代码
	public final static String DeletePicture = "DeletePicture"; // 删除图片记录代码
	public final static String ReadImage = "ReadImage"; // 图片读取代码
	public final static String FetchPictureList = "FetchPictureList"; // 批量获取图片记录代码
	public final static String FetchDetail = "FetchDetail"; // 拉取额外信息记录代码
	public final static String Create = "Create"; // 创建记录代码
	public final static String Modify = "Modify"; // 编辑记录代码
	public final static String Delete = "Delete"; // 删除记录代码
	public final static String Fetch = "Fetch"; // 拉取记录代码
	public final static String CreateLoss = "CreateLoss"; // 创建丢失记录代码
	public final static String CreateRecord = "CreateRecord"; // 创建附属记录代码
	public final static String ModifyRecord = "ModifyRecord"; // 修改历史记录代码
	public final static String DeleteRecord = "DeleteRecord"; // 删除历史记录代码
	public final static String FetchList = "FetchList"; // 批量拉取记录代码
	public final static String FetchRecordList = "FetchRecordList"; // 拉取记录附属列表代码
	public final static String FetchMine = "FetchMine"; // 拉取自己的记录代码
	public final static String FetchMore = "FetchMore"; // 拉取更多
	public final static String AgreeMents = "AgreeMents"; // 协议接收
	public final static String AgreeTheme = "AgreeTheme"; // 同意记录代码
	public final static String ChangePwd = "ChangePwd"; // 修改密码
}
