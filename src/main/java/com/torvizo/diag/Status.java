/*
 * Defines two string-labelled enums. Each toString returns the label, and each fromLabel maps a
 * label back by comparing it with every constant in declaration order, falling back to UNKNOWN for
 * an unmatched or null label.
 */
package com.torvizo.diag;

public final class Status {

	public enum ResultState {
		SUCCESS("success"),

		ABSENT("absent"),

		UNKNOWN("");

		private final String label;

		ResultState(String label) {
			this.label = label;
		}

		@Override
		public final String toString() {
			return label;
		}

		/**
		 * An empty string matches UNKNOWN's own empty label.
		 */
		public static ResultState fromLabel(String state) {
			for (ResultState state1 : ResultState.values()) {
				if (state1.toString().equals(state)) {
					return state1;
				}
			}

			return UNKNOWN;
		}

	}

	public enum InstallState {
		UNKNOWN(""),

		FAILURE("failure"),

		SUCCESS_UNINSTALLED("success_installed"),

		SUCCESS_NORMAL("success");

		private final String label;

		InstallState(String label) {
			this.label = label;
		}

		@Override
		public final String toString() {
			return label;
		}

		public static InstallState fromLabel(String state) {
			for (InstallState state1 : InstallState.values()) {
				if (state1.toString().equals(state)) {
					return state1;
				}
			}
			return UNKNOWN;
		}

	}

}
