/*
 * Screen for adding or editing an outgo sub-type under a parent type. It needs a positive parent
 * id in the intent; without one it shows a prompt and closes. A positive record id loads the
 * existing entry and shows the delete button. Otherwise a new entry is created. Either way the
 * parent id is set on the entry before it is handed to the base class with setItem and initViews.
 */
package com.lanreVex;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrovan.data.OutgoSubType;

/**
 * 子分类输入。
 */
public class InputType extends InputBasicItem {

    /**
     * 处理正在添加的子项信息
     */
    private OutgoSubType subType;
    /**
     * 其父分类id
     */
    private long parentRecordId;

    @Override
    protected final InputFilter[] getNameFilters() {
        // Names are limited to 20 characters.
        return new InputFilter[] { new InputFilter.LengthFilter(20) };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_name);

        long recordId = getIntent().getLongExtra("Record_Id", -1);
        parentRecordId = getIntent().getLongExtra("Parent_Record_Id", -1);

        // The parent id defaults to -1 when absent, so both a missing and a non-positive id end
        // the screen here.
        if (parentRecordId <= 0) {
            AppUtils.showAnimationWithMessage(InputType.this, null, 0, null,
                    R.string.txtInvalidMainTypePrompt);
            finish();
            return;
        }

        // title
        final TextView title = (TextView) findViewById(R.id.tvTitle);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        title.setText(R.string.txtAddSubType);
        // Only a positive record id counts as an edit; the default of -1 means a new entry.
        if (recordId > 0) {
            title.setText(R.string.txtEditSubType2);
            deleteButton.setVisibility(View.VISIBLE);
            subType = OutgoSubType.loadById(recordId);
        }
        else {
            subType = new OutgoSubType();
        }

        // The parent id from the intent is applied even to a loaded entry, overriding any stored
        // parent.
        subType.setParentId(parentRecordId);
        setItem(subType);
        initViews();
    }
}
