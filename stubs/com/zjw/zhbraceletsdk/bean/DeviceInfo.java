/* Stand-in for the zjw bracelet SDK: DeviceInfo as its callers in this project use it. */
package com.zjw.zhbraceletsdk.bean;

public class DeviceInfo {
}
