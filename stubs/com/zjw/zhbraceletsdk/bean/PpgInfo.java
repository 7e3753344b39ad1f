/* Stand-in for the zjw bracelet SDK: PpgInfo as its callers in this project use it. */
package com.zjw.zhbraceletsdk.bean;

public class PpgInfo {
}
