/*
 * Finds the package of the app in front. Below Lollipop it asks ActivityManager for the top task.
 * From Lollipop on, it lists /proc and keeps processes whose owner name looks like an app user and
 * whose cmdline looks like a package name. Among those whose oom_score_adj is 0 or unreadable, it
 * picks the one with the lowest oom_score. The result is always a one-element array, whose element
 * is null when no process qualifies.
 */
package com.calvatro.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class ForegroundAppFinder {

	/*
	* Fields
	*/
	private final Context context;
	final FloatingButtonService service;
	/**
	 * One 1000-byte buffer is reused by every read. Files longer than that are cut to their first
	 * 1000 bytes.
	 */
	private static byte[] buffer;
	
	/*
	* Constructor
	*/
	public ForegroundAppFinder(FloatingButtonService floatingButtonService, Context appContext) {
		service = floatingButtonService;
		context = appContext;
	}

	/*
	* Public methods
	*/
	public final String[] getForegroundPackages() {
		return getForegroundPackages(Build.VERSION.SDK_INT);
	}
	
	/*
	* Private methods
	*/
	private String[] getForegroundPackages(int sdkInt) {
		//Select method based on SDK version
		return sdkInt < Build.VERSION_CODES.LOLLIPOP 
		? new String[] {
				((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1).get(0).topActivity.getPackageName()
		} : new String[] {findForegroundApp()};
	}

	// Takes the app process with the lowest oom_score (and an oom_score_adj of 0) as the foreground app.
	private static String findForegroundApp() {
		String packageName = null;
		int lowestOomScore = Integer.MAX_VALUE;
		for (String line : runCommand("ls -l /proc")) {
			if (line.startsWith("d")) {
				String[] parts = line.split("\\s+");
				// Only lines that split into exactly 6 columns, with the pid last, are used. Lines
				// in other layouts are skipped.
				if (parts.length == 6) {
					int pid;
					try {
						pid = Integer.parseInt(parts[5]);
					} catch (NumberFormatException e2) {
						continue;
					}
					try {
						String cmdline;
						String user = parts[1];
						// The cmdline must contain a dot and no slash or space, and must not be
						// systemui. For example, com.example.app passes and /system/bin/sh fails.
						if ((user.contains("app") || (user.startsWith("u") && user.contains("_a"))) && (cmdline = readFileText("/proc/" + pid + "/cmdline")) != null && !(cmdline.contains("/") || cmdline.contains(" ") || !cmdline.contains(".")) && !cmdline.contains("com.android.systemui")) {
							File oomAdjFile = new File("/proc/" + pid + "/oom_score_adj");
							// An unreadable adjustment file counts as 0. A null text read fails in
							// parseInt with NumberFormatException, which the catch below handles.
							if (!oomAdjFile.canRead() || Integer.parseInt(readFileText(oomAdjFile.getAbsolutePath())) == 0) {
								int oomscore = Integer.parseInt(readFileText("/proc/" + pid + "/oom_score"));
								if (oomscore < lowestOomScore) {
									lowestOomScore = oomscore;
									packageName = cmdline;
								}
							}
						}
					} catch (IOException | NumberFormatException e) {
						// A process that exits meanwhile leaves its files unreadable and is skipped.
						e.printStackTrace();
					}
				}
			}
		}
		// Strips a process suffix, so com.example.app:remote becomes com.example.app.
		return packageName != null ? packageName.split(":")[0] : null;
	}

	private static List<String> runCommand(String command) {
		List<String> output = new ArrayList();
		try {
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = reader.readLine();
			while (line != null) {
				output.add(line);
				line = reader.readLine();
			}
			reader.close();
			// Waits for exit once stdout is read, so a large output cannot fill the pipe and stall.
			process.waitFor();
			return output;
		} catch (IOException e) {
			e.printStackTrace();
			// Null on any failure, instead of partial output.
			return null;
		} catch (InterruptedException e2) {
			e2.printStackTrace();
			return null;
		}
	}

	private static String readFileText(String file) throws IOException {
		String out = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(new File(file));
			if (buffer == null) {
				buffer = new byte[1000];
			}
			int current = 0;
			int len = 0;
			do {
				// Reads until end of file or until the buffer is full.
				len = fileInputStream.read(buffer, current, buffer.length - current);
				if (len <= 0) {
					break;
				}
				current += len;
			} while (current < buffer.length);
			fileInputStream.close();
			// trim drops the trailing newline that proc files end with.
			return new String(buffer, 0, current).trim();
		} catch (Exception e) {
			// Any failure, including a missing file, returns null.
			return out;
		}
	}
}
