package com.belvalor.xiangla.util;

import java.io.File;
import java.util.Comparator;

public class FileLastModifSort implements Comparator<File> {
	@Override
	public int compare(File arg0, File arg1) {
		return arg0.lastModified() > arg1.lastModified() ? 1
				: (arg0.lastModified() == arg1.lastModified() ? 0 : -1);
	}
}
