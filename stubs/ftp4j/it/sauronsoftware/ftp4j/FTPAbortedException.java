/*
 * Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPAbortedException (ftp4j is served
 * by no package registry). Written from its one caller, Fragment4.
 * Thrown by upload or download when FTPClient.abortCurrentDataTransfer stopped it;
 * the transfer's listener has had aborted() first.
 * A checked exception that is not an IOException: Fragment4 catches it after IOException.
 */
package it.sauronsoftware.ftp4j;

public class FTPAbortedException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPAbortedException() {
		super("Data transfer aborted");
	}
}
