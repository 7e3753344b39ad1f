/* Stand-in for the CRP watch SDK: CRPDrinkWaterPeriodInfo as its callers in this project use it. */
package com.caltenex.ble.conn.bean;

public class CRPDrinkWaterPeriodInfo {
}
