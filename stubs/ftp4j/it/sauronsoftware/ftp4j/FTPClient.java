/*
 * Replacement for ftp4j's it.sauronsoftware.ftp4j.FTPClient. ftp4j is served by no
 * package registry, so this class was written from its one caller, Fragment4 (the cloud
 * backup's Upload and Download threads and the progress dialog's Cancel button), with
 * only the members Fragment4 uses. The FTP work is handed on to commons-net's
 * org.apache.commons.net.ftp.FTPClient, always in local passive mode.
 *
 * Errors: a refused reply throws FTPException; a reply that cannot be read throws
 * FTPIllegalReplyException; socket and file errors throw IOException (always with a
 * message); a call before connect (or connect twice) throws IllegalStateException.
 * upload and download call their listener: started() once the data connection is open,
 * transferred(n) for each chunk, then completed(), or aborted() followed by
 * FTPAbortedException, or failed() followed by FTPDataTransferException.
 * Transfers are always binary (TYPE I), the only type Fragment4 sets.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	/** Binary transfers; the only type there is here. */
	public static final int TYPE_BINARY = 2;

	private static final int CHUNK = 8192;

	/** commons-net's client, opened up to give the raw data socket (so that abort can reset it). */
	private static final class Channel extends org.apache.commons.net.ftp.FTPClient {
		Socket openData(FTPCmd command, String arg) throws IOException {
			return _openDataConnection_(command, arg);
		}
	}

	private interface Call<T> {
		T run() throws IOException;
	}

	private final Channel ftp = new Channel();

	/** Guards current, abortRequested and sendAbor: abort comes from another thread. */
	private final Object lock = new Object();
	private Socket current;
	private boolean abortRequested;
	private boolean sendAbor;

	public void connect(String host, int port) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		if (ftp.isConnected()) {
			throw new IllegalStateException("Client already connected");
		}
		ftp.setControlEncoding("UTF-8");
		try {
			call(() -> {
				ftp.connect(host, port);
				return null;
			});
		} catch (IOException | FTPIllegalReplyException e) {
			closeQuietly();
			throw e;
		}
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			FTPException refused = refused();
			closeQuietly();
			throw refused;
		}
		ftp.enterLocalPassiveMode();
	}

	public void login(String username, String password)
			throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		requireConnected();
		if (!call(() -> ftp.login(username, password))) {
			throw refused();
		}
	}

	public void setType(int type) {
		if (type != TYPE_BINARY) {
			throw new IllegalArgumentException("Only TYPE_BINARY is supported: " + type);
		}
	}

	public void changeDirectory(String path) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		requireConnected();
		if (!call(() -> ftp.changeWorkingDirectory(path))) {
			throw refused();
		}
	}

	public FTPFile[] list(String path) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		requireConnected();
		org.apache.commons.net.ftp.FTPFile[] entries = call(() -> ftp.listFiles(path));
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			throw refused();
		}
		FTPFile[] files = new FTPFile[entries.length];
		for (int i = 0; i < entries.length; i++) {
			files[i] = new FTPFile(entries[i].getName(), entries[i].getSize());
		}
		return files;
	}

	/** Stores file under its own name in the current remote directory. */
	public void upload(File file, FTPDataTransferListener listener)
			throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException, FTPDataTransferException,
			FTPAbortedException {
		requireConnected();
		try (InputStream in = new FileInputStream(file)) {
			binary();
			Socket data = openData(FTPCmd.STOR, file.getName());
			OutputStream out;
			try {
				out = data.getOutputStream();
			} catch (IOException e) {
				dropData(data);
				throw e;
			}
			transfer(data, in, out, listener);
		}
	}

	/** Fetches remoteFileName from the current remote directory into localFile. */
	public void download(String remoteFileName, File localFile,
			FTPDataTransferListener listener) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException,
			FTPDataTransferException, FTPAbortedException {
		requireConnected();
		binary();
		// the local file is opened only once the server has agreed to send
		Socket data = openData(FTPCmd.RETR, remoteFileName);
		InputStream in;
		OutputStream out;
		try {
			in = data.getInputStream();
			out = new FileOutputStream(localFile);
		} catch (IOException e) {
			dropData(data);
			throw e;
		}
		try (OutputStream file = out) {
			transfer(data, in, file, listener);
		}
	}

	/** Closes the connection, first sending QUIT if sendQuit. */
	public void disconnect(boolean sendQuit) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		requireConnected();
		FTPException refused = null;
		try {
			if (sendQuit && !call(() -> ftp.logout())) {
				refused = refused();
			}
		} finally {
			closeQuietly();
		}
		if (refused != null) {
			throw refused;
		}
	}

	/**
	 * Stops the running upload or download (from any thread; nothing happens if none
	 * runs): its data connection is reset at once. The transferring thread then reads
	 * the server's reply to the transfer and, if sendAbor, sends ABOR and reads its
	 * reply, so that the control connection stays in step; then it calls the
	 * listener's aborted() and throws FTPAbortedException. Declares the exceptions
	 * Fragment4 catches around it.
	 */
	public void abortCurrentDataTransfer(boolean sendAbor) throws IOException,
			FTPIllegalReplyException {
		synchronized (lock) {
			if (current == null) {
				return;
			}
			abortRequested = true;
			this.sendAbor = sendAbor;
			reset(current);
		}
	}

	// ---------------------------------------------------------------------------

	private void transfer(Socket data, InputStream from, OutputStream to,
			FTPDataTransferListener listener) throws IOException,
			FTPIllegalReplyException, FTPDataTransferException,
			FTPAbortedException {
		synchronized (lock) {
			current = data;
			abortRequested = false;
		}
		if (listener != null) {
			listener.started();
		}
		IOException failure = null;
		try {
			byte[] buffer = new byte[CHUNK];
			int n;
			while ((n = from.read(buffer)) != -1) {
				to.write(buffer, 0, n);
				if (listener != null) {
					listener.transferred(n);
				}
			}
			to.flush();
		} catch (IOException e) {
			failure = e;
		}
		boolean aborted;
		boolean abor;
		synchronized (lock) {
			aborted = abortRequested;
			abor = sendAbor;
			current = null;
		}
		if (!aborted && failure == null) {
			try {
				data.close();
			} catch (IOException e) {
				failure = e;
			}
		}
		if (aborted) {
			dropData(data);
			if (abor) {
				try {
					ftp.abort();
				} catch (IOException e) {
					// the transfer is given up either way
				}
			}
			if (listener != null) {
				listener.aborted();
			}
			throw new FTPAbortedException();
		}
		if (failure != null) {
			dropData(data);
			if (listener != null) {
				listener.failed();
			}
			throw new FTPDataTransferException(failure);
		}
		boolean done;
		try {
			done = ftp.completePendingCommand();
		} catch (MalformedServerReplyException e) {
			if (listener != null) {
				listener.failed();
			}
			throw new FTPIllegalReplyException(e);
		} catch (IOException e) {
			if (listener != null) {
				listener.failed();
			}
			throw new FTPDataTransferException(e);
		}
		if (!done) {
			if (listener != null) {
				listener.failed();
			}
			throw new FTPDataTransferException("Data transfer failed: "
					+ replyLine());
		}
		if (listener != null) {
			listener.completed();
		}
	}

	/** Resets a data connection that is given up, then reads the transfer's reply. */
	private void dropData(Socket data) {
		reset(data);
		try {
			ftp.completePendingCommand();
		} catch (IOException e) {
			// the transfer is given up either way
		}
	}

	/** Closes with a reset, so that the server sees a broken transfer, not its end. */
	private static void reset(Socket socket) {
		try {
			socket.setSoLinger(true, 0);
		} catch (IOException e) {
			// closed already
		}
		try {
			socket.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private void binary() throws IOException, FTPIllegalReplyException,
			FTPException {
		if (!call(() -> ftp.setFileType(FTP.BINARY_FILE_TYPE))) {
			throw refused();
		}
	}

	private Socket openData(FTPCmd command, String arg) throws IOException,
			FTPIllegalReplyException, FTPException {
		Socket data = call(() -> ftp.openData(command, arg));
		if (data == null) {
			throw refused();
		}
		return data;
	}

	private void requireConnected() {
		if (!ftp.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}
	}

	private void closeQuietly() {
		try {
			ftp.disconnect();
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** The last reply as an FTPException: its code and its text without the code. */
	private FTPException refused() {
		int code = ftp.getReplyCode();
		String text = replyLine();
		String prefix = String.valueOf(code);
		if (text.startsWith(prefix) && text.length() > prefix.length()) {
			text = text.substring(prefix.length() + 1);
		}
		return new FTPException(code, text);
	}

	private String replyLine() {
		String reply = ftp.getReplyString();
		return reply == null ? "" : reply.trim();
	}

	/** Runs a commons-net call: an unreadable reply becomes FTPIllegalReplyException. */
	private static <T> T call(Call<T> call) throws IOException,
			FTPIllegalReplyException {
		try {
			return call.run();
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e);
		} catch (IOException e) {
			if (e.getMessage() == null) {
				throw new IOException(e.toString(), e);
			}
			throw e;
		}
	}
}
