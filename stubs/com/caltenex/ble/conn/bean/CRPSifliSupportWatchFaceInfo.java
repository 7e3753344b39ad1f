/* Stand-in for the CRP watch SDK: CRPSifliSupportWatchFaceInfo as its callers in this project use it. */
package com.caltenex.ble.conn.bean;

public class CRPSifliSupportWatchFaceInfo {
}
