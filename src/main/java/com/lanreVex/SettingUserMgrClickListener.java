/*
 * Handles clicks on the user-management screen. Every click first toggles the forgotten-password
 * prompt: a shown prompt is hidden, and otherwise the forgetPassword view shows it. The switch
 * then acts on the view id.
 */
package com.lanreVex;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanrovan.UserSession;

/**
 * 用户界面按钮监听器.
 */
final class SettingUserMgrClickListener implements View.OnClickListener
{
	private SettingUserMgr mgr;
	
	SettingUserMgrClickListener(SettingUserMgr mgr)
	{
		this.mgr = mgr;
	}

	@Override
	public void onClick(View view)
	{
		// 点击空白位置或密码提示控件，收起密码提示.
		if (mgr.forgetPasswordPrompt.isShown())
		{
			mgr.forgetPasswordPrompt.setVisibility(View.GONE);
		}
		else if (view.getId() == R.id.forgetPassword)
		{
			mgr.forgetPasswordPrompt.setVisibility(View.VISIBLE);
		}
		
		// The switch runs after the toggle, so one click on promptForForgetPsw both hides the
		// prompt and opens the page.
		switch (view.getId())
		{
		case R.id.btnOK:
			mgr.verifyAccount();
			break;
			
		case R.id.btnRegister:
			// With a non-empty user name, it asks for confirmation before syncing data. Otherwise
			// it opens registration with the alert-account flag under request code 13.
			if (UserSession.getInstance().getUserName() != null && UserSession.getInstance().getUserName().length() > 0)
			{
				AppUtils.showMessageDialog(mgr, R.string.txtMakeSureExit, new SyncDataConfirmListener(mgr));
			}
			else
			{
				Intent intent = AppUtils.newIntent(mgr, AccountRegister.class);
				intent.putExtra("Extra_AlertAccount", mgr.alertAccount);
				mgr.startActivityForResult(intent, 13);
			}
			
			break;
			
		case R.id.promptForForgetPsw:
			Intent intent = AppUtils.newActionIntent(Intent.ACTION_VIEW, Uri.parse("http://www.ledger.example"));
			mgr.startActivity(intent);
			break;
			
		case R.id.btnReLogin:
			mgr.showUserInfo();
			break;
			
		case R.id.btnBack:
			mgr.finish();

		default:
			break;
		}
	}
}
