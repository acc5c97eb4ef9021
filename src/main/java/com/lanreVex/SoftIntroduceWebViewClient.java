package com.lanreVex;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 软件介绍WebView的客户端 
 */
final class SoftIntroduceWebViewClient extends WebViewClient {

    private SoftIntroduce introduce;
    
    
    /**
     * 成员变量赋值 
     * @param introduce SoftIntroduce
     */
    SoftIntroduceWebViewClient(SoftIntroduce introduce) {
        this.introduce = introduce;
    }
    
    /**
     * 重写：交由父类处理URL加载   
     * @param view WebView
     * @param url String
     * @return boolean 是否进行处理
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Defers to the default WebViewClient handling of links.
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * 重写： onPageStarted  
     * @param view WebView
     * @param url String
     * @param bitmap Bitmap
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // The bar is shown from page start until onPageFinished hides it.
        SoftIntroduce.postUiUpdate(this.introduce, View.VISIBLE);
       
        super.onPageStarted(view, url, bitmap);
    }
    
    /**
     * 重写： onPageFinished  
     * @param view WebView
     * @param url String
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        // Hides the bar once loading ends. super.onPageFinished is not called here.
        SoftIntroduce.postUiUpdate(this.introduce, View.GONE);

    }
}
