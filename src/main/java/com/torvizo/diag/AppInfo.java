package com.torvizo.diag;

/**
 * Holds app name, package and version for display; the length fields are stored alongside but
 * toString prints only the strings.
 */
public final class AppInfo {

    public int appNameLength;

    public String appName = "";

    public int packageNameLength;

    public String packageName = "";

    public int versionNameLength;

    public String versionName = "";

    public int versionCode = 0;

    @Override
    public final String toString() {
        return "app info : \n"
                + "appName: "
                + appName
                + "\n"
                + "PackageName: "
                + packageName
                + "\n"
                + "VersionName: "
                + versionName
                + "\n"
                + "VersionCode: "
                + versionCode
                + "\n";
    }
}
