package com.zennomex.listener;

/**
 * 搜索完成
 *
 */
public interface OnSearchFinishListener {
	
	/**
	 * 搜索完成
	 * @param userinfo 结果对象
	 * @param success 是否成功
	 */
	public void onSearchFinish(Object userinfo, boolean success);
}
