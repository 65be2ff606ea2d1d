/*
 * Holds a single count, kept per key in the map Record.statuses.
 */
package app.data;

public final class Status {
	public int count;
}
