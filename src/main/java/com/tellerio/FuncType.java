/*
 * Integer feature codes passed as funcType to Extend. REAL_NAME_REGISTER gets special handling
 * there, and SPLASH is checked by the splash activity.
 */
package com.tellerio;

public class FuncType {
	public static final int UNDEFIEND = 0;//未定义的功能
	public static final int ENTER_BBS = 101;//进入bbs或圈子
	public static final int ENTER_PLATFORM = 102;//进入渠道个人中心
	public static final int SHOW_TOOLBAR = 103;//显示BBS工具栏
	public static final int HIDE_TOOLBAR = 104;//隐藏BBS工具栏
	public static final int REAL_NAME_REGISTER = 105;//实名认证
	public static final int ANTI_ADDICTION_QUERY = 106;//防沉迷查询
	public static final int SWITCH_ACCOUNT = 107;//切换账号
	public static final int SHARE = 108;//分享
	public static final int CUSTOM = 109;//自定义
	public static final int SPLASH = 120;
}
