package com.raldedex.hotpicket.event;

/**
 * 发布者的线程模式: 其实也就相当于  回调函数运行的线程 在哪个线程中执行
 */
public enum ThreadMode {
	
	/** 发布者在哪个线程中发布, 回调函数就在哪个线程中处理 */
	PostThread,

	/** 不管发布者在主线程还是在子线程, 回调函数都在主线程中执行 */
	MainThread,
	/** 发布者开启了子线程发布事件, 回调函数也就在子线程中
	 * 发布者开启了主线程发布事件, 开启新的子线程执行回调函数
	 */
	BackgroundThread,
	/** 不管发布者在主线程还是在子线程, 都要开启新的子线程去执行回调函数 */
	Async
}
