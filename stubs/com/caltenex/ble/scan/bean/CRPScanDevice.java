/* Stand-in for the CRP watch SDK: CRPScanDevice as its callers in this project use it. */
package com.caltenex.ble.scan.bean;

public class CRPScanDevice {
}
