/*
 * Four audio sample rates, named from 8k up to 22k.
 */
package unnamed;

public enum SampleRate {
	rate8k, rate11k, rate16k, rate22k
}
