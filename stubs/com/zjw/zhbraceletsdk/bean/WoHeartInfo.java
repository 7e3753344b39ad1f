/* Stand-in for the zjw bracelet SDK: WoHeartInfo as its callers in this project use it. */
package com.zjw.zhbraceletsdk.bean;

public class WoHeartInfo {
}
