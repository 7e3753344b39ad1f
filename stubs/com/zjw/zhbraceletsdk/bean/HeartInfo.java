/* Stand-in for the zjw bracelet SDK: HeartInfo as its callers in this project use it. */
package com.zjw.zhbraceletsdk.bean;

public class HeartInfo {
}
