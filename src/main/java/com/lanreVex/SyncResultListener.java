/*
 * Record filter that stores the first UUID-list entry of the task as the session password and then
 * saves the session. It returns true only in that case. A null task or result, a disabled result
 * or an empty list returns false and changes nothing.
 */
package com.lanreVex;

import com.lanrovan.UserSession;
import com.lanrovan.task.ParseResult;
import com.lanrovan.task.RecordFilter;
import com.lanrovan.task.Task;
import com.lanrovan.task.UuidListParser;

import java.util.ArrayList;

/**
 * 从服务器取回密码后设置新密码
 */
final class SyncResultListener implements RecordFilter {
    
    private SyncTaskController dialog;

    SyncResultListener(SyncTaskController dialog) {
        this.dialog = dialog;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean accept(Task task, ParseResult parseResult) {
        boolean accepted = false;
        if (task != null && parseResult != null && parseResult.enabled) {
            // 取服务器返回的密码
            ArrayList<String> passwordList = ((UuidListParser)task).getUuids();
            if (passwordList != null && passwordList.size() > 0) {
                UserSession.getInstance().setPassword(passwordList.get(0));
                UserSession.getInstance().save();
                accepted = true;
            }
        }
        return accepted;
    }

}
