/*
 * Opens one of three fixed web pages in an embedded WebView, picked by the int "activity_type"
 * extra, and sets a matching action bar title. JavaScript is enabled and links the user follows
 * open in the same WebView. A progress dialog is shown once loading has been started and is
 * dismissed when a page finishes.
 */
package com.renrifen.smartlock.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrifen.smartlock.R;
import com.renrifen.smartlock.dialog.DialogUtils;

public class WebActivity extends BaseActivity {
	
	private static final String PRODUCT_CENTER_URL = "http://www.vendor.example/index.php?c=show&id=33";
	private static final String SERVICE_CENTER_URL = "http://www.vendor.example/index.php?c=category&id=14";
	private static final String SHOP_URL = "https://shop.vendor.example";
	private Dialog progressDialog;
	public static final int TYPE_PRODUCT_CENTER=1;
	public static final int TYPE_SERVICE_CENTER=2;
	public static final int TYPE_SHOP=3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// The type defaults to the product center; any other value matches no case, so nothing is
		// loaded and no title is set.
		int type=getIntent().getIntExtra("activity_type", TYPE_PRODUCT_CENTER);
		WebView webView=(WebView) findViewById(R.id.activity_web);
        WebSettings setting=webView.getSettings();
        setting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();
			}
        });
        switch(type){
        case TYPE_PRODUCT_CENTER:{
        	setActionBarTitle(getString(R.string.product_center));
            webView.loadUrl(PRODUCT_CENTER_URL);
            break;
        }case TYPE_SERVICE_CENTER:{
        	setActionBarTitle(getString(R.string.service_center));
            webView.loadUrl(SERVICE_CENTER_URL);
            break;
        }case TYPE_SHOP:{
        	setActionBarTitle(getString(R.string.shop));
            webView.loadUrl(SHOP_URL);
            break;
        }
        }
        // The dialog is assigned after the load is started; onPageFinished dismisses it, and every
        // later finished page calls dismiss again.
        progressDialog=DialogUtils.showProgress(this);
	}
}
