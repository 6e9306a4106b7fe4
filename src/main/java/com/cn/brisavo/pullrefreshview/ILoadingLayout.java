package com.cn.brisavo.pullrefreshview;

public interface ILoadingLayout {


	/**滑动距离*/
	public void onPull(float scale);

	/**获取内容大小*/
	public int getContentSize();

	/**设置状态*/
	public void setState(State state);

	/**获取状态*/
	public State getState();

	public static enum State {
		/** 默认 */
		NONE,
		/** InitState */
		RESET,
		/** 下拉过程 */
		PULL_TO_REFRESH,
		/** 越过线 */
		RELEASE_TO_REFRESH,
		/** 加载中 */
		REFRESHING, 
		@Deprecated
		LOADING, 
		/** 没有更多数据 */
		NO_MORE_DATA;
	}
}
