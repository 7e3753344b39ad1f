/* Stand-in for the CRP watch SDK: CRPHistoryDay as its callers in this project use it. */
package com.caltenex.ble.conn.type;

public enum CRPHistoryDay {
}
