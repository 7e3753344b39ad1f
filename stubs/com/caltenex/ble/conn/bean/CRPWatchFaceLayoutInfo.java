/* Stand-in for the CRP watch SDK: CRPWatchFaceLayoutInfo as its callers in this project use it. */
package com.caltenex.ble.conn.bean;

public class CRPWatchFaceLayoutInfo {
}
