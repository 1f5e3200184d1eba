/*
 * Static logging helpers that write to Android's log under a settable tag, but only while the
 * shared debug flag is on. Heap and directory dump utilities are included for diagnostics.
 */
package com.peldatra.libreria.utilita;

import android.os.Debug;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class MyDebugger {
	private static String TAG = "mydebugger";
	/**
	 * Starts true, so output from print, showDir and logHeap is on until setDebug(false);
	 * printVMBudget's returned value is computed either way.
	 */
	private static boolean debug = true;

	public static void setTAG(String tag) {
		TAG = tag;
	}

	public static void print(String msg) {
		if (debug)
			Log.w(TAG, msg);
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		MyDebugger.debug = debug;
	}
	
	public static long printVMBudget(boolean print) {

		// Integer division by 1048576 bytes per MB truncates, so 5,767,168 bytes gives 5.
		long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize() / 1048576L;

		String msg = String.format(" - MEMORIA USATA: %d MB",
				nativeHeapAllocatedSize);
		if(print){

			MyDebugger.print(msg);
		}
		
		return nativeHeapAllocatedSize;
	}

	/**
	 * Walks the tree depth-first to System.out, adding four dashes per level: the root is printed
	 * at indent 0, its children with ---- and grandchildren with --------.
	 */
	public void showDir(int indent, File file) throws IOException {
		if (debug) {
			for (int i = 0; i < indent; i++)
				System.out.print('-');
			System.out.println(file.getName());
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				// null when the directory can't be listed, as without read permission
				for (int i = 0; files != null && i < files.length; i++)
					showDir(indent + 4, files[i]);
			}
		}
	}



	public static void logHeap(Class<?> clazz) {
		// Floating-point division keeps fractions here, and with two fixed decimals 1.5 MB prints
		// as 1.50.
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		if (debug) {
			Log.w(TAG, "debug. =================================");
			Log.w(TAG, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
			// The Runtime figures are divided as longs before boxing, so they are whole MB and
			// print as, for example, 3.00.
			Log.w(TAG, "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
			Log.w(TAG, "debug. =================================");
		}
		// Runs regardless of the debug flag, so calling logHeap requests garbage collection even
		// with logging off.
		System.gc();
		System.gc();
	}
}
