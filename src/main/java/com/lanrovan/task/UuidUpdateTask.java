/*
 * Writes server-issued UUIDs into local rows, pairing the i-th UUID with the i-th registered table
 * and id and setting each row's update status to 0. The UUID list arrives through onTaskResult,
 * which the task manager calls with the previous task's payload before starting this task.
 */
package com.lanrovan.task;

import com.lanrovan.AppContext;
import com.lanreVex.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 用服务器返回的UUID更新本地对象
 */
public class UuidUpdateTask extends Task {

    private ArrayList uuids = null;
    private ArrayList updateTargets = new ArrayList();
    @Override
    public final void onTaskResult(Object o) {
        // Anything other than an ArrayList, including null, leaves the previously received list in
        // place.
        if (ArrayList.class.isInstance(o)) {
            uuids = (ArrayList)o;
        }
    }
    
    public UuidUpdateTask() {
        // 同步执行
        super(false);
    }
    
    public final void addUpdateTarget(String tableName, String startId) {
        if (updateTargets == null) {
            updateTargets = new ArrayList();
        }
        
        Hashtable item = new Hashtable();
        item.put("TABLE", tableName);
        item.put("ID", startId);
        
        updateTargets.add(item);
    }
    
    @Override
    protected final boolean execute() {
        try {
            // Fails with code -7 when no list arrived or it holds fewer UUIDs than targets; extra
            // UUIDs are ignored, so 3 UUIDs for 2 targets update only 2 rows.
            if (uuids == null || uuids.size() < updateTargets.size()) {
                result.enabled = false;
                result.count = -7;     // UUID不能得到
                result.remark = "获取新建对象验证码失败，请稍后重新操作!";
                
                return false;
            }
        
            for (int i = 0; i < updateTargets.size(); i++) {
                Hashtable item = (Hashtable)updateTargets.get(i);
                if (item != null) {
                    String sql = String.format("UPDATE %s SET uuid = ?, updatestatus = 0 " +
                            "WHERE id = %s", item.get("TABLE"), item.get("ID"));
                    
                    AppContext.getInstance().getDatabase().execSQL(sql, new Object[] {uuids.get(i)});
                }
            }
            
            return true;
        } catch (Exception e) {
            // Only the first failure is recorded: if the shared result was already disabled, its
            // code and remark are kept.
            if (result.enabled) {
                result.enabled = false;
                result.count = -7;
                result.remark = AppContext.getInstance().getContext().getString(R.string.txtExceptionOper);
                
                if (e.getLocalizedMessage() != null) {
                    result.remark += e.getLocalizedMessage();                    
                } else if (e.getMessage() != null) {
                    result.remark += e.getMessage();
                }
            }
            
            return false;
        }
    }
}
