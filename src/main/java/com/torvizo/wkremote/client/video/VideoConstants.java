/*
 * Declares an empty final class with no constants or members.
 */
package com.torvizo.wkremote.client.video;

public final class VideoConstants {
}
