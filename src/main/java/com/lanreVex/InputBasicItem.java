/*
 * Base screen for editing one named record: a subclass supplies the record through setItem and the
 * name input filters, then calls initViews. Saving validates the name, then runs a task chain
 * inside a SyncTaskController that reports back through onResult and receives forwarded activity
 * results. onResult either saves the record locally or, for the code 10001, takes the id of the
 * local row that already has that name.
 */
package com.lanreVex;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.data.NamedRecord;
import com.lanrovan.task.ObjectCodeTask;
import com.lanrovan.task.TaskManager;
import com.lanrovan.task.UploadTask;
import com.lanrovan.task.UuidListParser;
import com.lanrovan.task.XmlCommands;
import com.lanrovan.task.XmlResponseTask;

public abstract class InputBasicItem extends LanrovanActivity implements IndexListener {
	private Animation shakeAnimation;
	
	protected Button deleteButton;
	protected EditText nameEdit = null;
	/**
	 * Set to the current upload dialog by uploadItem so onActivityResult can pass results to it;
	 * null until the first upload.
	 */
	ActivityResultHandler resultDelegate = null;
	NamedRecord item;


	/**
	 * Returns the trimmed name when every check passes, otherwise null after shaking the field
	 * with the matching message.
	 */
	private String validateName(TextView nameEdit) {
		String result = null;
		if ( nameEdit != null){
			String name;
			int showMsgId = -1;
			EditText messageView = null;
			try{
				if ( EditText.class.isInstance(nameEdit)){
					messageView = (EditText)nameEdit;
				}
				name = nameEdit.getText().toString();
				// Trimming happens here, so "  Food " is checked and returned as "Food"; an
				// all-space name counts as empty and the field is cleared.
				if ( name == null || (name = name.trim()).length() <= 0 ){
					showMsgId = R.string.txtEmptyName;
					nameEdit.setText("");
				}
				else if (20 < name.length() ){
					showMsgId = R.string.txtNameExceedLimit;
					name = null;
				}
				else if ( item.isNameTaken(name) ){
					showMsgId = R.string.txtNameExist;
					name = null;
				}
				else{
					result = name;
				}
			}
			finally{
				// The message shows only when a check set an id; messageView stays null when the
				// view is not an EditText.
				if ( showMsgId != -1){
					shakeAnimation = AppUtils.showAnimationWithMessage(this, shakeAnimation, R.anim.shake, messageView, showMsgId);
				}
			}
		}
		return result;
	}
	
	// 校验名称后将记录提交到服务器
	static void uploadItem(InputBasicItem activity, boolean skipValidation)
	{
		// With skipValidation the record keeps its current name and is uploaded as is.
		if ( !skipValidation ){
			String name = activity.validateName(activity.nameEdit);
			if ( name == null ){
				return;
			}
			activity.item.setName(name);
		}
		SyncTaskController dialog = new SyncTaskController(activity);
		dialog.setResultListener(activity);
		activity.resultDelegate = dialog;
		TaskManager task = new TaskManager(dialog);
		// A record with a uuid is sent as its own XML and the response parsed; one without first
		// requests a single id, parses it with UuidListParser and hands the record to
		// ObjectCodeTask, followed by a further upload and response parse.
		if ( activity.item.getUuid().length() > 0 ){
			UploadTask request = new UploadTask();
			StringBuffer buffer = new StringBuffer();
			activity.item.appendXml(buffer);
			request.setBody(XmlCommands.buildRawRequest(buffer.toString()));
			task.addTask(request);
			task.addTask(new XmlResponseTask());
		}
		else{
			UploadTask request = new UploadTask();
			request.setBody(XmlCommands.buildCountRequest(1));
			task.addTask(request);
			task.addTask(new UuidListParser());
			ObjectCodeTask upload = new ObjectCodeTask();
			upload.setModel(activity.item);
			task.addTask(upload);
			task.addTask(new UploadTask());
			task.addTask(new XmlResponseTask());
		}
		dialog.setResultClickListener(activity.resultListener);
		dialog.setSyncTask(task);
		dialog.setTitleAndMessage(R.string.networkProgress, R.string.txtTransformData);
		dialog.startWithOptions(false, true);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are forwarded, and only after an upload has set the delegate.
		if ( resultCode == RESULT_OK && resultDelegate != null){
			resultDelegate.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected final void setItem(NamedRecord item){
		this.item = item;
	}
	
	DialogInterface.OnClickListener resultListener = new InputBasicItemResultListener(this);
	
@Override
	final public void onResult(int resultCode) {
		
		// Any code other than 10001 saves the record locally; 10001 instead looks up a row with
		// the same name in the record's table and copies its id onto the record without saving.
		if(resultCode != 10001){
			item.save();	
		}
		else{
			String name = item.getName();

			String sql = String.format("select id from %s where name = ?", item.getTableName());
			Cursor cursor = null;
			try{
				// The name is bound as a parameter; only the table name is formatted into the SQL.
				cursor = AppContext.getDbHelper().getDatabase().rawQuery(sql, new String[] { String.valueOf(name) });
				if ( cursor != null && cursor.moveToFirst() ){
					long id = cursor.getLong(0);
					item.setId(id);
				}
			}
			finally{
				if ( cursor != null){
					cursor.close();
				}
			}
		}
	}

    DialogInterface.OnClickListener deleteConfirmListener = new InputBasicItemDeleteConfirmListener(this);
    	   

	protected abstract InputFilter[] getNameFilters();
	
	/**
	 * Needs setItem to have run first, since the name field is filled from item, and wires
	 * deleteButton only if the subclass assigned it before this call.
	 */
	protected final void initViews()
	{
		Button finishBtn = (Button)findViewById(R.id.btnBack);
		finishBtn.setOnClickListener(new InputBasicItemFinishListener(this));
		
		Button saveBtn = (Button)findViewById(R.id.btnOK);
		saveBtn.setText(R.string.txtSave);
		saveBtn.setOnClickListener(new InputBasicItemCancelListener(this));
		
		ImageView cleanBtn = (ImageView)findViewById(R.id.btnClean);
		cleanBtn.setOnClickListener(new InputBasicItemClearListener(this));
		
		nameEdit = (EditText)findViewById(R.id.etName);
		if (nameEdit!=null){
			// Filters are set before setText, so the initial name also passes through them.
			nameEdit.setFilters(getNameFilters());
			nameEdit.setText(this.item.getName());
		
			//当传递过来的是默认的列表项时，使其不可编辑，不显示清空、保存按钮；
			if (this.item.isDefault()){
				TextView tvDefaultHint = (TextView)findViewById(R.id.tvDefaultHint);
				tvDefaultHint.setVisibility(View.VISIBLE);
				nameEdit.setEnabled(false);
				nameEdit.setFocusable(false);
				cleanBtn.setVisibility(View.GONE);
				saveBtn.setVisibility(View.GONE);
			}
		}

		
		if ( deleteButton != null){
			deleteButton.setOnClickListener(new InputBasicItemDeleteListener(this));
			
		}
	}

}
