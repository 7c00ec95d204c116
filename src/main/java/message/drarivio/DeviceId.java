/*
 * Returns a per-install identifier kept in a file on external storage, writing a random UUID into
 * that file on first use and caching it in memory afterwards; while storage is not mounted, or
 * after a read or write failure, the caller gets an empty string instead.
 */
package message.drarivio;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

final class DeviceId {
	private static String idDirectory = "";
	private static String id = null;

	public synchronized static String id() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			idDirectory = Environment.getExternalStorageDirectory() + "/mbstph/";
		} else {
			idDirectory = "";
		}

		if (idDirectory.equals("")) {
			return "";
		}

		// The file is read only once per process; a failed attempt leaves id null, so the next
		// call tries again.
		if (id == null) {
			try {
				File dir = new File(idDirectory);

				if (!dir.exists()) {
					dir.mkdirs();
				}

				File installation = new File(idDirectory, MessageUtil.md5Hex("INSTALLATION"));
				
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				id = new String(bytes);
			} catch (Exception e) {
				id = null;
			}
		}

		if (id == null) {
			return "";
		}

		return id;
	}

}
