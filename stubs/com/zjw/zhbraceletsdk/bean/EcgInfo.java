/* Stand-in for the zjw bracelet SDK: EcgInfo as its callers in this project use it. */
package com.zjw.zhbraceletsdk.bean;

public class EcgInfo {
}
