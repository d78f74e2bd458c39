/*
 * Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPDataTransferException (ftp4j is
 * served by no package registry). Written from its one caller, Fragment4.
 * Thrown when a data transfer (upload, download, listing) fails once it has started;
 * the transfer's listener has had failed() first.
 * A checked exception that is not an IOException: Fragment4 catches it after IOException.
 */
package it.sauronsoftware.ftp4j;

public class FTPDataTransferException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPDataTransferException(String message) {
		super(message);
	}

	public FTPDataTransferException(Throwable cause) {
		super("Data transfer failed: " + cause, cause);
	}
}
