// Stands in for the maker's platform library com.ls.pf.base, which no registry serves.
package com.ls.pf.base.utils.log;

public interface ILogger {

	void info(String message);
}
