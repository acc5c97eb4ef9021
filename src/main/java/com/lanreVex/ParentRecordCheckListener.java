/*
 * When the checkbox becomes checked, opens the InputType activity for a result with request code
 * 6, passing the adapter's parentId as "Parent_Record_Id"; unchecking does nothing. The adapter's
 * context must be an Activity, or the cast fails.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

final class ParentRecordCheckListener implements CompoundButton.OnCheckedChangeListener {
    private SubTypePagerAdapter adapter;

    ParentRecordCheckListener(SubTypePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {
        if (isChecked) {
            Intent intent = AppUtils.newIntent(this.adapter.context,
                    InputType.class);
            intent.putExtra("Parent_Record_Id", this.adapter.parentId);
            ((Activity) this.adapter.context).startActivityForResult(intent, 6);
        }
    }
}
