/*
 * Shares one ThreadSafeClientConnManager, built from the given params and scheme registry, and
 * runs requests on an executor that is a cached thread pool by default. AddRequestForManager
 * submits each request at once. When a context is given, it also files the request's handle under
 * that context in a weakly keyed, synchronized map. Each such call prunes that context's handles
 * that report shouldBeGarbageCollected.
 */
package com.ixrivia.network.core.thread.manager;

import android.content.Context;

import com.ixrivia.network.core.http.entity.NetWorkRequestHandle;
import com.ixrivia.network.core.http.request.manager.NetAsynHttpRequest;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public class NetWorkTheadSaeClientConnManager {
	private ThreadSafeClientConnManager mThreadSafeClientConnManager;
	private BasicHttpParams mHttpParams;
	private SchemeRegistry mSchemeRegistry;
	private ExecutorService mThreadPool;
	private Map<Context, List<NetWorkRequestHandle>> mRequestMap;
	
	public NetWorkTheadSaeClientConnManager(BasicHttpParams httpParams,
			SchemeRegistry schemeRegistry) {
		super();
		// This overridable method runs before the params and registry fields are assigned, so an
		// override must not read them.
		mThreadPool = getDefaultThreadPool();
		this.mHttpParams = httpParams;
		this.mSchemeRegistry = schemeRegistry;
		this.mThreadSafeClientConnManager = new ThreadSafeClientConnManager(
				mHttpParams, mSchemeRegistry);
		// WeakHashMap keys let an entry disappear once its Context is otherwise unreachable; the
		// wrapper synchronizes single calls only.
		mRequestMap = Collections
				.synchronizedMap(new WeakHashMap<Context, List<NetWorkRequestHandle>>());
	}

	public ThreadSafeClientConnManager getThreadSafeClientConnManager() {
		return mThreadSafeClientConnManager;
	}
	
	protected ExecutorService getDefaultThreadPool() {
		return Executors.newCachedThreadPool();
	}

	public void AddRequestForManager(NetAsynHttpRequest request,Context context, NetWorkRequestHandle requestHandle) {
		// The request is submitted before its handle is recorded, so it may already be running or
		// finished by then. With a null context, no handle is kept.
		mThreadPool.submit(request);
		if (context != null) {
			List<NetWorkRequestHandle> requestList = this.mRequestMap
					.get(context);
			// The get and put happen under the map's lock so that two threads with the same
			// context share one list and neither replaces the other's.
			synchronized (this.mRequestMap) {
				requestList = this.mRequestMap.get(context);
				if (requestList == null) {
					requestList = Collections
							.synchronizedList(new LinkedList<NetWorkRequestHandle>());
					this.mRequestMap.put(context, requestList);
				}
			}
			requestList.add(requestHandle);
			// Drop handles whose requests can be garbage collected
			synchronized (requestList) {
				Iterator<NetWorkRequestHandle> iterator = requestList.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().shouldBeGarbageCollected()) {
						iterator.remove();
					}
				}
			}
		}
	}

	public ExecutorService getmThreadPool() {
		return mThreadPool;
	}

	/**
	 * Replacing the pool affects only later submissions. Tasks already submitted stay on the old
	 * executor.
	 */
	public void setmThreadPool(ExecutorService mThreadPool) {
		this.mThreadPool = mThreadPool;
	}

	/**
	 * Returns the live map. Callers iterating it must synchronize on it.
	 */
	public Map<Context, List<NetWorkRequestHandle>> getmRequestMap() {
		return mRequestMap;
	}
	
	
}
