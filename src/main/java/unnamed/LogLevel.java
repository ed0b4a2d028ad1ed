/*
 * Logging levels, declared in order from all to none.
 */
package unnamed;

public enum LogLevel {

	all,detail,normal,low,none;
}
