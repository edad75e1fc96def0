package com.lf.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class SortUtils {
	/** Sorts the files in place by name, ascending; a null array is left alone. */
	public static void sort(File[] files) {
		if (files != null) {
			Arrays.sort(files, Comparator.comparing(File::getName));
		}
	}
}
