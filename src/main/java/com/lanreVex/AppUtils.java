/*
 * Static helpers shared by the app's screens: intent builders that each add
 * FLAG_ACTIVITY_NO_USER_ACTION, shaking a view with a toast, date and money formatting,
 * notifications, and alert dialogs whose cancel event is routed to a wrapper around the caller's
 * click listener. Several helpers read global state: AppContext and MyApp.appContext supply a
 * context where none is passed, UserSession supplies the login, and EventLogger stores flags such
 * as the network warning choice and the last backup time. External storage checks gate creating
 * the directory named by appDataDir.
 */
package com.lanreVex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrovan.EventLogger;
import com.lanrovan.UserSession;
import com.lanrovan.AppContext;
import com.lanrovan.data.BaseRecord;
import com.lanrovan.data.DataUtil;
import com.lanrovan.data.KeywordParser;
import com.lanrovan.data.ReminderItem;
import com.lanrovan.util.CalendarDate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Abstract with no abstract members; every member is static and is used through the class name.
 */
public abstract class AppUtils {
	/**
	 * Computed once when the class loads, from the external storage root at that moment;
	 * ensureAppDirectory creates the directory on demand.
	 */
	public static String appDataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lanrovan";
    /**
     * Explicit intent for a screen class; NO_USER_ACTION tells the system the launch is not a
     * direct user action, so the current activity's onUserLeaveHint is not called.
     */
    public static Intent newIntent(Context context, Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		return intent;
	}
    /**
     * Same flag as newIntent, but for an implicit intent resolved by action and data URI.
     */
    public static Intent newActionIntent(String action, Uri data) {
		Intent intent = new Intent(action, data);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		return intent;
	}

    /**
     * Resolves messageId through the given context's resources; 0 means no message, leaving only
     * the animation.
     */
    public static Animation showAnimationWithMessage(Context context,
			Animation anim, int animId, View target, int messageId) {
		String message = null;
		if (messageId != 0) {
			Resources res = context.getResources();
			message = res.getText(messageId).toString();
		}
		return animateAndToast(anim, animId, target, message);
	}

	/**
	 * Animates target if there is one and toasts message if it is non-empty; the toast uses the
	 * AppContext singleton's context, not the caller's. Returns the animation used so a caller can
	 * reuse it, or null when target is null and no animation was given.
	 */
	public static Animation animateAndToast(Animation anim, int animId,
			View target, String message) {
		AppContext context = AppContext.getInstance();
		Context realContext = context.getContext();
		if (target != null) {
			if (anim == null) {
				// An animId of 0 or below picks R.anim.shake, for example animId -1 loads the
				// shake.
				int realAnimId = animId <= 0 ? R.anim.shake : animId;
				anim = AnimationUtils.loadAnimation(realContext, realAnimId);
			}
			target.startAnimation(anim);
		}
		// An empty string is treated like null: no toast.
		if (message != null && message.length() != 0)
			Toast.makeText(realContext, message, Toast.LENGTH_SHORT).show();
		return anim;
	}

    /**
     * Builds a ReminderItem for parent keyed by expand and copies the value of the first non-null
     * member whose key equals expand; with no members or no match the value stays as the
     * ReminderItem constructor left it.
     */
    public static ReminderItem buildChildItem(BaseRecord parent, int expand) {
	    	ReminderItem item = new ReminderItem(parent);
	    	item.setKey(expand);
	    	ArrayList<ReminderItem> children = parent.getMembers();
	    	if (children == null)
	    		return item;
	    	for (int i = 0, size = children.size(); i < size; i++) {
	    		ReminderItem child = children.get(i);
	    		if (child == null)
	    			continue;
	    		if (child.getKey() == expand) {
	    			item.setValue(child.getValue());
	    			break;
	    		}
	    	}
		return item;
	}

    /**
     * Configures indicator and wraps it in a ProgressDialogUpdater; returns null when indicator is
     * null, so callers must check the result.
     */
    public static ProgressDialogUpdater wrapProgressDialog(
			ProgressDialog indicator, boolean indeterminate,
			boolean cancelable, DialogInterface.OnClickListener listener) {
		ProgressDialogUpdater updater = null;
		if (indicator != null) {
			// Indeterminate mode shows no progress amount; otherwise the horizontal bar style is
			// set for counted progress.
			if (indeterminate) {
				indicator.setIndeterminate(true);
			} else {
				indicator
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			}
			// Back-key cancelling is off in both cases, so when cancelable is true the only way
			// out is the Cancel button, which reports to listener.
			indicator.setCancelable(false);
			if (cancelable) {
				Resources res = MyApp.appContext.getResources();
				CharSequence s = res.getText(R.string.txtCancel);
				indicator.setButton(s.toString(), listener);
			}
			updater = new ProgressDialogUpdater(indicator);
		}
		return updater;
	}
    /**
     * Two-digit year, month and day separated by hyphens; one instance is shared by every caller.
     */
    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat(
			"yy-MM-dd");

    public static String formatDate(long date) {
		return CalendarDate.format(date, true, true, false, false);
	}
    public static String formatMoney(long money, int digits) {
			return DataUtil.format(DataUtil.toDouble(money), digits);
	}
    /**
     * date is packed as a number whose last two digits are the day, the two before them the month
     * and the rest the year; for example 123456 gives year 12, month 34, day 56.
     */
    public static String formatDateByStyle(Context context, long date,
			int style) {
		// A null context yields an empty string, and so does any style other than 1, 2 or 3.
		if (context == null)
			return "";
		long year = date / 10000, month = date / 100 % 100, day = date % 100;
		String s = "";
		switch (style) {
		case 1:
			s = context.getString(R.string.yearAndMonth, year, month);
			break;
		case 2:
			s = context.getString(R.string.dayOnly, day);
			break;
		case 3:
			s = context.getString(R.string.monthAndDay, month, day);
			break;
		}
		return s;
	}
    /**
     * Does nothing when either argument is null, and hides the keyboard only while the input
     * method manager reports itself active.
     */
    public static void hideKeyboard(Activity activity, EditText input) {
		if (activity == null || input == null)
			return;
		InputMethodManager method = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (method.isActive())
			method.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
    /**
     * Only what == 2 fills in text, ticker, target and id; any other value posts a notification
     * with empty text and ticker, no content intent and id 0.
     */
    public static void showPasswordResetNotification(Context context, int what) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long notificationId = 0;
		String title = context.getResources().getString(
				R.string.app_name), text = "", ticker = "";
		PendingIntent intent = null;
		switch (what) {
		case 2:
			text = context.getResources().getString(R.string.PSWResetWithoutTitle);
			ticker = context.getResources().getString(R.string.PSWReset);
			intent = PendingIntent.getActivity(context, 0, AppUtils
					.newIntent(context, SettingPasswordMgr.class), 0);
			
			title = ticker;
			// 通知 ID
			notificationId = 2131361917L;
			break;
		default:
			break;
		}
		// Tapping the notification fires intent, which opens SettingPasswordMgr when what is 2.
		Notification notification = new Notification(R.drawable.news_notification, ticker, System.currentTimeMillis());
		notification.setLatestEventInfo(context, title, text, intent);
		// Any notification already posted under that id is cancelled before the new one is posted.
		manager.cancel((int) notificationId);
		// The (int) cast keeps the low 32 bits of the long id; the id used here fits in an int.
		manager.notify((int) notificationId, notification);
	}
    /**
     * A button resource id of 0 omits that button; a back-key cancel goes to
     * DialogCancelAltListener wrapping the same listener, and a null context shows nothing.
     */
    public static void showConfirmDialog(Context context, int title, int message, int positive, int negative, OnClickListener listener) {
		if (context != null) {
			Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(message);
			if (positive != 0)
				builder.setPositiveButton(positive, listener);
			if (negative != 0)
				builder.setNegativeButton(negative, listener);
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogCancelAltListener(listener));
			builder.show();
		}
	}
    /**
     * No cancel listener is set, so a back-key cancel never reaches listener; 0 for ok or cancel
     * omits that button.
     */
    public static void showAlertDialog(Context context,
			int message, int ok, int cancel,
			DialogInterface.OnClickListener listener) {
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.txtAlertTitleInfo);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(true);
		if (cancel != 0)
			builder.setNegativeButton(cancel, listener);
		if (ok != 0)
			builder.setPositiveButton(ok, listener);
		builder.show();
	}
    /**
     * Resolves the string resource, then shows it through showTextDialog with OK and Cancel
     * buttons.
     */
    public static void showMessageDialog(Context context, int message, DialogInterface.OnClickListener listener) {
		String text = context.getString(message);
		showTextDialog(context, text, listener);
	}
    /**
     * needCallback decides whether a cancel is reported through DialogCancelPositiveListener; when
     * false, cancelling calls nothing.
     */
    public static void showInfoOrErrorDialog(Context context,
			int message, boolean info,
			DialogInterface.OnClickListener onClickListener, boolean needCallback) {
		if (context != null) {
			Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(info ? R.string.txtAlertTitleInfo : R.string.txtAlertTitleError);
			builder.setIcon(info ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
			builder.setMessage(message);
			builder
					.setPositiveButton(R.string.txtOK, onClickListener);
			builder.setCancelable(true);
			if (needCallback)
				builder.setOnCancelListener(new DialogCancelPositiveListener(onClickListener));
			builder.show();
		}
	}
    /**
     * Posts the parser's title and text under id 0 and opens SettingNews on tap;
     * showPasswordResetNotification also uses id 0 for any what other than 2, so those two replace
     * each other.
     */
    public static void showNewsNotification(Context context, KeywordParser parser) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence title = parser.getTitle();
		CharSequence text = parser.getText(), ticker = title;
		PendingIntent intent = PendingIntent.getActivity(context, 0, AppUtils
				.newIntent(context, SettingNews.class), 0);
		Notification notification = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());
		notification.setLatestEventInfo(context, title, text, intent);
		manager.notify(0, notification);
	}
    /**
     * Cancel and OK both go to listener, which must tell them apart by which; a back-key cancel
     * goes through DialogCancelListener.
     */
    public static void showTextDialog(Context context, String message, OnClickListener listener) {
		if (context != null) {
			Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.txtAlertTitleInfo);
			builder.setMessage(message);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.txtCancel, listener);
			builder.setPositiveButton(R.string.txtOK, listener);
			builder.setOnCancelListener(new DialogCancelListener(listener));
			builder.show();
		}
	}
    /**
     * Shows nothing when context, title or message is null; a back-key cancel goes through
     * NullSafeCancelAsNegativeListener.
     */
    public static void showTitledChoiceDialog(Context context, String title, String message, int positive, int negative, OnClickListener listener) {
		if (context != null && title != null && message != null) {
			Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(message);
			if (positive != 0)
				builder.setPositiveButton(positive, listener);
			if (negative != 0)
				builder.setNegativeButton(negative, listener);
			builder.setCancelable(true);
			builder.setOnCancelListener(new NullSafeCancelAsNegativeListener(listener));
			builder.show();
		}
	}
    /**
     * Single OK button; a back-key cancel is passed to CancelAsPositiveButtonListener with the
     * same listener.
     */
    public static void showTitledInfoDialog(Context context, String title, String message, OnClickListener listener) {
		if (context != null && message != null && title != null) {
			Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.txtOK, listener);
			builder.setCancelable(true);
			builder.setOnCancelListener(new CancelAsPositiveButtonListener(listener));
			builder.show();
		}
	}
    /**
     * Title and icon follow info: information style when true, error style when false.
     */
    public static void showTextInfoOrErrorDialog(Context context, String message, boolean info,
			DialogInterface.OnClickListener onClickListener) {
		if (context != null && message != null) {
			Builder builder = new AlertDialog.Builder(context);
			if (info) {
				builder.setTitle(R.string.txtAlertTitleInfo);
				builder.setIcon(android.R.drawable.ic_dialog_info);
			} else {
				builder.setTitle(R.string.txtAlertTitleError);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
			}
			builder.setMessage(message);
			builder.setPositiveButton(R.string.txtOK, onClickListener);
			builder.setCancelable(true);
			builder.setOnCancelListener(new CancelAsPositiveListener(onClickListener));
			builder.show();
		}
	}
    /**
     * Opens apkFile with the package-archive MIME type so the system installer can handle it;
     * NEW_TASK lets it start outside source's task.
     */
    public static void installApk(File apkFile, Activity source) {
		Intent intent = newEmptyIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		source.startActivity(intent);
	}
    /**
     * Looks up the name column of row id in tableName and shows it; target is left unchanged when
     * id is 0 or below, the table name is null or empty, or no name is found.
     */
    public static void setNameText(String tableName, long id, TextView target) {
		if (id > 0 && target != null && tableName != null
				&& tableName.length() > 0) {
			String name = DataUtil.queryField(tableName, "name", (int) id);
			if (name != null && name.length() > 0) {
				target.setText(name);
			}
		}
	}
    /**
     * Returns true only for MEDIA_MOUNTED; a listed other state toasts its message through
     * MyApp.appContext, and an unlisted state returns false with no toast.
     */
    public static boolean isExternalStorageReady() {
		boolean ready = true;
		String state = Environment.getExternalStorageState();
		if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			// The two arrays are parallel: mediaStates[i] pairs with mediaMessages[i], so both
			// must keep the same order and length.
			final String[] mediaStates = { Environment.MEDIA_SHARED,
					Environment.MEDIA_UNMOUNTED,
					Environment.MEDIA_UNMOUNTABLE,
					Environment.MEDIA_BAD_REMOVAL, Environment.MEDIA_REMOVED,
					Environment.MEDIA_NOFS, Environment.MEDIA_CHECKING,
					Environment.MEDIA_MOUNTED_READ_ONLY };
			final int[] mediaMessages = { R.string.Alert_MEDIA_SHARED,
					R.string.Alert_MEDIA_UNMOUNTED,
					R.string.Alert_MEDIA_UNMOUNTABLE,
					R.string.Alert_MEDIA_BAD_REMOVAL,
					R.string.Alert_MEDIA_REMOVED, R.string.Alert_MEDIA_NOFS,
					R.string.Alert_MEDIA_CHECKING,
					R.string.Alert_MEDIA_MOUNTED_READ_ONLY };
			for (int i = 0; i < mediaStates.length; i++) {
				if (state.equalsIgnoreCase(mediaStates[i])) {
					// A null target means no animation, only the toast.
					showAnimationWithMessage(MyApp.appContext, null, 0, null, mediaMessages[i]);
					return false;
				}
			}
			ready = false;
		}
		return ready;
	}
    /**
     * Valid when the UserSession user name and password are both non-empty; otherwise
     * SettingUserMgr is started for result with request code 2 and false returns at once, without
     * waiting for the login.
     */
    public static boolean checkLoginOrPrompt(Activity source) {
		UserSession user = UserSession.getInstance();
		boolean valid = user.getUserName() != null
				&& user.getUserName().length() > 0
				&& user.getPassword() != null
				&& user.getPassword()
						.length() > 0;
		if (!valid) {
			Intent intent = AppUtils.newIntent(source,
					SettingUserMgr.class);
			intent.putExtra("Extra_AlertAccount", false);
			source.startActivityForResult(intent,
					2);
		}
		return valid;
	}
	public static boolean isEmail(String text) {
		if (text == null)
			return false;
		String regex = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text)
				.matches();
	}
    /**
     * Starts SettingUserMgr for result with Extra_InitRelogin set, using request code 2 like
     * checkLoginOrPrompt.
     */
    public static void startRelogin(Activity target) {
		Intent intent = AppUtils.newEmptyIntent();
		intent.setClass(target, SettingUserMgr.class);
		intent.putExtra("Extra_InitRelogin", true);
		target.startActivityForResult(intent,
				2);
	}
    /**
     * A stored ShowNetworkWarning other than 1 skips the dialog and calls callback at once with a
     * null dialog and BUTTON_POSITIVE; a missing value counts as 1, so the dialog shows by
     * default.
     */
    public static void confirmNetworkWarning(Context context, int message,
			DialogInterface.OnClickListener callback) {
		if (1L != EventLogger.getLong(
				"ShowNetworkWarning", 1L)) {
			callback.onClick(null, DialogInterface.BUTTON_POSITIVE);
		} else {
			Builder builder = new AlertDialog.Builder(context);
			View content = LayoutInflater.from(context).inflate(
					R.layout.network_warning, null);
			CheckBox ask = (CheckBox) content
					.findViewById(R.id.cbEnableNetworkWarning);
			// The dialog only shows when the stored value is 1, so this expression is false and
			// the box always starts unchecked.
			ask
					.setChecked(1L != EventLogger
							.getLong("ShowNetworkWarning",
									1L));
			// OK goes through NetworkWarningClickListener with the checkbox, while Cancel reaches
			// callback directly and a back-key cancel reaches it via CancelAsNegativeListener.
			NetworkWarningClickListener clickListener = new NetworkWarningClickListener(ask, callback);
			builder.setView(content);
			builder.setTitle(R.string.txtAlertTitleInfo);
			builder.setMessage(message);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.txtCancel, callback);
			builder.setPositiveButton(R.string.txtOK, clickListener);
			builder.setOnCancelListener(new CancelAsNegativeListener(callback));
			builder.show();
		}
	}
    /**
     * Returns false, after any storage toast, when storage is not ready; otherwise creates
     * appDataDir if it is absent and returns true.
     */
    public static boolean ensureAppDirectory() {
		if (!isExternalStorageReady())
			return false;
		File dir = new File(appDataDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return true;
	}
    /**
     * True only for a non-empty run of ASCII letters, digits or underscores; spaces or punctuation
     * fail, and null gives false.
     */
    public static boolean isWord(String text) {
		if (text == null)
			return false;
		String regex = "\\w+";
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text)
				.matches();
	}
    /**
     * Stores the current time in whole seconds, not milliseconds, under DataBackupInterval.
     */
    public static void saveBackupTime() {
		EventLogger.putLong("DataBackupInterval", new Date()
				.getTime() / 1000);
	}
    /**
     * True only when the string has one or more characters and no whitespace anywhere, so "ab c"
     * and an empty string both fail.
     */
    public static boolean isNonBlank(String name) {
		if (name == null)
			return false;
		String regex = "\\S+";
		return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(name)
				.matches();
	}
    /**
     * Blank intent carrying the same flag; callers set the action or class afterwards, as
     * installApk and startRelogin do.
     */
    public static Intent newEmptyIntent() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		return intent;
	}
    /**
     * Action-only variant of the intent helpers, carrying the same flag.
     */
    public static Intent newIntentWithAction(String action) {
    	Intent intent = new Intent(action);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    	return intent;
    }
}
