/*
 * Rebuilds the topic tree beans from JSON strings kept in the local cache under the same paths as
 * their endpoints, parsing them with Gson.
 */
package com.seldelio.forum.utils;

import android.content.Context;

import com.seldelio.forum.mode.TopicNavigationsTreeBean;
import com.seldelio.forum.mode.TopicRecordsTreeBean;
import com.seldelio.forum.sharepreferences.SerializableUtile;
import com.google.gson.Gson;

/**
 * 
 * @类描述：获取本地存储的话题树结构
 * 
 */
public class TopicTreeUtils {

	public static TopicRecordsTreeBean getTree(Context context) {
		TopicRecordsTreeBean bean = null;
		// A missing entry makes the method return null; a cached object that is not a String
		// throws ClassCastException.
		String jsonCacheData = (String) SerializableUtile.readCacheObject(context, "topic/records/trees.json");
		if (jsonCacheData != null) {
			Gson gson = new Gson();
			bean = gson.fromJson(jsonCacheData, TopicRecordsTreeBean.class);
		}
		return bean;
	}

	public static TopicNavigationsTreeBean getNavigationsTree(Context context) {
		TopicNavigationsTreeBean bean = null;
		String jsonCacheData = (String) SerializableUtile.readCacheObject(context, "topic/navigations/tree.json");
		if (jsonCacheData != null) {
			Gson gson = new Gson();
			bean = gson.fromJson(jsonCacheData, TopicNavigationsTreeBean.class);
		}
		return bean;
	}
}
