/*
 * Three callbacks an implementer receives: a file name, a clear request and a close request.
 */
package com.lorreza.flashlight.phonelight;

public interface DialogCallback {
	public void getFileName(String fileName);
	public void clear();
	public void close();
}
