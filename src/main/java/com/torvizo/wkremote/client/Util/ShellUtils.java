package com.torvizo.wkremote.client.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ShellUtils {

	/**
	 * result of command
	 * <ul>
	 * <li>{@link CommandResult#exitCode} means exit code of the command, 0 means
	 * normal, -1 means command unsuccessful.
	 * <li>{@link CommandResult#successMessage} means the standard output of the
	 * command.
	 * <li>{@link CommandResult#errorMessage} means error message of the command.
	 * </ul>
	 */
	public static final class CommandResult {
		/** exit code of command */
		public int exitCode;
		/** success message of command result */
		public String successMessage;
		/** error message of command result */
		public String errorMessage;

		public CommandResult(int result, String successMsg, String errorMsg) {
			exitCode = result;
			successMessage = successMsg;
			errorMessage = errorMsg;
		}
	}

	/**
	 * execute shell command
	 *
	 *
	 * @return CommandResult {@link CommandResult}
	 * @see ShellUtils#execCommands(String[], boolean)
	 */
	public static CommandResult execCommand(String command, boolean withMsg) {
		return execCommands(new String[] { command }, withMsg);
	}

	/**
	 * execute shell commands
	 *
	 *
	 * @return CommandResult {@link CommandResult}
	 */
	public static CommandResult execCommands(String[] commands, boolean withMsg) {
		// Stays -1 when there are no commands, or when an exception is thrown before the shell's
		// exit code is read.
		int result = -1;
		if (commands == null || commands.length == 0) {
			return new CommandResult(result, null, null);
		}

		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsg = null;
		StringBuilder errorMsg = null;

		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("sh");
			os = new DataOutputStream(process.getOutputStream());
			// Null entries are skipped. Each command is sent as its own line, so one shell runs
			// them in order.
			for (String command : commands) {
				if (command == null) {
					continue;
				}
				os.write(command.getBytes());
				os.writeBytes("\n");
				os.flush();
			}
			// The shell only ends once it reads "exit". Without this, waitFor would wait for input
			// that never comes.
			os.writeBytes("exit\n");
			os.flush();

			// get success and error msg. Both are read to their end, the error stream on a thread
			// of its own, before waitFor: a shell whose output fills a pipe waits until it is read.
			successMsg = new StringBuilder();
			errorMsg = new StringBuilder();

			successResult = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			errorResult = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			Thread errorReader = readLines(errorResult, errorMsg);
			String s;
			// Line breaks are dropped, so output lines are joined with nothing between them.
			while ((s = successResult.readLine()) != null) {
				successMsg.append(s);
			}
			errorReader.join();

			result = process.waitFor();
			if (!withMsg) {
				successMsg = null;
				errorMsg = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}

				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs on every path, so the shell process is always destroyed.
			if (process != null) {
				process.destroy();
			}
		}
		// Both messages are null when withMsg is false or the commands array is empty.
		return new CommandResult(result, successMsg == null ? null
				: successMsg.toString(), errorMsg == null ? null
				: errorMsg.toString());
	}

	/** Appends the lines of reader to text, with nothing between them, on a thread started here. */
	private static Thread readLines(final BufferedReader reader, final StringBuilder text) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String s;
					while ((s = reader.readLine()) != null) {
						text.append(s);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		return thread;
	}

}
