/*
 * Mobile carriers told apart by HttpUtil from the SIM network code; Unknown covers every other
 * code.
 */
package com.lanrovan.util;

public enum CarrierType {

    /** 中国移动 */
    China_Mobile,

    /** 中国联通 */
    China_Unicom,

    /** 中国电信 */
    China_Telecom,

    /** 未知 */
    Unknown

}
