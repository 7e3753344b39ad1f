/* Stand-in for the CRP watch SDK: CRPGpsPathInfo as its callers in this project use it. */
package com.caltenex.ble.conn.bean;

public class CRPGpsPathInfo {

	public static class Location {}
}
