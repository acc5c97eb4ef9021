package com.lanreVex;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanrovan.AppContext;

/**
 * Shows unread news rows and marks the rows shown read when the screen is left.
 */
public class SettingNews extends LanrovanActivity {

  /** The highest id among the rows listed; rows that arrive later stay unread. */
  private long lastShownId;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置界面布局
    setContentView(R.layout.news_list);
    // 清掉被点击的Notification
    final NotificationManager mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // Cancels the notification posted with id 0.
    mNM.cancel(0);
    // 添加 返回按钮
    final Button closeBtn = (Button) findViewById(R.id.btnBack);
    closeBtn.setText(R.string.txtBack);
    final Button addBtn = (Button) findViewById(R.id.btnOK);
    addBtn.setVisibility(View.GONE);

    closeBtn.setOnClickListener(new SettingNewsCloseListener(this));

    // 标题内容
    final TextView title = (TextView) findViewById(R.id.tvTitle);
    title.setText(R.string.settingNews);

    final ListView configListView = (ListView) findViewById(R.id.IOList);

    // Only rows with ISREAD = 0 are listed, highest ORDERNO first.
    final Cursor rCursor = AppContext.getInstance().getDatabase().rawQuery(
        "select id as _id, title, comments from TBL_NEWS "+ "WHERE ISREAD = 0 " + "ORDER BY ORDERNO DESC",
        null);
    startManagingCursor(rCursor);
    while (rCursor.moveToNext()) {
      lastShownId = Math.max(lastShownId, rCursor.getLong(0));
    }
    final ListAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item_line2_news, rCursor,
        new String[] {
            "title", "comments"
        }, new int[] {
            R.id.listitem1, R.id.listitem2
        });

    configListView.setAdapter(adapter);
    configListView.setItemsCanFocus(false);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A rotation lists the same rows again, so they stay unread until the screen is left.
    if (!isChangingConfigurations()) {
      AppContext.getInstance().getDatabase().execSQL("update TBL_NEWS SET ISREAD = 1 WHERE ID <= ?",
          new Object[] { lastShownId });
    }
  }
}
