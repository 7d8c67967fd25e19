// Stands in for the maker's platform library com.ls.pf.base, which no registry serves.
package com.ls.pf.base.utils.log;

import java.util.logging.Logger;

public class LoggerHelper {

	public static ILogger getLogger(String name) {
		return Logger.getLogger(name)::info;
	}

	public static ILogger getLogger(Class<?> type) {
		return getLogger(type.getName());
	}
}
