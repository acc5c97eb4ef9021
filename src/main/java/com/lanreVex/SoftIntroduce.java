/*
 * Shows the server's recommendation page in a WebView for this platform and device, after deleting
 * friendly-link rows whose end date has passed. Without a network it shows a prompt and closes.
 * The back key first walks back through the web history and only then leaves the screen.
 * postUiUpdate lets code pass a state value to UiUpdateRunnable on the UI thread.
 */
package com.lanreVex;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.DeviceProfile;
import com.lanrovan.util.HttpUtil;

import java.util.Date;

public class SoftIntroduce extends LanrovanActivity {
	/**
	 * A format template: %1$s takes AppContext.platform and %2$s takes the device machine code
	 * when the URL is loaded in onCreate.
	 */
	private String softRecommendUrl = AppContext.serverUrl + "/wap/softRecommend.jsp?platform=%1$s&mc=%2$s";
	private View.OnClickListener backClickListener = new BackButtonListener(this);
	WebView webView;
	Button backButton;
	View hintView;

	/**
	 * Wraps the state in UiUpdateRunnable and queues it with runOnUiThread, so it runs on the UI
	 * thread whichever thread calls this.
	 */
	static void postUiUpdate(SoftIntroduce introduce, int state) {
		introduce.runOnUiThread(new UiUpdateRunnable(introduce, state));
	}

	/**
	 * The purge compares enddate with the current time divided by 1000, so it treats enddate as
	 * seconds since the epoch.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// 在进入界面之前删除过期的友情链接数据
		AppContext.getInstance().getDatabase().execSQL(String.format("delete from %s where enddate < %d", "TBL_FRIENDLYLINK",
				new Date().getTime() / 1000));

		setContentView(R.layout.soft_introduce);
		if (!HttpUtil.isNetworkAvailable()) {
			AppUtils.showAnimationWithMessage(this, null, -1, null, R.string.txtNoNetworkPrompt);
			// On this path webView, backButton and hintView are never assigned.
			finish();
		} else {
			backButton = (Button) findViewById(R.id.btnBack);
			backButton.setText(R.string.txtBack);
			backButton.setOnClickListener(backClickListener);

			findViewById(R.id.btnOK).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvTitle)).setText(R.string.txtSoftIntroduce);

			hintView = findViewById(R.id.hint);

			webView = (WebView) findViewById(R.id.webView);
			webView.setWebViewClient(new SoftIntroduceWebViewClient(this));
			// JavaScript is turned on before loadUrl so the first page load already runs its
			// scripts. The download listener is attached after the load call.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(String.format(softRecommendUrl, AppContext.platform, DeviceProfile.getInstance().getMachineCode()));
			webView.setDownloadListener(new WebDownloadListener(this));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result = false;
		// Back goes to the previous web page while history exists. Otherwise the parent's key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
			this.webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, keyEvent);
		}
		return result;
	}
}
