/*
 * Lists the enabled subtypes of one main type and opens InputType to edit them. The main type's id
 * arrives as the Record_Id extra. Subtype ids are grouped by parent: parent p owns the ids from
 * p*10000 up to but not including (p+1)*10000. onCreate queries TBL_OUTGOSUBTYPEINFO for that
 * range, sorted by orderno or pinyin according to BasicSortStyle. openSubType is reached from the
 * context-menu edit item and passes on both the row's _id and the parent id.
 */
package com.lanreVex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.EventLogger;

public class SettingSubTypeMgr extends LanrovanActivity {
  private ListView listView;

  private SimpleCursorAdapter adapter;

  Button addButton;
  Button backButton;
  /**
   * Stays -1 if the extra is missing; the query range is then -10000 up to 0.
   */
  long parentRecordId = -1;

  private View.OnClickListener clickListener = new SubTypeClickListener(this);
  
  final void openSubType(final int position) {
    final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
    // When the position gives no cursor, 0 is sent as Record_Id, unlike the -1 used for main
    // types.
    final long recordId = (cursor != null) ? cursor.getLong(cursor.getColumnIndexOrThrow("_id")) : 0;

    final Intent newIntent = AppUtils.newIntent(this, InputType.class);
    newIntent.putExtra("Record_Id", recordId);
    newIntent.putExtra("Parent_Record_Id", parentRecordId);

    startActivityForResult(newIntent, 0);
  }

  @Override
  public boolean onContextItemSelected(final MenuItem mi) {
    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) mi.getMenuInfo();
    switch (mi.getItemId()) {
    case R.id.idEdit:
      openSubType(info.position);
      break;

    default:
      break;
    }

    // Returning false lets normal context-menu handling continue, even after the edit screen was
    // opened.
    return false;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting_item_list);

    addButton = (Button) findViewById(R.id.btnOK);
    addButton.setText("");
    addButton.setBackgroundResource(R.drawable.btn_add_trip);
    addButton.setOnClickListener(clickListener);

    TextView title = (TextView) findViewById(R.id.tvTitle);
    title.setText(R.string.settingSubTypeMgr);

    backButton = (Button) findViewById(R.id.btnBack);
    backButton.setText(R.string.txtBack);
    backButton.setOnClickListener(clickListener);

    listView = (ListView) findViewById(R.id.settingList);
    final Intent intent = getIntent();
    parentRecordId = intent.getLongExtra("Record_Id", -1L);

    // I. 设置list
    final long isByPinYin = EventLogger.getLong("BasicSortStyle", 0L);
    // Example: parent 3 selects ids 30000 through 39999. The bounds are boxed as Long so that %d
    // formats them.
    String sql = String.format("select id as _id, name as _name, isdefault as _isdefault from TBL_OUTGOSUBTYPEINFO "
        + "WHERE id >= %d and id < %d and enable = 1 ",
        Long.valueOf(parentRecordId * 10000L), Long.valueOf((parentRecordId + 1L) * 10000L));
    if (isByPinYin == 0L) { // 0 按用户自定义排序
      sql += " ORDER BY orderno ASC ";
    } else {
      sql += " ORDER BY pinyin ASC "; // 其他按拼音排序
    }
    Cursor cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
    startManagingCursor(cursor);
    adapter = new SimpleCursorAdapter(this, R.layout.list_item_only_title, cursor, new String[] {
      "_name"
    }, new int[] {
      R.id.listItem
    });

    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new SubTypeItemClickListener(this));
  }

}
