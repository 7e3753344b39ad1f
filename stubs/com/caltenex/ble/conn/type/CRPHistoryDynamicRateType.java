/* Stand-in for the CRP watch SDK: CRPHistoryDynamicRateType as its callers in this project use it. */
package com.caltenex.ble.conn.type;

public enum CRPHistoryDynamicRateType {
}
