package com.jalteno.auction.span;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

public class SpanUtil {
    public static void parseUrlSpan(final TextView v){
        Linkify.addLinks(v, Linkify.WEB_URLS);
        Pattern pattern = Pattern.compile ("auction://\\S*");
        Linkify.addLinks(v, pattern, "auction");
        // When no link was added, the text may not be Spannable, and then nothing is replaced.
        if (v.getText() instanceof Spannable){
            Spannable s = (Spannable)v.getText();
            URLSpan[] spens = s.getSpans(0, s.length()-1, URLSpan.class);
            for(URLSpan span : spens){
                String url = span.getURL();
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                int flags = s.getSpanFlags(span);
                //自定义处理类的span
                WebViewUrlSpan imgSpan = new WebViewUrlSpan(url);
                //先设置为新的span
                s.setSpan(imgSpan, start, end, flags);
                //再移除旧的span
                s.removeSpan(span);
            }
        }
    }
}
