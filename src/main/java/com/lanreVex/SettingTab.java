/*
 * Shows the settings menu from the fixed settingItems table and starts a backup sync. The adapter
 * reads the table, and row clicks go to SettingTabItemClickListener. startSync builds a
 * SyncTaskController, lets SyncManager fill its TaskManager, attaches a BackupTimeListener and
 * starts it. The controller is kept in resultHandler, and onActivityResult forwards every result
 * to it whatever the result code.
 */
package com.lanreVex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovan.task.TaskManager;

public class SettingTab extends LanrovanActivity {
  /**
   * Array order is list order. Target activities are given as class-name strings, so renaming or
   * moving a class is not caught at compile time. The backup row names none: it runs startSync.
   */
  private static final SettingItem[] settingItems = {
      new SettingItem(R.string.settingBackup, R.drawable.setting_sync_mgr, null),
      new SettingItem(R.string.settingUser, R.drawable.setting_user, "com.lanreVex.SettingUserMgr"),
      new SettingItem(R.string.settingTypeMgr, R.drawable.setting_type_mgr, "com.lanreVex.SettingMainTypeMgr"),
      new SettingItem(R.string.tradeTargetMgr, R.drawable.trade_target_mgr, "com.lanreVex.SettingTradeTargetMgr"),
      new SettingItem(R.string.settingPasswordMgr, R.drawable.setting_password_mgr, "com.lanreVex.SettingPasswordMgr"),
      new SettingItem(R.string.txtSoftIntroduce, R.drawable.setting_soft_introduce, "com.lanreVex.SoftIntroduce"),
      new SettingItem(R.string.settingFeedback, R.drawable.setting_feedback, "com.lanreVex.SettingFeedback"),
      new SettingItem(R.string.settingAbout, R.drawable.setting_about, "com.lanreVex.SettingAbout") 
};

  
  ListView listView;
  /**
   * Null until the first startSync; results that arrive before then are dropped.
   */
  ActivityResultHandler resultHandler;
  private AdapterView.OnItemClickListener itemClickListener = new SettingTabItemClickListener(this);

  /**
   * Each call builds a new controller and task set and replaces resultHandler.
   */
  final void startSync() {
    final SyncTaskController syncController = new SyncTaskController(this);
    // Stored before the start, so results that come back while the sync runs reach this
    // controller.
    resultHandler = syncController;
    final TaskManager taskManager = new TaskManager(syncController);
    // SyncManager adds the sync's tasks to this manager before it is handed to the controller.
    SyncManager.createSyncTask(taskManager);
    syncController.setSyncTask(taskManager);
    syncController.setResultListener(new BackupTimeListener());
    syncController.setTitleAndMessage(R.string.txtSynData, R.string.txtPreparing);
    syncController.startWithOptions(false, true);
  }
  
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Every result code, including cancel, is forwarded, unlike the feedback screen, which
    // forwards only OK.
    if (resultHandler != null) {
      resultHandler.handleActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.setting_item_list);

    listView = (ListView) findViewById(R.id.settingList);
    // The adapter gets settingItems itself, so list position i is settingItems[i].
    listView.setAdapter(new SettingTabAdapter(this, R.layout.list_item_setting_tab, settingItems));
    listView.setOnItemClickListener(itemClickListener);

    final Button closeBtn = (Button) findViewById(R.id.btnBack);
    closeBtn.setText(R.string.txtBack);
    closeBtn.setOnClickListener(new SettingTabCloseListener(this));

    final Button addBtn = (Button) findViewById(R.id.btnOK);
    // The menu has no add action, so the OK button is hidden.
    addBtn.setVisibility(View.GONE);

    // 标题内容
    final TextView title = (TextView) findViewById(R.id.tvTitle);
    title.setText(R.string.txtSetting);
  }

}
