/* Stand-in for the CRP watch SDK: CRPBloodOxygenInfo as its callers in this project use it. */
package com.caltenex.ble.conn.bean;

public class CRPBloodOxygenInfo {
}
