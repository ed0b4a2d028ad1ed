/*
 * Stand-in for the speech SDK's session status holder (not the SDK itself): the MSC stand-in fills
 * these fields on each call.
 */
package com.iflytek.msc;

public class MSCSessionInfo {
	public int errorcode;
	public int sesstatus;
	public int epstatues;
	public int rsltstatus;
	public byte[] buffer;
}
