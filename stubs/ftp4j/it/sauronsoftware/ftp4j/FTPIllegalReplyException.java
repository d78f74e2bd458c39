/*
 * Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPIllegalReplyException (ftp4j is
 * served by no package registry). Written from its one caller, Fragment4.
 * Thrown when a reply of the FTP server cannot be read as an FTP reply.
 * A checked exception that is not an IOException: Fragment4 catches it after IOException.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPIllegalReplyException(Throwable cause) {
		super("Illegal reply from the FTP server: " + cause, cause);
	}
}
