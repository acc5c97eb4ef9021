/*
 * Edits one trade target's name, either a new target or one loaded by the "Record_Id" extra.
 * performSave checks the name, fills missing coordinates from the current location, and then
 * branches. A target with a uuid goes to a chain of network tasks run by SyncTaskController, whose
 * result reaches onResult, which saves it. Other targets settle name clashes locally, save, and
 * return their id as "ret_id". Targets with a positive source type are shown read-only.
 */
package com.lanreVex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovan.data.TradeTarget;
import com.lanrovan.task.ObjectCodeTask;
import com.lanrovan.task.TaskManager;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.UuidListParser;
import com.lanrovan.task.XmlCommands;
import com.lanrovan.task.XmlResponseTask;

public class InputTradeTarget extends LanrovanActivity implements IndexListener {

	/**
	 * The target being edited; performSave, performDelete and onResult all act on it.
	 */
	TradeTarget target;
	EditText nameEdit = null;
	/**
	 * Set only when performSave starts a network sync; onActivityResult forwards results to it.
	 */
	ActivityResultHandler syncTask = null;
	DialogInterface.OnClickListener syncListener = new SaveResultClickListener(this);
	
	private Button deleteButton;

	/**
	 * Returns the trimmed name, or null after a shake message: "  ab  " gives "ab", blank text is
	 * cleared and gives the empty-name message, and 21 trimmed characters give the limit message.
	 */
	private String validateName(TextView text) {
		if (text == null) {
			return null;
		}

		// -1 means no error, so the finally block shows a message only for the two failing cases.
		int err = -1;
		EditText editor = null;
		try {
			// The shake is aimed at the field only when it is an EditText; otherwise editor stays
			// null.
			if (EditText.class.isInstance(text)) {
				editor = (EditText) text;  
			} 
			
			String name = text.getText().toString();
			if (name == null || name.trim().length() <= 0){
				err = R.string.txtEmptyName;
				text.setText("");
			} else {
				name = name.trim();
				if (20 < name.length()) {
					err = R.string.txtNameExceedLimit;
				} else {
					return name;
				}
			}
		} finally {
			if (err != -1) {
				AppUtils.showAnimationWithMessage(this, null, R.anim.shake, editor, err);
			}
		}
		return null;
	}

	static void performSave(InputTradeTarget activity) {
		String name = activity.validateName(activity.nameEdit);
		if (name == null) {
			return ;
		}
		
		activity.target.setName(name);
		// Only the 0,0 pair counts as missing and is replaced by the current location.
		if (activity.target.getLat() == 0.0 && activity.target.getLng() == 0.0) {
			activity.target.setLat(MyApp.latitude);
			activity.target.setLng(MyApp.longitude);
		}
		
		// a target known to the server is updated through a network task
		if (activity.target.getUuid() != null && activity.target.getUuid().length() > 0) {
			TradeTarget sameName = TradeTarget.findByName(activity.target.getName());
			// Another enabled target with the same name blocks the network save.
			if (sameName != null && sameName.isEnabled() && sameName.getId() != activity.target.getId()) {
				AppUtils.showAnimationWithMessage(activity, null, R.anim.shake, activity.nameEdit, R.string.txtNameExist);
			} else {
				SyncTaskController task = new SyncTaskController(activity);
				task.setResultListener(activity);
				activity.syncTask = task;
				TaskManager chain = new TaskManager(task);
				if (activity.target.getUuid().length() > 0) {
					UploadTask request = new UploadTask();
					StringBuffer buffer = new StringBuffer();
					activity.target.appendXml(buffer);
					request.setBody(XmlCommands.buildRawRequest(buffer.toString()));
					chain.addTask(request);
					chain.addTask(new XmlResponseTask());
				} else {
					UploadTask request = new UploadTask();
					request.setBody(XmlCommands.buildCountRequest(1));
					chain.addTask(request);
					chain.addTask(new UuidListParser());
					ObjectCodeTask recordStep = new ObjectCodeTask();
					recordStep.setModel(activity.target);
					chain.addTask(recordStep);
					chain.addTask(new UploadTask());
					chain.addTask(new XmlResponseTask());
				}
				// The controller runs the chain, shows the progress title and message, and reports
				// through the activity's onResult.
				task.setSyncTask(chain);
				task.setResultClickListener(activity.syncListener);
				task.setTitleAndMessage(R.string.networkProgress, R.string.txtTransformData);
				task.startWithOptions(false, true);
			}
		} else {
			// A same-named target with another id stops the save when enabled, and also when this
			// target is already saved; otherwise the disabled one is revived in its place.
			TradeTarget record = TradeTarget.findByName(activity.target.getName());
			if (record != null && record.getId() != activity.target.getId()) {
				if (record.isEnabled()) {
					AppUtils.showAnimationWithMessage(activity, null, R.anim.shake, activity.nameEdit, R.string.txtNameExist);
					return ;
				}
				if (activity.target.isSaved()) {
					AppUtils.showAnimationWithMessage(activity, null, R.anim.shake, activity.nameEdit, R.string.sameNameDeletedExist);
					return ;
				}
				// bring back the disabled target with the same name instead
				record.setEnabled(true);
				if (record.getLat() == 0.0 && record.getLng() == 0.0) {
					record.setLat(MyApp.latitude);
					record.setLng(MyApp.longitude);
				}
				// The unsaved new target is dropped, and the revived record takes its place.
				activity.target.delete();
			} else {
				record = activity.target;
			}
			// Whichever record remains is enabled, marked for upload and saved, and its id goes
			// back to the caller.
			record.setUploaded(false);
			record.setEnabled(true);
			record.save();
			Intent intent = activity.getIntent();
			intent.putExtra("ret_id", record.getId());
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		}
	}

	static void performDelete(InputTradeTarget activity) {
		// Deletes at once; the success dialog's listener handles what follows.
		activity.target.delete();
		AppUtils.showTextInfoOrErrorDialog(activity, activity.getString(R.string.txtSucceedPrompt), true,
				new ResultOkClickListener(activity));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful child results reach the sync task.
		if (resultCode != RESULT_OK) {
			return ;
		}
		
		if (syncTask != null) {
			syncTask.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoadingHelper loadingHelper = LoadingHelper.create(
				this, 256, null);
		loadingHelper.show();
		
		setContentView(R.layout.input_name);

		Intent intent = this.getIntent();
		long targetId = intent.getLongExtra("Record_Id", -1);

		TextView title = (TextView) this.findViewById(R.id.tvTitle);
		deleteButton = (Button) this.findViewById(R.id.btnDelete);
		
		// Only a positive id loads an existing target and shows the delete button.
		if (targetId > 0) {
			target = TradeTarget.findById(targetId);
			deleteButton.setVisibility(View.VISIBLE);
			title.setText(R.string.txtEditTarget);
		} else {
			target = new TradeTarget();
			title.setText(R.string.txtAddTarget);
		}
		
		Button backButton = (Button) this.findViewById(R.id.btnBack);
		backButton.setOnClickListener(new FinishClickListener(this));

		Button okButton = (Button) this.findViewById(R.id.btnOK);
		okButton.setText(R.string.txtSave);
		okButton.setOnClickListener(new ActionClickListener(this));
		
		ImageView cleanButton = (ImageView) this.findViewById(R.id.btnClean);
		cleanButton.setOnClickListener(new ClearTextClickListener(this));

		nameEdit = (EditText) this.findViewById(R.id.etName);
		if (nameEdit != null) {
			// The 20-character input limit matches validateName's check on the trimmed name.
			nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			nameEdit.setText(target.getName());
			// A positive source type makes the name read-only: editing is disabled, the clean and
			// save buttons are hidden, and a hint is shown.
			if (target.getSourceType() > 0) {
				TextView textView = (TextView) this.findViewById(R.id.tvDefaultHint);
				textView.setVisibility(View.VISIBLE);
				textView.setHint(R.string.txtTargetHint);
				nameEdit.setEnabled(false);
				nameEdit.setFocusable(false);
				cleanButton.setVisibility(View.GONE);
				okButton.setVisibility(View.GONE);
			}
		}
		
		deleteButton.setOnClickListener(new DeleteClickListener(this));
	}

	/**
	 * Called by the SyncTaskController registered in performSave.
	 */
	@Override
	public final void onResult(int resultCode) {
		// every result except 10001 stores the target
		if (resultCode != 10001) {
			target.save();
		}
	}
}
