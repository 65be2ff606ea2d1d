/*
 * Accumulates a record's index items matching this key and keeps that key's latest status, which
 * isUnderLimit checks.
 */
package app.data;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyedEntry {
	
	final String key;
	List<IndexData> items;
	Status status;
	
	private final int maxLimit = 20;
	private final int minLimit = 10;
	
	public KeyedEntry(String key) {
		this.key = key;
	}
	
	public abstract String getTypeName();
	
	public final boolean isUnderLimit() {
		// No status counts as under the limit; a count of exactly 20 still passes.
		return status == null || status.count <= maxLimit;
	}
	
	public final void merge(Record record) {
		// Replaced on every merge, with null if the record lacks this key, while items keep
		// accumulating.
		status = record.statuses.get(key);
		
		List<IndexData> recordItems = record.items;
		if (recordItems != null && recordItems.size() > 0) {
			if (items == null) {
				items = new ArrayList<IndexData>();
			}
			for (IndexData indexData : recordItems) {
				if (key.equals(indexData.key)) {
					items.add(indexData);
				}
			}
		}
	}
}
