/*
 * Handles taps on the nearby result list. Past the loaded rows, while more pages exist, it
 * advances the page and starts a NearByLoadTask. On a loaded row it turns the record map into a
 * TradeTarget, merges it into a same-named stored target when allowed, saves it and finishes with
 * the saved id.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lanrovan.data.TradeTarget;

import java.util.Hashtable;

/**
 * 点击周边列表项：点在已有结果之后时加载下一页，否则保存所选交易对象并返回
 */
final class NearByItemClickListener implements AdapterView.OnItemClickListener {
    
    private ChooseTargetNearBy nearby;

    NearByItemClickListener(ChooseTargetNearBy nearby) {
        this.nearby = nearby;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With 20 loaded results, position 20 or higher requests the next page when hasMore is
        // set.
        if (nearby.hasMore && position >= nearby.results.size()) {
            nearby.page++;
            (new NearByLoadTask(nearby)).execute(new Integer[0]);
        } else if (nearby.results.get(position) != null) {
            Hashtable<String, String> record = (Hashtable<String, String>) nearby.results.get(position);
            int toastId = -1;
            try {                    
                String name = record.get("name");
                TradeTarget target = new TradeTarget();
                // Double.valueOf and Integer.valueOf throw on a missing or malformed value. That
                // leaves toastId at -1, so no toast appears and the exception propagates.
                target.setLat(Double.valueOf(record.get("lat")));
                target.setLng(Double.valueOf(record.get("lon")));
                target.setSourceId(record.get("sourceid"));
                target.setSourceType(Integer.valueOf(record.get("source")));
                // 名称最多保留60个字符
                if (name != null && name.length() > 60) {
                    name = name.substring(0, 60);
                }
                TradeTarget existing = TradeTarget.findByName(name);
                if (existing == null) {
                    target.setName(name == null ? "" : name);
                } else {
                    // 同名对象没有来源信息或来源相同时，用周边数据更新它
                    if ((existing.getSourceId() == null || existing.getSourceId().equals("")) && existing.getSourceType() == 0L
                            || existing.getSourceType() == target.getSourceType()) {
                        // Reached when the existing target has neither a source id nor a source
                        // type. It is also reached when its source type equals the record's; &&
                        // binds before ||, so a matching type updates the target even if it has a
                        // source id.
                        existing.setLat(target.getLat());
                        existing.setLng(target.getLng());
                        existing.setSourceId(target.getSourceId());
                        existing.setSourceType(target.getSourceType());
                        existing.setName(name == null ? "" : name);
                    }
                    // If the condition failed, the stored target is kept as it was, apart from
                    // being re-enabled and marked modified below.
                    target = existing;
                }
                target.setEnabled(true);
                target.setModified(true);
                target.save();
                toastId = R.string.txtSaveSuccess;
                
                long targetId = target.getId();
                // An id of zero or less after save leaves the screen open; only the toast is
                // shown.
                if (targetId > 0) { 
                    Intent intent = nearby.getIntent();
                    intent.putExtra("Target_ID", targetId);
                    intent.putExtra("ret_id", targetId);
                    nearby.setResult(Activity.RESULT_OK, intent);
                    nearby.finish();
                }
            } finally {
                if (toastId != -1) {
                    AppUtils.showAnimationWithMessage(nearby, null, -1, null, toastId);
                }
            }
        }
    }

}
