/* Stand-in for the zjw bracelet SDK: ConnectorListener as its callers in this project use it. */
package com.zjw.zhbraceletsdk.linstener;

public interface ConnectorListener {
	void onConnect();
	void onConnectFailed();
	void onDisconnect();
}
