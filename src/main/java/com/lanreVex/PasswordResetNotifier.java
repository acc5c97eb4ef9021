/*
 * Callback posting the password-reset notification, case 2, through MyApp.appContext.
 */
package com.lanreVex;

import com.lanrovan.Callback;

final class PasswordResetNotifier implements Callback {
	@Override
	public final void onCallback() {
		AppUtils.showPasswordResetNotification(MyApp.appContext,
				2);
	}
}
