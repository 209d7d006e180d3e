/*
 * Static helpers for Android views and JSON: one hides the soft keyboard tied to an EditText's
 * window, the other uses Gson to parse a JSON string into the generic type a TypeToken carries.
 */
package com.valnerio.helpdesk.mobile.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class MyBaseUtils {
    /** 隐藏软键盘 */
	public static void hideSoftInputPan(Context context, EditText editText) {
		// The window token ties the hide request to the window holding this EditText; the flags
		// value 0 sets no extra hide options.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	
	
	/**
	 * 通过Gson 进行json数据的封装
	 * @param jsonStr
	 * @param token
	 * @return
	 */
	public static <T> T getJsonData(String jsonStr,TypeToken<T> token){
		
		// A new Gson is built on every call. The TypeToken's full generic type, such as
		// List<Answer>, lets Gson fill in element types that a plain Class cannot express.
		Gson mGson=new Gson();
		return mGson.fromJson(jsonStr, token.getType());
		
	};
}
