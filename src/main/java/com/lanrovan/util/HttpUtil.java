/*
 * Runs one HTTP request through a new Apache HttpClient on each call, and checks connectivity.
 * execute applies one timeout to both connect and read. On a connected network other than Wi-Fi,
 * it reads the preferred APN through ApnInfo and the carrier from the SIM operator code to decide
 * whether to route through a fixed HTTP proxy. The target host comes from the URI, with the
 * default port chosen by scheme.
 */
package com.lanrovan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanrovan.AppContext;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;

public abstract class HttpUtil {

    public static HttpResponse execute(URI uri, HttpUriRequest request, int timeout) throws IOException
    {
        HttpClient hc = new DefaultHttpClient();
        HttpParams params = hc.getParams();

        {
            // The timeout is in milliseconds and is used for both the socket read and the
            // connection.
            HttpConnectionParamBean cons = new HttpConnectionParamBean(params);
            cons.setSoTimeout(timeout);
            cons.setConnectionTimeout(timeout);
        }

        if (params != null)
        {
            ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo net = cm.getActiveNetworkInfo();
            // A proxy is considered only on a connected network that is not Wi-Fi; Wi-Fi and no
            // active network go straight to the target.
            if (net != null && net.isConnected() && net.getType() != ConnectivityManager.TYPE_WIFI)
            {
                ApnInfo apn = ApnInfo.getPreferredApn();
                // A null APN from ApnInfo means no proxy.
                if (apn != null)
                {
                    String apnName = apn.apn;
                    String simOperator = ((TelephonyManager) AppContext.getInstance().getContext()
                            .getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

                    // SIM运营商代码的第4、5位为移动网络号
                    String mnc;
                    // For example, operator code "46001" gives mnc "01"; a null code or one
                    // shorter than five characters gives Unknown.
                    if (simOperator != null && simOperator.length() >= 5)
                    {
                        mnc = simOperator.substring(3, 5);
                    }
                    else
                    {
                        mnc = null;
                    }

                    CarrierType carrier;
                    if (mnc != null)
                    {
                        if (mnc.equals("00") || mnc.equals("02"))
                        {
                            carrier = CarrierType.China_Mobile;
                        }
                        else if (mnc.equals("01"))
                        {
                            carrier = CarrierType.China_Unicom;
                        }
                        else if (mnc.equals("03") || mnc.equals("05"))
                        {
                            carrier = CarrierType.China_Telecom;
                        }
                        else
                        {
                            carrier = CarrierType.Unknown;
                        }
                    }
                    else
                    {
                        carrier = CarrierType.Unknown;
                    }

                    // The proxy is set only for this carrier with an APN name starting with uniwap
                    // or cmwap; every other carrier value leaves routing unchanged.
                    if (carrier == CarrierType.China_Unicom
                            && (apnName.startsWith("uniwap") || apnName.startsWith("cmwap")))
                    {
                        HttpHost host = new HttpHost("10.0.0.172", 80);
                        // http.route.default-proxy is the Apache client parameter for the default
                        // proxy route.
                        params.setParameter("http.route.default-proxy", host);
                    }
                }
            }

        }

        HttpHost target = null;

        // A URI with no port (-1) falls back to 443 for https and 80 otherwise; a host that is not
        // https uses HttpHost's default http scheme.
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && uri.getScheme().equals("https")) {
                target = new HttpHost(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 443, scheme);
            } else {
                target = new HttpHost(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 80);
            }
        }

        return hc.execute(target, request);
    }

    public static boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service is missing, when there is no active network, or when the
        // network is not both available and connected.
        if (cm == null)
            return false;

        NetworkInfo network = cm.getActiveNetworkInfo();
        return (network != null && network.isAvailable() && network.isConnected());
    }

}
