/*
 * Lists the enabled main types from TBL_OUTGOMAINTYPEINFO and opens screens for them. onCreate
 * reads BasicSortStyle to sort the rows by orderno (value 0) or by pinyin (any other value), then
 * binds the cursor through MainTypeCursorAdapter. Row clicks go to MainTypeItemClickListener, and
 * the back and add buttons go to MainTypeClickListener. editMainType opens InputMainType and
 * openSubTypes opens SettingSubTypeMgr. Each passes the row's _id as Record_Id with request code
 * 0.
 */
package com.lanreVex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.EventLogger;

public class SettingMainTypeMgr extends LanrovanActivity {
  ListView listView;
  private ListAdapter adapter;

  private View.OnClickListener clickListener = new MainTypeClickListener(this);

  final void editMainType(final int position) {
    final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
    // When the position gives no cursor, -1 is sent as Record_Id.
    final long recordId = (cursor != null) ? cursor.getLong(cursor.getColumnIndexOrThrow("_id")) : -1L;

    final Intent newIntent = AppUtils.newIntent(this, InputMainType.class);
    newIntent.putExtra("Record_Id", recordId);

    startActivityForResult(newIntent, 0);
  }

  final void openSubTypes(final int position) {
    final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
    // Same lookup as editMainType, with -1 when there is no cursor.
    final long recordId = (cursor != null) ? cursor.getLong(cursor.getColumnIndexOrThrow("_id")) : -1L;

    final Intent newIntent = AppUtils.newIntent(this, SettingSubTypeMgr.class);
    newIntent.putExtra("Record_Id", recordId);

    startActivityForResult(newIntent, 0);
  }

  // A row opens the main type's editor.
  static void selectItem(final SettingMainTypeMgr mgr, final int position) {
    mgr.editMainType(position);
  }

  // The row button carries the main type id; the subtypes of the row holding it open.
  final void selectMainType(final int id) {
    // Linear scan comparing each row's item id with id. For example, if id 7 sits at row 2, the
    // subtypes for position 2 open. When no row matches, nothing opens.
    for (int i = 0; i < listView.getCount(); i++) {
      if (listView.getItemIdAtPosition(i) == id) {
        openSubTypes(i);
        return;
      }
    }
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
    title.setText(R.string.settingTypeMgr);

    Button addBtn = (Button) findViewById(R.id.btnOK);
    addBtn.setText("");
    addBtn.setBackgroundResource(R.drawable.btn_add_trip);
    addBtn.setOnClickListener(clickListener);

    listView = (ListView) findViewById(R.id.settingList);

    // I. 设置list
    final long isByPinYin = EventLogger.getLong("BasicSortStyle", 0L);
    // Only rows with enable = 1 are listed. The id is aliased to _id because cursor adapters need
    // a column by that name.
    String sql = "select id as _id, name as _name from TBL_OUTGOMAINTYPEINFO where enable = 1 ";
    if (isByPinYin == 0L) { // 0 按用户自定义排序
      sql += " ORDER BY orderno ASC ";
    } else {
      sql += " ORDER BY pinyin ASC "; // 其他按拼音排序
    }
    final Cursor rCursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
    // The activity manages this cursor's lifecycle, so it is not closed here.
    startManagingCursor(rCursor);
    adapter = new MainTypeCursorAdapter(this, SettingMainTypeMgr.this,
        R.layout.list_item_with_button, rCursor, new String[] {
          "_name", "_id"
        }, new int[] {
          R.id.listContent
        });

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new MainTypeItemClickListener(this));
  }

}
