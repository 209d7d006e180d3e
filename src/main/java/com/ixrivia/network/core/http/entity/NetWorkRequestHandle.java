/*
 * Keeps a weak reference to an asynchronous request, so a caller can cancel or query it without
 * keeping the request alive. Once the reference is empty, whether collected or cleared by
 * shouldBeGarbageCollected, cancel, isFinished and isCancelled all return true, and a call to
 * cancel becomes a no-op.
 */
package com.ixrivia.network.core.http.entity;

import com.ixrivia.network.core.http.request.manager.NetAsynHttpRequest;

import java.lang.ref.WeakReference;

/**
 * 此类是用来保存请求句柄，主要用来取消服务的优先选择句柄
 * 保存请求句柄，并可用于取消完整子线程异步请求环节
 *
 */
public class NetWorkRequestHandle {
	private final WeakReference<NetAsynHttpRequest> request;
		
	public NetWorkRequestHandle(NetAsynHttpRequest request) {
		this.request = new WeakReference<NetAsynHttpRequest>(request);
	}

	/**
	 * 取消Worker任务。
	 * @param mayInterruptIfRunning 如果为true，则强制中断线程，否则完整完成
	 * @return 如果因为已经完成或者不能取消而不能取消，是假的返回值，否则为true的返回值。
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		NetAsynHttpRequest _request = request.get();
		return _request == null || _request.cancel(mayInterruptIfRunning);
	}

	/**
	 * 返回是否工作人员已经完成或以及通过这个句柄取消了。
	 * @return 如果这个工作人员已经完成或以及通过句柄取消，是真的返回值，否则为false的返回值。
	 */
	public boolean isFinished() {
		NetAsynHttpRequest _request = request.get();
		return _request == null || _request.isDone();
	}

	/**
	 * 如果是取消Worker，则返回值。
	 * @return 如果取消工作，是真的返回值。
	 */
	public boolean isCancelled() {
		NetAsynHttpRequest _request = request.get();
		return _request == null || _request.isCancelled();
	}

	/**
	 * 是否调用垃圾回收？
	 * @return 如果完成或取消返回true，否则返回false
	 */
	public boolean shouldBeGarbageCollected() {
		// When the request is already cancelled or done, the reference is cleared here, so any
		// later query also sees null and reports true.
		boolean should = isCancelled() || isFinished();
		if (should)
			request.clear();
		return should;
	}
}
