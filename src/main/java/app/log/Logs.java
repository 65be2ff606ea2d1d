/*
 * Fans log calls out to planted trees: log hands each message to a root tree that calls every
 * planted tree in order, and plant registers trees while noting the list positions of debug trees.
 */
package app.log;

import android.util.SparseBooleanArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Log 구현부 */
public final class Logs {

	public interface Tree {
		void log(String message, Object... args);
	}

	public interface DebugTree extends Tree { }

	public static final class NoopTree implements Tree {
		@Override public final void log(String message, Object... args) {

		}
	}

	/** Forwards each log call to every planted tree. */
	static final class RootTree implements Tree {
		@Override public final void log(String message, Object... args) {
			for (Tree tree : trees) {
				tree.log(message, args);
			}
		}
	}

	/**
	 * Copy-on-write lets plant add trees while a log call is iterating.
	 */
	static final List<Tree> trees = new CopyOnWriteArrayList<>();
	static final SparseBooleanArray debugTreeIndexes = new SparseBooleanArray();
	private static final Tree rootTree = new RootTree();

	public static void log(String message, Object... args) {
		rootTree.log(message, args);
	}

	public static void plant(Tree tree) {
		if (tree == rootTree) {
			// Planting the root tree would make each log call recurse into itself.
			throw new IllegalArgumentException("Cannot plant Timber into itself.");
		}
		if (tree instanceof DebugTree) {
			// The key is the index the tree will occupy, since size is read before the add below.
			debugTreeIndexes.append(trees.size(), true);
		}
		trees.add(tree);
	}
}
