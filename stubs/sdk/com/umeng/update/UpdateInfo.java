// Stand-in for the Umeng SDK (update), not the SDK.
package com.umeng.update;

public class UpdateInfo {
    public String version;
    public String updateLog;
}
