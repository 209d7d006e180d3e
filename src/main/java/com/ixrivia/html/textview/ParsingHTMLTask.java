package com.ixrivia.html.textview;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.ixrivia.html.textview.image.IFromHtmlImage;
import com.ixrivia.html.textview.utill.MImageGetter;
import com.ixrivia.html.textview.utill.MTagHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses html content in the background and shows the result in a TextView
 */
public class ParsingHTMLTask extends AsyncTask<String, String, Spanned> {
    /**
     * the html content
     */
    private String mHtmlContent = null;
    /**
     * the TextView widget
     */
    private TextView mTextView = null;
    
    /**
     * image loader
     */
    private IFromHtmlImage mFromHtmlImage;

    /**
     * init special object implement to get image
     * @param htmlContent the html content
     * @param textView the textView
     * @param fromHtmlImage the implement to get image
     */
    public ParsingHTMLTask(String htmlContent, TextView textView, IFromHtmlImage fromHtmlImage){
        mHtmlContent = htmlContent;
        mTextView = textView;
        mFromHtmlImage = fromHtmlImage;
    }

    @Override
    protected Spanned doInBackground(String... params) {
        if (mHtmlContent != null) {
            mHtmlContent = filterHtmlLabel(mHtmlContent);
        }

        return Html.fromHtml(mHtmlContent, new MImageGetter(mFromHtmlImage), new MTagHandler());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Spanned result) {
        if(mTextView != null){
            mTextView.setText(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    /**
     * process the html content to remove some html labels
     * @param html the html content
     * @return the result after remove html labels
     */
    private String filterHtmlLabel(String html){
        String regex = "";
        String result = "";
        if(mHtmlContent != null) {
            //Remove the head tag
            result = html.replaceAll("<head>([\\s\\S]*)<\\/head>", "");
            if (result.contains("")) {
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(result);
                if (matcher.find()) {
                    for (int i = 0; i < matcher.groupCount(); i++) {
                        System.out.println(matcher.group(i));
                        String temp = matcher.group(i).replace("", "");
                        result = result.replace(matcher.group(i), temp);
                        String temp1 = temp.replace("<", "</");
                        result = result.replace(""+ temp1, temp1);
                    }
                }
            }
        }
        return result;
    }
}
