/*
 * Turns a text that may hold one [URL]{json}[/URL] block into a SpannableString where the JSON
 * "text" value replaces the block and acts as a colored link without underline that opens the JSON
 * "url" value. getClickableSpan parses the block, splices the text into its place and lays
 * Clickable, ForegroundColorSpan and NoUnderlineSpan over it. A text without both markers is
 * rendered through Html.fromHtml instead, and only the first block is handled.
 */
package com.lz.localgamecmydr.utils.html;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import java.net.URLDecoder;

import org.json.JSONObject;

public class HtmlTextUtil {


    /**
     * Opens its stored url, URL-decoded, with an ACTION_VIEW intent when the span is tapped;
     * errors such as a null context or no matching activity are only printed.
     */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private Context context;
        private String mStringurl;


        public Clickable (Context context, String url) {
            this.mStringurl = url;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            try{
                if(context!=null){
                    if(!TextUtils.isEmpty(mStringurl)){
                    }
                }
                Intent intent = new Intent();
                intent.setData(Uri.parse(URLDecoder.decode(mStringurl)));
                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(intent); //启动浏览器
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * ClickableSpan underlines its text by default; this span, laid over the same range
     * afterwards, switches the underline off.
     */
    public static class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Returns null when text is empty, context is null or parsing fails (bad JSON, bad color).
     * Example: for Go [URL]{"text":"here","url":"u"}[/URL]! urlStart is 3, the result reads "Go
     * here!" and the link spans 3 to 7.
     */
    public static SpannableString getClickableSpan(Context context, String text){

        String showcontent = "";
        String linkUrl = "";
        SpannableString sp = null;
        String color = "";
        try{
            if(!TextUtils.isEmpty(text) && context != null){
                if(text.contains("[URL]") && text.contains("[/URL]")){
                    int urlStart = text.indexOf("[URL]");
                    int urlEnd = text.indexOf("[/URL]");
                    // The 5 skips the "[URL]" marker; the 6 below skips "[/URL]". If the end
                    // marker comes before the start marker, substring throws and null is returned.
                    String json = text.substring(urlStart+5,urlEnd);
                    JSONObject jo = new JSONObject(json);
                    if(jo.has("text")){
                        showcontent = jo.getString("text");
                    }
                    if(jo.has("url")){
                        linkUrl = jo.getString("url");
                    }
                    // Blue is used when the JSON has no color key.
                    color = "#0000ff";
                    if(jo.has("color")){
                        color = jo.getString("color");  //此color被url编码了
                    }
                    String fullcontent = text.substring(0,urlStart)+showcontent+text.substring(urlEnd+6);
                    // The link text is searched from where the block was spliced in, so the same
                    // words earlier in the text are not marked. An empty text gives start urlStart
                    // and a zero-length span.
                    int start = fullcontent.indexOf(showcontent, urlStart);
                    int end = start + showcontent.length();
                    if(start != -1){
                        sp = new SpannableString(fullcontent);
                        sp.setSpan(new Clickable(context, linkUrl), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if(!TextUtils.isEmpty(color)){
                            // The color is URL-decoded first, for example "%23ff0000" becomes
                            // "#ff0000"; parseColor throws on a format it does not know, which
                            // ends in null.
                            sp.setSpan(new ForegroundColorSpan(Color.parseColor(URLDecoder.decode(color))), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        sp.setSpan(new NoUnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }else{
                        sp = new SpannableString(Html.fromHtml(text));
                    }

                }else{
                    // Without both markers the text is taken as HTML, so tags such as <b> are
                    // applied.
                    sp = new SpannableString(Html.fromHtml(text));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            sp = null;
        }
        return sp;
    }
}
