/*
 * Holds the key of one index item, as listed in Record.items.
 */
package app.data;

public final class IndexData {
	public String key;
}
