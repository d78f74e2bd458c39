/*
 * Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPFile (ftp4j is served by no
 * package registry). Written from its one caller, Fragment4: an entry of
 * FTPClient.list, of which Fragment4 reads the name and the size in bytes.
 */
package it.sauronsoftware.ftp4j;

public class FTPFile {

	private final String name;
	private final long size;

	FTPFile(String name, long size) {
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
