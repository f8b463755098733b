/*
 * Copies a stream into a file path, and finds a user's photo file by handing the numeric user id
 * to FormHelper.
 */
package obrato.zenda3.alicorp.user;

import android.content.Context;

import obrato.zenda3.alicorp.helper.FormHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files picked from the gallery are copied into the app's own photo folder, under the same kind
 * of name as the camera's.
 */
public class FileHelper {

	public static File getTempFile(Context context, String user_id) {
		// user_id must be numeric text, or Integer.valueOf throws NumberFormatException.
		return FormHelper.getTempFile(context, Integer.valueOf(user_id));
	}

	public static void copyFile(InputStream in, String path) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop. The finally block
			// closes both streams whether or not the copy fails.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			out.close();
			in.close();
		}
	}
}
