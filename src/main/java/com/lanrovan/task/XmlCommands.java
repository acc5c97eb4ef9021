/*
 * Builds the XML request messages sent to the server as strings. Every message starts with the
 * shared <wac> header from appendHeader, holds one wac-command element whose request attribute
 * selects the command, and ends by closing </wac>. The append methods write a full message into a
 * caller's buffer and return how many records the data classes added; the build methods return a
 * new string. Modify times, branch tag, IMEI and version are read from the user session and device
 * profile at call time.
 */
package com.lanrovan.task;

import com.lanrovan.AppContext;
import com.lanrovan.DeviceProfile;
import com.lanrovan.UserSession;
import com.lanrovan.data.Budget;
import com.lanrovan.data.IncomeRecord;
import com.lanrovan.data.NewsType;
import com.lanrovan.data.NoteRecord;
import com.lanrovan.data.Outgo;
import com.lanrovan.data.TradeTarget;
import com.lanrovan.data.TransferInfo;
import com.lanrovan.data.TravelPlan;
import com.lanrovan.data.UseStatistics;

/**
 * The source data for synchronize data.
 */
public abstract class XmlCommands {
    /**
     * Build request command string for the data of a month.
     * @param buffer The buffer for output request command.
     * @return The number of records appended, 0 if buffer is null.
     */
    public static long appendMonthCommand(long year, long month, StringBuffer buffer) {
        // A null buffer returns 0 before anything is written; otherwise the header and command are
        // written even when no records follow, so a count of 0 still leaves a complete, empty
        // command in the buffer.
        long recordCount = 0;
        if (buffer == null) {
            return recordCount;
        }
        
        appendHeader(buffer);

        // Get data
        buffer.append("<wac-command request=\"1\" basemodifytime=\"");
        // The base is the month's own modify time read with the false flag, while
        // buildMonthDataRequest reads the same month with true.
        buffer.append(UserSession.getMonthModifyTime(year, month, false));
        buffer.append("\" branchTag=\"" + UserSession.getInstance().getBranchTag() + "\">");
        
        // Record types are appended in a fixed order: outgo, income, transfer, note, budget. All of
        // them go inside the single wac-command element.
        recordCount = recordCount + Outgo.writeMonthXml(year, month, buffer);
        recordCount = recordCount + IncomeRecord.exportMonthXml(year, month, buffer);
        recordCount = recordCount + TransferInfo.writeUnsyncedXml(year, month, buffer);
        recordCount = recordCount + NoteRecord.exportMonthXml(year, month, buffer);
        // Each writer returns how many records it appended, and the sum is what the caller gets
        // back.
        recordCount = recordCount + Budget.writeBudgetsXml(year, month, buffer);
       
        buffer.append("</wac-command></wac>");
        return recordCount;
    }
    
    public static long appendTravelCommand(StringBuffer buffer) {
        long recordCount = 0;
        if (buffer == null) {
            return recordCount;
        }
        
        appendHeader(buffer);

        // Get data
        buffer.append("<wac-command request=\"1\" basemodifytime=\"");
        // Travel plans are always sent with base time 0 rather than a stored modify time.
        buffer.append("0");
        buffer.append("\" branchTag=\"" + UserSession.getInstance().getBranchTag() + "\">");
        
        recordCount = recordCount + TravelPlan.appendAllXml(buffer);
       
        buffer.append("</wac-command></wac>");
        return recordCount;
    }
    
    /**
     * 取得交易对象的数据
     */
    public static long appendTradeTargetCommand(StringBuffer buffer, boolean fetchAll) {
        long recordCount = 0;
        if (buffer == null) {
            return 0;
        }
        
        appendHeader(buffer);

        // Get data
        buffer.append("<wac-command request=\"1\" basemodifytime=\"");
        // Unlike the month and travel commands, no branchTag attribute is added here.
        buffer.append(UserSession.getInstance().getBaseModifyTime(false));
        buffer.append("\">");
        
        recordCount = recordCount + TradeTarget.exportXml(buffer, fetchAll);
       
        buffer.append("</wac-command></wac>");
        return recordCount;
    }
    
    /**
     * Create a count request with count 0.
     * @return The XML request message string .
     */
    public static String buildEmptyCountRequest() {
        return buildCountRequest(0);
    }
    
    /**
     * Create a count request.
     * @param count The count sent to the web site.
     * @return The XML request message string .
     */
    public static String buildCountRequest(int count) {
        StringBuffer buffer = new StringBuffer();
        
        appendHeader(buffer);

        // == Set CountRequest ==
        buffer.append("<wac-command request=\"0\"");
        buffer.append(" count=\"");
        buffer.append(count);
        buffer.append("\"/>");

        buffer.append("</wac>");
        return buffer.toString();
    }

    
    /**
     * Create a message that sets the multiPhone preference.
     * @return The XML request message string, null if the flag is negative.
     */
    public static String buildMultiPhonePrefer(long multiPhoneFlag) {
        // A negative flag means no message at all; callers must handle null.
        if (multiPhoneFlag < 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer(100);
        appendHeader(buffer);
        
        buffer.append("<wac-command request=\"10\">");
        buffer.append("<wac-prefer key='multiPhone'>");
        // Only the lowest bit is sent, so 3 gives 1 and 2 gives 0.
        buffer.append(multiPhoneFlag & 1L);
        buffer.append("</wac-prefer>");
        buffer.append("</wac-command>");

        buffer.append("</wac>");
        return buffer.toString();
    }
    
    /**
     * 发送一个请求返回特定月份信息
     * @param year
     * @param month
     * @return 一个xml字符串，形如<wac version="" platform="android" appver=""><wac-command request="2"><wac-data month="" year="">
     */
    public static String buildMonthDataRequest(long year, long month) {
        StringBuffer buffer = new StringBuffer();
        
        appendHeader(buffer);
        
        buffer.append("<wac-command request=\"2\" startline=\"0\" maxrecord=\"99999\"");
        // acceptBranchTags is added only for a positive branch tag, for example tag 7 gives
        // acceptBranchTags="7"; with tag 0 the attribute is left out.
        if (UserSession.getInstance().getBranchTag() > 0) {
            buffer.append(" acceptBranchTags=\"");
            buffer.append(UserSession.getInstance().getBranchTag());
            buffer.append("\"");            
        }
        buffer.append(">");
        buffer.append("<wac-data year=\"");
        buffer.append(year);
        buffer.append("\" month=\"");
        buffer.append(month);
        buffer.append("\" lastmodifytime=\"");
        buffer.append(UserSession.getMonthModifyTime(year, month, true));
        buffer.append("\"/>");
        buffer.append("</wac-command></wac>");
        return buffer.toString();
    }
    
    /**
     * cmd is inserted unescaped between the command tags, so it must already be a well-formed XML
     * fragment.
     */
    public static String buildRawRequest(String cmd) {
        StringBuffer buffer = new StringBuffer();
        appendHeader(buffer);
        
        buffer.append("<wac-command request=\"1\" ");
        buffer.append("basemodifytime=\"");
        buffer.append(UserSession.getInstance().getBaseModifyTime(false));
        buffer.append("\"");
        buffer.append(">");
        buffer.append(cmd);
        buffer.append("</wac-command></wac>");
        
        return buffer.toString();
    }
    
    public static String buildLoginRequest(String account, String pwd, String email) {
        StringBuffer buffer = new StringBuffer(256);
        
        appendHeader(buffer);
        buffer.append("<wac-command request=\"9\">");
        // Account and password elements appear only when both are non-null; the email element is
        // always written.
        if (account != null && pwd != null) {
            buffer.append("<wac-account>");
            buffer.append(escapeXml(account));
            buffer.append("</wac-account><wac-pwd>");
            buffer.append(escapeXml(pwd));
            buffer.append("</wac-pwd>");
        }
        buffer.append("<wac-email>");
        buffer.append(escapeXml(email));
        buffer.append("</wac-email>");
        
        // IMEI, if available
        String imeiString = UserSession.getInstance().getImei();
        // The IMEI is appended as read, without escaping, and left out entirely when the session
        // has none.
        if (imeiString != null) {
            buffer.append("<wac-imei>");
            buffer.append(imeiString);
            buffer.append("</wac-imei>");            
        }
        
        buffer.append("</wac-command></wac>");
        return buffer.toString();
    }
    
    public static String buildSystemInfoRequest() {
        StringBuffer buffer = new StringBuffer(100);
        appendHeader(buffer);
       
        buffer.append("<wac-command request=\"4\">");
        buffer.append("<wac-system>").append(AppContext.platform).append("</wac-system>");
        buffer.append("<wac-version>").append(UserSession.getInstance().getAppVersion()).append("</wac-version>");
        // The resolution value sent here is 4, while the feedback and news type requests send 1.
        buffer.append("<wac-resolution>").append(4).append("</wac-resolution>");
        buffer.append("</wac-command>");
       
        buffer.append("</wac>");
        return buffer.toString();
    }
    
    public static String buildFeedbackRequest(String feedback) {
        StringBuffer buffer = new StringBuffer(256);
        appendHeader(buffer);
       
        // Feedback also carries the base modify time, read with the false flag like the data
        // commands.
        buffer.append("<wac-command request=\"7\" basemodifytime=\"");
        buffer.append(UserSession.getInstance().getBaseModifyTime(false));
        buffer.append("\">");
        buffer.append("<wac-system>").append(AppContext.platform).append("</wac-system>");
        buffer.append("<wac-version>").append(UserSession.getInstance().getAppVersion()).append("</wac-version>");
        buffer.append("<wac-resolution>").append(1).append("</wac-resolution>");
        // Feedback is user text, so it is escaped before being placed in the element.
        buffer.append("<wac-feedback>").append(escapeXml(feedback)).append("</wac-feedback >");
        buffer.append("</wac-command>");
       
        buffer.append("</wac>");
        return buffer.toString();
    }
    
    /**
     * 创建XML头结构，使用当前用户信息和RES作为参数
     * 
     * @param buffer 需要引用该方法的客户对象提供的 StringBuffer，以便存储数据
     */
    private static void appendHeader(StringBuffer buffer) {
        // With a null buffer nothing is written; the public builders either allocate their own
        // buffer or return before calling this.
        if (buffer == null) {
            return;
        }

        // Opens the root element without closing it; every caller must append its own </wac> after
        // the command.
        buffer.append("<wac version=\"" + AppContext.protocolVersion + "\" platform=\"" + AppContext.platform +
                "\" appVer=\"");
        buffer.append(UserSession.getInstance().getAppVersion());
        buffer.append("\" mc=\"");
        buffer.append(DeviceProfile.getInstance().getMachineCode());
        String locale = DeviceProfile.getInstance().getLocale();
        // The locale attribute is written only when the device profile returns one; the machine
        // code is always written.
        if(null != locale) {
            buffer.append("\" locale=\"");
            buffer.append(locale);            
        }
        buffer.append("\">");
    }

    /**
     * Build an message for synchronizing time.
     * 
     * @return The XML request message string.
     */
    public static String buildSyncTimeRequest() {
        StringBuffer buffer = new StringBuffer(100);
        appendHeader(buffer);

        buffer.append("<wac-command request=\"5\"");
        buffer.append(" basemodifytime=\"");
        // Read with the true flag, unlike the other builders; a value of 0 or less also adds
        // defaultmodifytime from the session.
        long basemodifytime = UserSession.getInstance().getBaseModifyTime(true);
        buffer.append(basemodifytime);
        if (basemodifytime <= 0) {
            buffer.append("\" defaultmodifytime=\"");
            buffer.append(UserSession.getInstance().getDefaultModifyTime());
        }
        buffer.append("\">");
        buffer.append("</wac-command>");

        buffer.append("</wac>");
        return buffer.toString();
    }

    /**
     * Replace "&" with "&amp;", "<" with "&lt;", ">" with "&gt;", "\"" with "&quot;"
     * and "'" with "&apos;".
     * @param message The message to format
     * @return The new string, null if message is null.
     */
    private static String escapeXml(String message) {
        if (message == null) {
            return message;
        }

        // The two arrays are paired by index, and & must stay first. If it were replaced later,
        // the & inside &lt; would become &amp;lt;.
        String[] pattern1 = {"&", "<", ">", "\"", "'"};
        String[] pattern2 = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"};

        StringBuffer strTemp;
        String strReturn = message;

        // == 1. Replace "&" with "&amp;" first! == 
        
        for (int i = 0; i < pattern1.length; i++) {
            // Each pass runs on the output of the previous one: a&<b becomes a&amp;<b after the
            // first pass and a&amp;&lt;b after the second.
            String oldString = pattern1[i];
            String newString = pattern2[i];

            if (strReturn == null || oldString == null || newString == null) {
                return null;
            }

            strTemp = new StringBuffer();

            // Each match copies the text before it plus the replacement, then the search continues
            // on the rest. For example, a<b becomes a&lt;b.
            int index = strReturn.indexOf(oldString);
            while (index != -1) {
                strTemp.append(strReturn.substring(0, index) + newString);
                strReturn = strReturn.substring(index + oldString.length());
                index = strReturn.indexOf(oldString);
            }

            // Appends the text after the last match; with no match strTemp is empty, so the string
            // passes through unchanged.
            strReturn = strTemp.append(strReturn).toString();
        }

        return strReturn;
    }
    
    public static String buildNewsTypeRequest() {
        StringBuffer buffer = new StringBuffer(256);
        appendHeader(buffer);
       
        buffer.append("<wac-command request=\"6\" basemodifytime=\"");
        // The stored news version is sent as the base modify time, the value NewsParseTask saves
        // after a successful parse.
        buffer.append(UserSession.getInstance().getNewsVersion());
        buffer.append("\">");
        buffer.append("<wac-system>").append(AppContext.platform).append("</wac-system>");
        buffer.append("<wac-version>").append(UserSession.getInstance().getAppVersion()).append("</wac-version>");
        buffer.append("<wac-resolution>").append(1).append("</wac-resolution>");
        buffer.append("<wac-newstype>");
        NewsType.appendEnabledUuids(buffer);
        buffer.append("</wac-newstype>");
        buffer.append("</wac-command>");
       
        buffer.append("</wac>");
        return buffer.toString();
    }
    public static String buildImeiRequest() {
        StringBuffer buffer = new StringBuffer(100);
        appendHeader(buffer);

        buffer.append("<wac-command request=\"11\">");
        buffer.append("<wac-resolution>").append(4).append("</wac-resolution>");
        String imeiString = UserSession.getInstance().getImei();
        if (imeiString != null) {
            buffer.append("<wac-imei>").append(imeiString).append("</wac-imei>");            
        }
        buffer.append("</wac-command>");
        
        buffer.append("</wac>");
        return buffer.toString();
    }
    
    /**
     * 使用统计
     * @return The XML request message string, null if no statistics were appended.
     */
    public static String buildUseStatisticsRequest() {
        StringBuffer buffer = new StringBuffer(100);
        appendHeader(buffer);

        buffer.append("<wac-command request=\"12\">");
        // The header and command are built before the count is known; when no old statistics were
        // appended the whole string is dropped and null returned, which lets the task manager skip
        // queuing a statistics upload.
        int count = UseStatistics.appendOldStatistics(buffer);
        buffer.append("</wac-command>");
        
        buffer.append("</wac>");
        return count > 0 ? buffer.toString() : null;
    }
}
