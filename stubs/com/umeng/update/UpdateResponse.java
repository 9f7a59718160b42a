/*
 * Stand-in for the Umeng update SDK's answer (com.umeng.update), which no registry here serves:
 * only the fields that the app reads.
 */
package com.umeng.update;

public class UpdateResponse {
	/** Download address of the offered version. */
	public String path;
	/** Size in bytes of the offered file, as decimal text. */
	public String target_size;
}
