/*
 * Reads the device's preferred access point from the telephony carriers content provider into a
 * plain holder. getPreferredApn builds one instance from the first row of the query and fills only
 * the columns the provider returns; every other outcome ends in null. Only the apn field is
 * visible outside the class, and HttpUtil reads it to decide on a proxy.
 */
package com.lanrovan.util;

import android.database.Cursor;
import android.net.Uri;

import com.lanrovan.AppContext;

/**
 * 网络接入点信息
 */
public final class ApnInfo {

    private int apnId;

    private String name;

    public String apn;

    private String proxy;

    private String port;

    private String user;

    private String password;

    private static final Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * 查询系统的优先接入点
     *
     * @return 优先接入点的信息, note: 某些情况下不一定能查到优先接入点
     */
    public static ApnInfo getPreferredApn() {
        Cursor cursor = null;
        try {
            cursor = AppContext.getInstance().getContext().getContentResolver().query(
                    PREFERRED_APN_URI, null, null, null, null);

            // A null cursor or an empty result falls through to the null return; only the first
            // row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int apnIdIdx = cursor.getColumnIndex("_id");
                int nameIdx = cursor.getColumnIndex("name");
                int apnNameIdx = cursor.getColumnIndex("apn");
                int proxyIdx = cursor.getColumnIndex("proxy");
                int portIdx = cursor.getColumnIndex("port");
                int usernameIdx = cursor.getColumnIndex("user");
                int passwordIdx = cursor.getColumnIndex("password");

                ApnInfo apn = new ApnInfo();

                // getColumnIndex gives -1 for an absent column, which leaves that field at its
                // default of 0 or null instead of failing.
                if (apnIdIdx != -1) {
                    apn.apnId = cursor.getShort(apnIdIdx);
                }

                if (nameIdx != -1) {
                    apn.name = cursor.getString(nameIdx);
                }

                if (apnNameIdx != -1) {
                    apn.apn = cursor.getString(apnNameIdx);
                }

                if (proxyIdx != -1) {
                    apn.proxy = cursor.getString(proxyIdx);
                }

                if (portIdx != -1) {
                    apn.port = cursor.getString(portIdx);
                }

                if (usernameIdx != -1) {
                    apn.user = cursor.getString(usernameIdx);
                }

                if (passwordIdx != -1) {
                    apn.password = cursor.getString(passwordIdx);
                }

                // Returning inside try still runs the finally block, so the cursor is closed on
                // every path.
                return apn;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached when there is no row, or after any exception from the query or the column reads,
        // which is swallowed.
        return null;
    }


}
