/*
 * Base activity that applies AppTheme and a title-less window when its flags allow, initializes
 * MyApp with itself, and zeroes the stored location once the user leaves.
 */
package com.lanreVex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class LanrovanActivity extends Activity
{
	public LanrovanActivity()
	{
		super();
	}
	
	private boolean useAppTheme = true;
	private boolean useFeatureNoTitle = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (useAppTheme) super.setTheme(R.style.AppTheme);
		
		super.onCreate(savedInstanceState);
		
		if (useFeatureNoTitle) requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		MyApp.init(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		// 清空位置信息
		MyApp.latitude = 0.0;
		MyApp.longitude = 0.0;
		super.onUserLeaveHint();
	}
}
