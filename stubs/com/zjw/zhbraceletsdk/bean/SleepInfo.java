/* Stand-in for the zjw bracelet SDK: SleepInfo as its callers in this project use it. */
package com.zjw.zhbraceletsdk.bean;

public class SleepInfo {
}
