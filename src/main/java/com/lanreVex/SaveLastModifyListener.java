/*
 * Record filter that stores the parsed version in the user session and saves it. It accepts only
 * when the result is non-null and enabled and the save throws nothing.
 */
package com.lanreVex;

import android.util.Log;

import com.lanrovan.UserSession;
import com.lanrovan.task.ParseResult;
import com.lanrovan.task.RecordFilter;
import com.lanrovan.task.Task;

/**
 * 保存最后一次修改时间戳
 */
final class SaveLastModifyListener implements RecordFilter {

    @Override
    public final boolean accept(Task source, ParseResult parseResult) {
        if (parseResult == null || !parseResult.enabled) {
            return false;
        }
        
        try {
            UserSession.getInstance().setVersion(parseResult.version);
            UserSession.getInstance().save();
        } catch (Exception e) {
            // Any exception rejects the record, but it is logged only when it carries a message.
            if (e.getMessage() != null) {
                Log.e("XmlParserBasicTask", "postAction SaveLastModify exception"
                        + e.getMessage());
            }
            return false;
        }

        return true;
    }
}
