/*
 * Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPException (ftp4j is served by no
 * package registry). Written from its one caller, Fragment4, with only what it uses.
 * Thrown when the FTP server refuses a command (bad login, missing directory or file).
 * A checked exception that is not an IOException: Fragment4 catches it after IOException.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

	private static final long serialVersionUID = 1L;

	/** code and text are the server's reply, e.g. 550 and "No such directory." */
	public FTPException(int code, String text) {
		super(code + " " + (text == null ? "" : text.trim()));
	}
}
