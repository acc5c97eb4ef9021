package com.lanreVex;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanrovan.data.DataUtil;

/**
 * 旅行计划统计列表，显示名称和金额
 */
final class NameMoneyCursorAdapter extends SimpleCursorAdapter {
    
    private String[] columnNames;
    private LayoutInflater inflater;
    /**
     * Target views in the same order as the from columns: index 0 is the name, index 1 is the
     * money.
     */
    private static final int[] viewIds = {
        R.id.nameView, 
        R.id.moneyView
    };

    public NameMoneyCursorAdapter(Context context, Cursor c, String[] from) {
        super(context, R.layout.travelplans_stat_list_item,  c, from, viewIds);
        inflater = LayoutInflater.from(context);        
        this.columnNames = from;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // With a null cursor the row keeps whatever text it already shows.
        if (cursor != null && inflater != null) {
            View v = view;
            if (view == null) {
                v = inflater.inflate(R.layout.travelplans_stat_list_item,  null);
            }
    
            int columnIndex = cursor.getColumnIndexOrThrow(columnNames[1]);
            long cents = cursor.getLong(columnIndex);
            String text = DataUtil.format(DataUtil.toDouble(cents), 2);
            ((TextView) v.findViewById(viewIds[1])).setText(text);
    
            columnIndex = cursor.getColumnIndexOrThrow(columnNames[0]);
            String name = cursor.getString(columnIndex);
            ((TextView) v.findViewById(viewIds[0])).setText(name);
        }
    }

}
