/*
 * Holds the fixed emoji list used by the picker and styles text for display. Faces are plain
 * Unicode characters, so rendering only scans the message for each one and enlarges every
 * occurrence with a size span. A second method builds a two-part knowledge-base card with a bold
 * title line and a smaller summary line. The list is unmodifiable, so it never changes after the
 * class loads.
 */
package com.valnerio.helpdesk.mobile.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.valnerio.helpdesk.mobile.entity.FaceText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 类名: FaceTextUtils
 * @description: 表情和消息文字。表情就是 Unicode 表情字符本身（FaceText.text），插入输入框后随文字一起发送，
 *               显示时不需要图片资源
 */
public class FaceTextUtils {

	/**
	 * 表情列表，分两页显示：第一页 0 到 20，第二页其余的
	 */
	public static final List<FaceText> faceTexts = Collections.unmodifiableList(Arrays.asList(
			new FaceText("😀"),
			new FaceText("😁"),
			new FaceText("😂"),
			new FaceText("😃"),
			new FaceText("😄"),
			new FaceText("😅"),
			new FaceText("😆"),
			new FaceText("😉"),
			new FaceText("😊"),
			new FaceText("😋"),
			new FaceText("😎"),
			new FaceText("😍"),
			new FaceText("😘"),
			new FaceText("😗"),
			new FaceText("😙"),
			new FaceText("😚"),
			new FaceText("🙂"),
			new FaceText("🤗"),
			new FaceText("🤔"),
			new FaceText("😐"),
			new FaceText("😑"),
			new FaceText("😶"),
			new FaceText("🙄"),
			new FaceText("😏"),
			new FaceText("😣"),
			new FaceText("😥"),
			new FaceText("😮"),
			new FaceText("😯"),
			new FaceText("😪"),
			new FaceText("😫"),
			new FaceText("😴"),
			new FaceText("😌"),
			new FaceText("😛"),
			new FaceText("😜"),
			new FaceText("😝"),
			new FaceText("😒"),
			new FaceText("😓"),
			new FaceText("😔"),
			new FaceText("😕"),
			new FaceText("😲"),
			new FaceText("👍"),
			new FaceText("👏")));

	/**
	 * 消息文字转成显示用的文字，其中的表情放大 1.3 倍
	 * 
	 * @param context
	 * @param text 消息文字
	 * @return 可显示的文字
	 */
	public static SpannableString toSpannableString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		for (FaceText face : faceTexts) {
			// Each face is searched for separately, and a face that appears several times gets one
			// span for each occurrence.
			int start = text.indexOf(face.text);
			while (start >= 0) {
				// length() counts UTF-16 units, so for a face outside the basic plane the span
				// covers both halves of its surrogate pair.
				int end = start + face.text.length();
				spannable.setSpan(new RelativeSizeSpan(1.3f), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Resuming the search at end rather than start + 1 keeps the same occurrence from
				// being matched again.
				start = text.indexOf(face.text, end);
			}
		}
		return spannable;
	}

	/**
	 * 知识库文章卡片的文字：标题加粗，换行后是较小的摘要
	 * 
	 * @param context
	 * @param title 文章标题
	 * @param summary 文章摘要，可为 null
	 * @return 可显示的文字
	 */
	public static SpannableString getQuestionArticle(Context context, String title, String summary) {
		String titleText = title == null ? "" : title;
		String summaryText = summary == null ? "" : summary;
		// Null parts become "" so the offsets below stay valid, and the newline is always present,
		// even when the summary is empty.
		SpannableString spannable = new SpannableString(titleText + "\n" + summaryText);
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, titleText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The summary starts one past the title to skip the newline. Example: the title "Reset
		// VPN" (9 chars) is bold over 0 to 9, the newline sits at 9, and the summary is shrunk
		// from 10 to the end.
		spannable.setSpan(new RelativeSizeSpan(0.85f), titleText.length() + 1, spannable.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
}
