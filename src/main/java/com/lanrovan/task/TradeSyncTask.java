/*
 * Turns the elements of a trade sync response into entities. The inherited XmlDataParser walks the
 * XML, calls parseEntity for each element and saves whatever entity comes back. Which tags are
 * recognised depends on whether the session's user id is zero. After parsing, onPostExecute stores
 * the result's version as the synced version for the year and month set earlier, so setYear and
 * setMonth must be called before the task finishes.
 */
package com.lanrovan.task;

import android.util.Log;

import com.lanrovan.UserSession;
import com.lanrovan.data.BaseEntity;
import com.lanrovan.data.Budget;
import com.lanrovan.data.IncomeRecord;
import com.lanrovan.data.NoteRecord;
import com.lanrovan.data.Outgo;
import com.lanrovan.data.TransferInfo;
import com.lanrovan.data.TravelPlan;

import org.w3c.dom.Element;

public final class TradeSyncTask extends XmlDataParser {

    /**
     * Year and month key the synced version written in onPostExecute; both stay zero unless their
     * setters are called first.
     */
    private long year;

    private long month;

    @Override
    protected final BaseEntity parseEntity(String nodeName, Element tradeNode) {

        BaseEntity entity = null;

        if (nodeName != null && tradeNode != null) {
            boolean isGuest = (UserSession.getInstance().getUserId() == 0);

            // Tags match case-insensitively, so "O" and "o" both give an Outgo; an unknown tag
            // leaves entity null.
            if (nodeName.equalsIgnoreCase("o"))
                entity = Outgo.fromXml(tradeNode);
            else if (nodeName.equalsIgnoreCase("p"))
                entity = IncomeRecord.fromXml(tradeNode);
            else if (nodeName.equalsIgnoreCase("cd"))
                entity = TravelPlan.fromXmlElement(tradeNode);

            // Only a session with user id zero gets the extra tags. An ids-rectify element yields
            // no entity: it is passed back through the final handleElement, which parses its "cd"
            // descendants and its other children as entities in their own right.
            if (entity == null && isGuest) {
                if (nodeName.equalsIgnoreCase("q"))
                    entity = TransferInfo.fromXml(tradeNode);
                else if (nodeName.equalsIgnoreCase("bn"))
                    entity = NoteRecord.fromXmlElement(tradeNode);
                else if (nodeName.equalsIgnoreCase("bp"))
                    entity = Budget.fromXml(tradeNode);
                else if (nodeName.equalsIgnoreCase("ids-rectify"))
                    this.handleElement(tradeNode);
            }

        }

        // Null when either argument is null or the tag is not recognised for this session.
        return entity;
    }

    public final void setYear(long year) {
        this.year = year;
    }

    @Override
    protected final void onPostExecute() {
        // The version is recorded only for an enabled result. A failure is logged only when it
        // carries a message, and it never stops the super call below.
        if (result.enabled) {
            try {
                UserSession.setUserSyncedVersion(year, month, result.version);
            } catch (Exception e) {
                if (e.getMessage() != null)
                {
                    Log.e("XmlParserTradeTask", "postAction exception: " + e.getMessage());
                }
            }
        }

        super.onPostExecute();
    }

    public final void setMonth(long month) {
        this.month = month;
    }

}
