package com.lanreVex;

import android.content.Intent;

/**
 * 处理子页面返回的结果
 */
public interface ActivityResultHandler {
    /**
     * 处理子页面返回的结果
     * @param reqCode int 请求标识
     * @param resultCode int 处理结果标识
     * @param data Intent 返回的数据
     */
    void handleActivityResult(int reqCode, int resultCode, Intent data);

}
