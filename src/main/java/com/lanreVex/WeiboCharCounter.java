/*
 * Text watcher that counts characters against a maximum and shows the remaining or excess count in
 * a TextView. onTextChanged keeps textLength current, and isWithinLimit checks that stored length,
 * so its answer reflects the last text change.
 */
package com.lanreVex;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * 用于微博字数统计
 */
public final class WeiboCharCounter implements TextWatcher {
    
    /**
     * 最大长度
     */
    private int maxCount;
    
    /**
     * 输入的文本长度
     */
    private int textLength;

    /**
     * 上下文
     */
    private Context context;
    
    /**
     * 用于显示字数的TextView对象
     */
    private TextView textView;
    
    /**
     * 构造函数
     * @param context 上下文
     * @param textView 用于显示字数的TextView对象
     * @param maxCount 最大字数
     */
    WeiboCharCounter(Context context, TextView textView, int maxCount) {
        this.maxCount = maxCount;
        this.context = context;
        this.textView = textView;
        
        // Before any text is entered, the view shows the full maximum as remaining.
        this.textView.setText(this.context.getResources()
                .getString(R.string.weiboCharacterCanInput, maxCount));
    }
    
    /**
     * 验证是否超出长度范围  
     * @return boolean true当前输入在可接受范围，false超出了范围
     */
    public final boolean isWithinLimit() {
        // textLength stays zero until the first text change, so before any typing this passes
        // whenever maxCount is not negative.
        int countNum = this.maxCount - this.textLength;
        
        // Going over the limit shows a message and returns false, while text exactly at the limit
        // still passes.
        if (countNum < 0) { 
            AppUtils.showAnimationWithMessage(this.context, null,
                    0, null, R.string.txtCountOutBound);
            
            return false;
        }
        
        return true;
    }
    
    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s,
                                        int start, int count, int after) {
    }

    /**
     * 改变字数统计文本
     * @param s 输入的字符串
     * @param start 开始位置
     * @param before 之前字符串的长度
     * @param count 当前字符串的长度
     */
    @Override
    public final void onTextChanged(CharSequence s, int start,
            int before, int count) {
        // Counts the whole text, not just the changed range, so start, before and count are not
        // used.
        this.textLength = s.length();
        
        int countNum = this.maxCount - this.textLength;
        
        // With a maximum of 140 and 150 characters, countNum is -10, so the view shows 10 as the
        // excess in red and is disabled. With 130 characters it shows 10 remaining in the normal
        // color and is enabled.
        if (countNum < 0) {
            this.textView.setText(this.context.getResources()
                    .getString(R.string.weiboInputTextExceedCount, -countNum));
            this.textView.setTextColor(this.context
                    .getResources().getColor(R.color.text_color_red));
            this.textView.setEnabled(false);
        } else {
            this.textView.setText(this.context.getResources()
                    .getString(R.string.weiboCharacterCanInput, countNum));
            this.textView.setTextColor(this.context
                    .getResources().getColor(R.color.text_color_cambridge_blue));
            this.textView.setEnabled(true);
        }
    }
}
