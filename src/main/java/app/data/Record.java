package app.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Statuses by key and the index items that KeyedEntry.merge takes its own from. */
public final class Record {
	/**
	 * Starts as an empty HashMap, while items starts null.
	 */
	public Map<String, Status> statuses = new HashMap<String, Status>();
	public List<IndexData> items;
}
