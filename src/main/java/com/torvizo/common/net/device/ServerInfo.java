package com.torvizo.common.net.device;

/**
 * The strings a box's helper reports about itself (ops 2080/2098): name, model, product, host.
 */
public final class ServerInfo {

    /**
     * Plain mutable holder; HisenControlImpl null-checks model before using it.
     */
    public String name;

    public String model;

    public String product;

    public String hostName;
}
