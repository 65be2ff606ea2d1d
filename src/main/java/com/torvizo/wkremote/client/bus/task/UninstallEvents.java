package com.torvizo.wkremote.client.bus.task;

public final class UninstallEvents {

    /**
     * UninstallRequest maps the reply "uninstalled", "uninstalling", no reply and anything else to
     * these four values.
     */
    public enum Result {
        SUCCESS_UNINSTALLED, SUCCESS_NORMAL, FAILURE, UNKNOWN
    }

    /**
     * Result of asking the TV to uninstall an app.
     */
    public static final class UninstallResult {
        public Result result;

        public UninstallResult(Result result) {
            this.result = result;
        }
    }
}
