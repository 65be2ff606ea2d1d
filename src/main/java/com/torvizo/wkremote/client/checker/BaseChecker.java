/*
 * Abstract contract for binding a control, then checking app installation and connection status.
 */
package com.torvizo.wkremote.client.checker;

import com.torvizo.wkremote.client.control.ControlBase;

public abstract class BaseChecker {

    abstract public void attach(ControlBase control);

    abstract public boolean checkAppInstalled();

    abstract public boolean checkConnected();

}
