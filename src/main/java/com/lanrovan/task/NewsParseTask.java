/*
 * Turns downloaded news XML into keyword entities and raises a news notification for each one
 * parsed. After the parse, the version carried by the shared result is written to the user session
 * and saved.
 */
package com.lanrovan.task;

import android.util.Log;

import com.lanreVex.AppUtils;
import com.lanrovan.AppContext;
import com.lanrovan.UserSession;
import com.lanrovan.data.BaseEntity;
import com.lanrovan.data.KeywordParser;

import org.w3c.dom.Element;

/**
 * Parse task for downloaded news data.
 */
public final class NewsParseTask extends XmlDataParser {
    @Override
    protected final BaseEntity parseEntity(String name, Element element) {
        if ((name == null) || (element == null)) {
            return null;
        }

        KeywordParser result = null;
        
        // Only "k" elements are handled; any other name yields null. The shared result is marked
        // dirty as soon as one is seen, even if building the entity then fails.
        if (name.equalsIgnoreCase("k")) {
            this.result.dirty = true;
            result = KeywordParser.fromXml(element);
            // Each new item is announced; the notification opens the news list.
            if (result != null) {
                AppUtils.showNewsNotification(AppContext.getInstance().getContext(), result);
            }
        }

        return result;
    }
    
    /**
     * Saves the received news version if the parsing succeeded.
     */
    @Override
    protected final void onPostExecute() {
        if (this.result.enabled) {
            // If setting or saving throws, the error is logged only when it has a message, and
            // super.onPostExecute still runs afterwards.
            try {
                // 保存数据否则下次从版本0开始
                UserSession.getInstance().setNewsVersion(this.result.version);
                UserSession.getInstance().save();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("XmlParserNewsTask", "postAction exception: " + e.getMessage());
                }
            }
        }
        
        super.onPostExecute();
    }
}
