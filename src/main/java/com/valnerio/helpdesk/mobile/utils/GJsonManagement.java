package com.valnerio.helpdesk.mobile.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

/**
 * 类名: GJsonManagement
 * @description: Gson 的统一入口：对象与 JSON 互转，读取 JSON 对象的某个属性
 */
public class GJsonManagement {

	private static final GJsonManagement INSTANCE = new GJsonManagement();

	private final Gson mGson = new Gson();

	private final Gson mGsonWithNulls = new GsonBuilder().serializeNulls().create();

	private GJsonManagement() {
	}

	public static GJsonManagement getInstance() {
		return INSTANCE;
	}

	/**
	 * 对象转 JSON，值为 null 的属性不写出
	 */
	public String toJson(Object object) {
		return mGson.toJson(object);
	}

	/**
	 * 对象转 JSON
	 * 
	 * @param object
	 * @param serializeNulls true 时值为 null 的属性写成 null，false 时不写出
	 * @return JSON 文本
	 */
	public String toJson(Object object, boolean serializeNulls) {
		return serializeNulls ? mGsonWithNulls.toJson(object) : mGson.toJson(object);
	}

	/**
	 * JSON 转对象。JSON 格式错误时抛出 Gson 的 JsonSyntaxException；null 或空文本得到 null
	 * 
	 * @param json
	 * @param typeToken 目标类型
	 * @return 对象
	 */
	public <T> T fromJson(String json, TypeToken<T> typeToken) {
		return mGson.fromJson(json, typeToken.getType());
	}

	/**
	 * 读取 JSON 对象的一个属性：字符串、数字、布尔值返回其文本，对象和数组返回其 JSON 文本。
	 * 例如 {"status":"0","result":{"id":1}} 的 "status" 得到 "0"，"result" 得到 {"id":1}
	 * 
	 * @param json JSON 对象文本
	 * @param key 属性名
	 * @return 属性值；json 不是对象、没有这个属性或属性为 null 时为 null
	 */
	public static String getJsonValue(String json, String key) {
		if (json == null) {
			return null;
		}
		JsonElement element = JsonParser.parseString(json);
		if (!element.isJsonObject()) {
			return null;
		}
		JsonObject object = element.getAsJsonObject();
		JsonElement value = object.get(key);
		if (value == null || value.isJsonNull()) {
			return null;
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}
}
