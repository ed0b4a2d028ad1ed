/*
 * The two outcomes of a version check: update needed or not.
 */
package unnamed;

public enum UpdateStatus {
	NoNeed, NeedUpdate
}
