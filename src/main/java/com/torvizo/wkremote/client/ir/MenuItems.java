/*
 * Fixed, ordered list of menu entries, each pairing an integer command code with a display label.
 * The static block fills the list once when the class loads, and the display order differs from
 * the numeric order of the codes.
 */
package com.torvizo.wkremote.client.ir;

import java.util.ArrayList;

public final class MenuItems {
	public static ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
	
	static {
		items.add(new MenuItem2(9,"卸载应用"));
		items.add(new MenuItem2(3,"截屏"));
		items.add(new MenuItem2(5,"手柄模式"));
		items.add(new MenuItem2(7,"关机"));
		items.add(new MenuItem2(4,"儿童锁"));
		items.add(new MenuItem2(1,"一键清理"));
		items.add(new MenuItem2(2,"清理缓存"));
		items.add(new MenuItem2(6,"文件管理"));
		items.add(new MenuItem2(8,"投屏"));
	}
	
	public static final class MenuItem2 {
		public int code;
		public String label;

		public MenuItem2() {}
		public MenuItem2(int code, String label) {
			this.code = code;
			this.label = label;
		}
	}
}
