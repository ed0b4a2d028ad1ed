package unnamed;

/**
 * Section of the parameters a string is merged into.
 */
public enum ConfigSection {
	/**
	 * The only section defined.
	 */
	DEFAULT
}
