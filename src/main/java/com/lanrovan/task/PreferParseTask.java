/*
 * Maps each downloaded XML element to the data parser for its element name and hands back the
 * entity built from it, or null when the name is unknown or the entity is dropped. When the
 * session's branch tag is non-zero, scheduled outgo and reminder elements are ignored. Preference
 * elements are applied directly to the user session and saved instead of being returned. With deep
 * parsing on, any entity whose id is not positive is discarded before returning.
 */
package com.lanrovan.task;

import com.lanrovan.AppContext;
import com.lanrovan.EventLogger;
import com.lanrovan.UserSession;
import com.lanrovan.data.AccountInfo;
import com.lanrovan.data.BankParser;
import com.lanrovan.data.BaseEntity;
import com.lanrovan.data.ChannelParser;
import com.lanrovan.data.ImageParser;
import com.lanrovan.data.IncomeMainType;
import com.lanrovan.data.NewsType;
import com.lanrovan.data.OutgoMainType;
import com.lanrovan.data.OutgoSubType;
import com.lanrovan.data.ProductParser;
import com.lanrovan.data.ProjectParser;
import com.lanrovan.data.ReminderParser;
import com.lanrovan.data.ScheduleOutgo;
import com.lanrovan.data.ShortcutsInfo;
import com.lanrovan.data.TradeTarget;
import com.lanrovan.data.TransactionParser;
import com.lanreVex.R;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Parse task for data download.
 */
public final class PreferParseTask extends XmlDataParser {

    /**
     * When true, the entity parsers that take a flag are asked for the deeper form, and entities
     * without a positive id are dropped at the end of parseEntity; it is false until setDeepParse
     * is called.
     */
    private boolean deepParse = false;
    
    @Override
    protected final BaseEntity parseEntity(String name, Element element) {
        if ((name == null) || (element == null)) {
            return null;
        }
        
        BaseEntity result = null;
        // Read once per element; only the "m" and "n" branches use it.
        long branchTag = UserSession.getInstance().getBranchTag();

        if (name.equalsIgnoreCase("h")) {
            result = ProductParser.fromXml(element);
        } else if (name.equalsIgnoreCase("i")) {
            result = ImageParser.fromXml(element);
        } else if (name.equalsIgnoreCase("a")) {
            result = AccountInfo.fromXml(element, deepParse);
        } else if (name.equalsIgnoreCase("b")) {
            result = TransactionParser.fromXml(element, deepParse);
        } else if (name.equalsIgnoreCase("f")) {
            result = ProjectParser.fromXml(element, deepParse);
        } else if (name.equalsIgnoreCase("g")) {
            result = TradeTarget.fromXml(element, deepParse);
        } else if (name.equalsIgnoreCase("d")) {
            result = OutgoMainType.fromXml(element, deepParse);
        } else if (name.equalsIgnoreCase("e")) {
            result = OutgoSubType.fromXml(element, deepParse);
        } else if (name.equalsIgnoreCase("c")) {
            result = IncomeMainType.fromXml(element, deepParse);
        } else if (name.equalsIgnoreCase("m")) {
            // Scheduled items are parsed only for branch tag 0; for any other tag the element is
            // ignored and null returned.
            if (branchTag == 0 ) {    // 暂不处理圈子计划项目
                ScheduleOutgo scheduleOutgo = ScheduleOutgo.fromXml(element);
                // An item not yet generated triggers a status message once per such element, so
                // several pending items send it several times.
                if (scheduleOutgo != null && !scheduleOutgo.isGenerated()) {
                    promptGenerateFixItem();
                }
                result = scheduleOutgo;
            } else {
                result = null;
            }
        } else if (name.equalsIgnoreCase("n")) {
            if (branchTag == 0) {     // 暂不处理圈子计划项目
                ReminderParser reminder = ReminderParser.fromXml(element);
                if (reminder != null && !reminder.isGenerated()) {
                    promptGenerateFixItem();
                }
                result = reminder;                
            } else {
                result = null;
            }
        } else if (name.equalsIgnoreCase("bc")) {
            result = ChannelParser.fromXml(element);
        } else if (name.equalsIgnoreCase("bk")) {
            result = BankParser.fromXml(element);
        } else if (name.equalsIgnoreCase("bo")) {
            result = ShortcutsInfo.fromXml(element);
        } else if (name.equalsIgnoreCase("bb")) {
            result = NewsType.fromXml(element);
        } else if (name.equalsIgnoreCase("wac-prefer")) {
            // A preference element carries its setting name in a "key" attribute and the value as
            // its first child's text; "moneyType" is stored in the session and "multiPhone" is
            // only logged as an event. Other keys are ignored.
            try {
                NamedNodeMap attributes = element.getAttributes();
                if (attributes != null) {
                    for (int index = 0, total = attributes.getLength(); index < total; index++) {
                        String nodeName = attributes.item(index).getNodeName();
                        String nodeValue = attributes.item(index).getNodeValue();

                        if (nodeName.equalsIgnoreCase("key")) {
                            if (nodeValue.equalsIgnoreCase("moneyType")) {
                                Node node = element.getFirstChild();
                                if (node != null && node.getNodeValue() != null) {
                                    UserSession.getInstance().setMoneyType(node.getNodeValue());
                                }
                            } else if (nodeValue.equalsIgnoreCase("multiPhone")) {
                                Node node = element.getFirstChild();
                                if (node != null && node.getNodeValue() != null) {
                                    EventLogger.logEvent("MultiPhoneAccount", node.getNodeValue());
                                }
                            }
                        }
                    }

                    // 保存设置
                    UserSession.getInstance().save();
                }
            } finally {
                // Runs even if reading the attributes throws, so a preference element never yields
                // an entity; the exception itself still propagates to the caller.
                result = null;
            }
        }
        
        // Applies to every branch above: for example, an account parsed with id 0 under deep
        // parsing comes back as null.
        if (deepParse && result != null && result.getId() <= 0) {
            result = null;
        }
        
        return result;
    }
    
    /**
     * The text goes through sendMessage, so it only reaches the listener when notifications are
     * enabled and a listener is set.
     */
    private void promptGenerateFixItem() {
        // 通知正在生成周期和提醒数据
        sendMessage(AppContext.getInstance().getContext().getResources().getString(R.string.promptGenerateFixItem));
    }
    
    public final void setDeepParse(boolean deep) {
        deepParse = deep;
    }
}
