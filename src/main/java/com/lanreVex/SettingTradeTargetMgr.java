/*
 * Lists the enabled trade targets from TBL_TRADETARGET in orderno order and opens InputTradeTarget
 * to edit one. The back and add buttons share SettingTradeTargetClickListener, and plain row
 * clicks go to TradeTargetItemClickListener. The context-menu edit item calls openTradeTarget with
 * the clicked position, which passes the row's _id as Record_Id with request code 0.
 */
package com.lanreVex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanrovan.AppContext;

public class SettingTradeTargetMgr extends LanrovanActivity {
  private ListView listView;

  private ListAdapter adapter;

  private View.OnClickListener clickListener = new SettingTradeTargetClickListener(this);
  
  final void openTradeTarget(final int position) {
    final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
    // When the position gives no cursor, 0 is sent as Record_Id.
    final long recordId = (cursor != null) ? cursor.getLong(cursor.getColumnIndexOrThrow("_id")) : 0;

    final Intent newIntent = AppUtils.newIntent(this, InputTradeTarget.class);
    newIntent.putExtra("Record_Id", recordId);

    startActivityForResult(newIntent, 0);
  }

  @Override
  public boolean onContextItemSelected(final MenuItem mi) {
    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mi.getMenuInfo();
    switch (mi.getItemId()) {
    case R.id.idEdit:
      openTradeTarget(info.position);
      break;

    default:
      break;
    }

    // Returning false lets normal context-menu handling continue.
    return false;
  }
  
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting_item_list);
    // 添加 返回按钮
    Button closeBtn = (Button) findViewById(R.id.btnBack);
    closeBtn.setText(R.string.txtBack);
    closeBtn.setOnClickListener(clickListener);
    // 标题内容
    TextView title = (TextView) findViewById(R.id.tvTitle);
    title.setText(R.string.tradeTargetMgr);

    Button addBtn = (Button) findViewById(R.id.btnOK);
    addBtn.setText("");
    addBtn.setBackgroundResource(R.drawable.btn_add_trip);
    addBtn.setOnClickListener(clickListener);

    listView = (ListView) findViewById(R.id.settingList);

    // I. 设置list
    String sql = "select id as _id, name as _name from TBL_TRADETARGET where enable = 1 ORDER BY orderno asc";
    // Unlike the main type and subtype screens, this ignores BasicSortStyle and always sorts by
    // orderno.
    Cursor cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
    // The activity manages this cursor's lifecycle, so it is not closed here.
    startManagingCursor(cursor);
    adapter = new SimpleCursorAdapter(this, R.layout.list_item_only_title, cursor, new String[] {
      "_name"
    }, new int[] {
      R.id.listItem
    });

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new TradeTargetItemClickListener(this));
  }
}
