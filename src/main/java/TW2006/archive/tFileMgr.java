package TW2006.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's files: those bundled at the jar root, then those of downloaded packages. A package
 * (a course or golfer download) is one record store "pk." + its name, one record per file: the
 * file's name (UTF), then its bytes.
 */
public final class tFileMgr {
	static final String PACKAGE = "pk.";

	/** 0 when the file or package is missing, else its size in bytes. */
	public static int fileExist(String name) {
		byte[] file = getFileByteArray(name);
		if (file != null)
			return file.length;
		try {
			RecordStore rs = RecordStore.openRecordStore(PACKAGE + name, false);
			int size = rs.getSize();
			rs.closeRecordStore();
			return size;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The whole file, or null. */
	public static InputStream getFileStream(String name) {
		byte[] file = getFileByteArray(name);
		return file == null ? null : new ByteArrayInputStream(file);
	}

	/** The whole file, or null. */
	public static byte[] getFileByteArray(String name) {
		InputStream is = tFileMgr.class.getResourceAsStream("/" + name);
		try {
			if (is != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = is.read(buf)) > 0)
					out.write(buf, 0, n);
				is.close();
				return out.toByteArray();
			}
			String[] stores = RecordStore.listRecordStores();
			for (int i = 0; stores != null && i < stores.length; i++) {
				if (!stores[i].startsWith(PACKAGE))
					continue;
				RecordStore rs = RecordStore.openRecordStore(stores[i], false);
				try {
					for (int id = 1; id < rs.getNextRecordID(); id++) {
						byte[] rec = rs.getRecord(id);
						DataInputStream din = new DataInputStream(new ByteArrayInputStream(rec));
						if (din.readUTF().equals(name)) {
							int skip = rec.length - din.available();
							byte[] file = new byte[din.available()];
							System.arraycopy(rec, skip, file, 0, file.length);
							return file;
						}
					}
				} finally {
					rs.closeRecordStore();
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	/**
	 * Skips skip bytes, then fills buf[off..off+len). Returns len, or -1 when the stream is null,
	 * ends first or fails.
	 */
	public static int readData(InputStream is, int skip, byte[] buf, int off, int len) {
		try {
			for (int i = 0; i < skip; i++)
				if (is.read() < 0)
					return -1;
			for (int done = 0; done < len;) {
				int n = is.read(buf, off + done, len - done);
				if (n < 0)
					return -1;
				done += n;
			}
			return len;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Saves a downloaded package: int count, then count x (UTF name, int length, the bytes).
	 * Returns the bytes stored, or -1 with nothing kept.
	 */
	public static int saveFileFromStream(String pkg, DataInputStream in) {
		deleteFile(pkg);
		try {
			RecordStore rs = RecordStore.openRecordStore(PACKAGE + pkg, true);
			int total = 0;
			try {
				for (int count = in.readInt(); count > 0; count--) {
					ByteArrayOutputStream rec = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(rec);
					out.writeUTF(in.readUTF());
					byte[] file = new byte[in.readInt()];
					in.readFully(file);
					out.write(file);
					rs.addRecord(rec.toByteArray(), 0, rec.size());
					total += rec.size();
				}
			} finally {
				rs.closeRecordStore();
			}
			return total;
		} catch (Exception e) {
			deleteFile(pkg);
			return -1;
		}
	}

	/** Deletes a downloaded package; a missing one is ignored. */
	public static void deleteFile(String pkg) {
		try {
			RecordStore.deleteRecordStore(PACKAGE + pkg);
		} catch (Exception e) {
		}
	}
}
