/*
 * Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPDataTransferListener (ftp4j is
 * served by no package registry). Written from its one caller, Fragment4, whose two
 * listeners drive the backup's progress dialog.
 * FTPClient.upload and download call started() once the data connection is open,
 * transferred(n) for each chunk of n bytes, then exactly one of completed(),
 * aborted() or failed().
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
