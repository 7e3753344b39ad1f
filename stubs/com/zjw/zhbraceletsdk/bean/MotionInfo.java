/* Stand-in for the zjw bracelet SDK: MotionInfo as its callers in this project use it. */
package com.zjw.zhbraceletsdk.bean;

public class MotionInfo {
}
