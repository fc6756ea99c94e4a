package com.peldevik.sdk.plug;

/**
 * 客服初始化结果回调
 * result 为 1 表示成功，此时 thirdSwitch 为服务器返回的开关状态
 * */
public interface CmgeInitResultIml {

	public void initResult(int result, int thirdSwitch);
}
