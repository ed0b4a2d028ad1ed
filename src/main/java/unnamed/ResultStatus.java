package unnamed;

/**
 * Maps the rsltstatus values returned by IsrSession.getResult.
 */
public enum ResultStatus {
	/**
	 * 没有识别结果
	 */
	noResult,
	/**
	 * 仅返回部分识别结果
	 */
    hasResult,
    /**
     * 返回全部识别结果
     */
    resultOver,
}
