/*
 * A settings-style screen that binds buttons to four tasks: a cloud backup of the app database, a
 * purge of two tables, a CSV export offered to a mail app, and opening two web pages. For a
 * backup, a dialog collects the account, TransferAsyncTask checks it over HTTP, and the reply's
 * server address starts an Upload thread (after exportDB zips the database) or a Download thread.
 * Both threads use the shared myFtp client, with listeners that post numbered events to mHandler.
 * mHandler drives the progress bar, and after a finished download it calls importDB, which unzips
 * the backup, copies it over the database and converts iOS backups. Worker threads never touch
 * views themselves; every result reaches the UI through one of the Handler fields.
 */
package net.galrebex.smallbusiness_cn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Fragment4 extends Fragment {
	MultiSelectionSpinner spinner;

	private int fileCount = 0;
	/**
	 * Shared by Upload, Download and the cancel button of the transfer dialog; each thread assigns
	 * a new client here, so cancel acts on the transfer started last.
	 */
	private FTPClient myFtp;
	/**
	 * Byte size of the file being moved: Upload sets it from the local zip, Download from the
	 * remote listing. Zero means there is nothing to send, and myProgressDialog uses it as the bar
	 * maximum.
	 */
	public long mTotalSize = 0;
	/**
	 * Running sum of chunk sizes from both listeners; it is only printed, and no code here resets
	 * it between transfers.
	 */
	int transferredBytes = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates without attaching to the container; buttons are bound afterwards in onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment4_layout, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setButtonEvent finds the buttons through getActivity().findViewById, not through the
		// view passed in here.
		setButtonEvent();

	}

	public void onClick(View v) {
		String s = spinner.getSelectedItemsAsString();
		Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Binds six buttons: export and import open the account dialog with action 1 or 0, two open
	 * web pages, one purges the tables, and one starts the CSV export.
	 */
	private void setButtonEvent() {

		Button btnExp = (Button) getActivity().findViewById(R.id.btnExp);
		btnExp.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Action 1 is upload; TransferAsyncTask later runs exportDB and then Upload.
				MyMessageDialogBackup(1);
			}
		});

		Button btnImp = (Button) getActivity().findViewById(R.id.btnImp);
		btnImp.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Action 0 is download; it ends in importDB once the file arrives.
				MyMessageDialogBackup(0);
			}
		});

		Button btn1 = (Button) getActivity().findViewById(R.id.button1_frag4);
		btn1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Uri uri = Uri
						.parse("https://play.google.com/store/apps/details?id=net.galrebex.smallbusiness_cn");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				// If no app can open the link, starting the intent throws; the exception is
				// dropped, so the tap simply does nothing.
				try {
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});

		Button btn3 = (Button) getActivity().findViewById(R.id.button3_frag4);
		btn3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				Uri uri = Uri.parse("http://www.weibo.com/example_shop");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				try {
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});

		Button btn4 = (Button) getActivity().findViewById(R.id.button4_frag4);
		btn4.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.message_dialog_layout_2);
				dialog.setTitle(R.string.Notice);
				// Not cancelable, so only the two buttons below can close it.
				dialog.setCancelable(false);
				dialog.show();
				TextView mTextView = (TextView) dialog
						.findViewById(R.id.tv_message_dialog2);
				mTextView.setText(R.string.MessagePurgeDB_frag4);

				Button mbtn_OK = (Button) dialog
						.findViewById(R.id.btn_message_dialog2_OK);
				Button mbtn_Cancel = (Button) dialog
						.findViewById(R.id.btn_message_dialog2_Cancel);

				mbtn_Cancel.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				mbtn_OK.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Indeterminate dialog that stays up while the deletes run on the worker
						// thread below.
						final ProgressDialog progDailog = ProgressDialog.show(
								getActivity(), getString(R.string.app_name),
								getString(R.string.MessagePurgeDBing_frag4),
								true);
						new Thread() {
							public void run() {

								try {
									// An empty where clause deletes every row; data_list is
									// cleared first, then product_data.
									MainActivity.sqldb.delete("data_list", "",
											null);
									MainActivity.sqldb.delete("product_data",
											"", null);
									// Keeps the progress dialog visible for at least half a
									// second, even when the deletes are instant.
									sleep(500);

								} catch (Exception e) {

								}

								// This runs off the main thread, so the toast goes through
								// ClearDBFinish; it is sent whether or not the deletes threw.
								ClearDBFinish.sendEmptyMessage(0);
								progDailog.dismiss();

							}
						}.start();
						// The confirmation dialog closes at once; the worker thread dismisses the
						// progress dialog.
						dialog.dismiss();
					}
				});
			}
		});

		Button btnExportDatabase = (Button) getActivity().findViewById(
				R.id.button5_frag4);
		btnExportDatabase.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				try {
					// Builds the CSV in the background; on success onPostExecute opens a chooser
					// to send it.
					new ExportDatabaseCSVTask().execute("");
				} catch (Exception E) {

				}
			}
		});

	}

	/**
	 * Created together with the fragment, so it is bound to that thread's looper and its toast
	 * runs on the UI thread.
	 */
	private Handler ClearDBFinish = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(
					getActivity(),
					getString(R.string.MessagePurgeDBSuccess_frag4),
					Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Reports importDB results: what 0 shows the success string, and what 1 shows the error text
	 * carried in obj.
	 */
	private Handler ImportDBFinish = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(
						getActivity(),
						getString(R.string.MessageImportDBSuccess_frag4),
						Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				String error_msg = (String) msg.obj;
				Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * Shows the Bundle's "Message" string from a transfer thread as a modal dialog on the UI
	 * thread.
	 */
	private Handler FtpHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			MyMessageDialog(msg.getData().getString("Message").toString());

		}
	};

	/**
	 * Single-button modal dialog; it must run on the UI thread, which is why background code
	 * reaches it through FtpHandler or mHandler.
	 */
	private void MyMessageDialog(String xmsg) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.message_dialog_layout);
		dialog.setTitle(R.string.Notice);
		dialog.setCancelable(false);
		dialog.show();
		TextView mtv_message = (TextView) dialog
				.findViewById(R.id.tv_message_dialog);
		mtv_message.setText(xmsg);

		Button mbtn_message = (Button) dialog
				.findViewById(R.id.btn_message_dialog);

		mbtn_message.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Reads the cloud account name and password and passes them to TransferAsyncTask with the
	 * action as a string, "0" for download or "1" for upload.
	 */
	private void MyMessageDialogBackup(final int mAction) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.message_dialog_layout_backup);
		dialog.setTitle(R.string.Notice);
		dialog.setCancelable(false);
		dialog.show();

		final EditText edt_username = (EditText) dialog
				.findViewById(R.id.edt_username);
		final EditText edt_password = (EditText) dialog
				.findViewById(R.id.edt_password);

		Button mbtn_OK = (Button) dialog
				.findViewById(R.id.btn_message_dialog_backup_OK);

		mbtn_OK.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String mUserName = edt_username.getText().toString();
				String mPassword = edt_password.getText().toString();

				// Any other action value starts nothing, but the dialog still closes.
				switch (mAction) {
				case 0:
					new TransferAsyncTask().execute(mUserName, mPassword, "0");
					break;
				case 1:
					new TransferAsyncTask().execute(mUserName, mPassword, "1");
					break;
				}

				dialog.dismiss();
			}
		});

		Button mbtn_Cancel = (Button) dialog
				.findViewById(R.id.btn_message_dialog_backup_Cancel);

		mbtn_Cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Removes the file if present; the result of delete is not checked.
	 */
	private void IsFileExistThenDelete(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	private Boolean IsFileExist(String filePath) {
		File file = new File(filePath);
		return file.exists() ? true : false;
	}

	/**
	 * Called from mHandler on the UI thread when a download completes; the real work runs on a new
	 * thread. It returns true once that thread starts, and also when storage is not writable, in
	 * which case nothing is done. It returns false only if starting failed.
	 */
	private Boolean importDB() {
		final File sd = Environment.getExternalStorageDirectory();
		if (sd.canWrite()) {
			try {
				final ProgressDialog progDailog = ProgressDialog.show(
						getActivity(), "小生意庫存管理Lite ", "資料庫匯入中....", true);
				new Thread() {
					public void run() {
						Boolean IsTransactionSuccess = true;
						String ErrorMessage = "";

						// Removes unpacked files left by earlier imports, so the existence checks
						// below see only what this zip holds.
						IsFileExistThenDelete(sd
								+ "/smallbusiness/android_product.sqlite");
						IsFileExistThenDelete(sd
								+ "/smallbusiness/ios_product.sqlite");

						String zipFile = sd
								+ "/smallbusiness/product_sqlite.zip";
						String location = sd + "/smallbusiness/";
						try {
							// unzip rejects entries that would land outside the folder; any
							// failure ends the import here with an error toast.
							unzip(zipFile, location);
						} catch (IOException e) {
							e.printStackTrace();
							ImportDBFinish.sendMessage(ImportDBFinish.obtainMessage(1, "資料庫匯入失敗：" + e.getMessage()));
							progDailog.dismiss();
							return;
						}

						// An Android backup is copied straight over the database; an iOS backup is
						// copied and then converted.
						if (IsFileExist(sd
								+ "/smallbusiness/android_product.sqlite")) {
							File from = new File(sd + "/smallbusiness/",
									"android_product.sqlite");
							File to = new File(sd + "/smallbusiness/",
									"product.sqlite");
							// restoreDB always reads product.sqlite, so the unpacked file is
							// renamed to that name first.
							from.renameTo(to);
							String restoreError = restoreDB();
							if (restoreError == null) {
								ImportDBFinish.sendEmptyMessage(0);
							} else {
								ImportDBFinish.sendMessage(ImportDBFinish.obtainMessage(1, restoreError));
							}
							progDailog.dismiss();

						} else if (IsFileExist(sd
								+ "/smallbusiness/ios_product.sqlite")) {
							File from = new File(sd + "/smallbusiness/",
									"ios_product.sqlite");
							File to = new File(sd + "/smallbusiness/",
									"product.sqlite");
							from.renameTo(to);

							restoreDB();

							// iOS backups use a "no" key column; rebuild the tables with "_id"
							String data_list_temp = "CREATE TABLE data_list_temp ( _id INTEGER PRIMARY KEY , data1 text, data2 text, data3 text, data4 text )";
							String product_data_temp = "CREATE TABLE product_data_temp ( _id INTEGER PRIMARY KEY , p_date text, p_name text, p_rule text, p_in double, p_out double, p_who text, p_price double, p_command text, p_data1 text, p_data2 text, p_data3 text )";

							// The conversion is one transaction: copy rows into the new tables,
							// drop the old ones, then rename the new ones into place. A row with
							// no = 7 becomes _id = 7. Any SQL error skips
							// setTransactionSuccessful, so nothing is kept.
							try {
								MainActivity.sqldb.beginTransaction();
								MainActivity.sqldb.execSQL(data_list_temp);
								MainActivity.sqldb.execSQL(product_data_temp);
								MainActivity.sqldb
										.execSQL("INSERT INTO data_list_temp(_id,data1,data2,data3,data4) SELECT no,data1,data2,data3,data4 FROM data_list");
								MainActivity.sqldb
										.execSQL("INSERT INTO product_data_temp(_id,p_date,p_name,p_rule,p_in,p_out,p_who,p_price,p_command,p_data1,p_data2,p_data3) SELECT no,p_date,p_name,p_rule,p_in,p_out,p_who,p_price,p_command,p_data1,p_data2,p_data3 FROM product_data");
								MainActivity.sqldb
										.execSQL("DROP TABLE data_list");
								MainActivity.sqldb
										.execSQL("DROP TABLE product_data");
								MainActivity.sqldb
										.execSQL("ALTER TABLE data_list_temp RENAME TO data_list");
								MainActivity.sqldb
										.execSQL("ALTER TABLE product_data_temp RENAME TO product_data");
								MainActivity.sqldb.setTransactionSuccessful();
								MainActivity.sqldb.endTransaction();

							} catch (Exception e) {
								IsTransactionSuccess = false;
								ErrorMessage = "資料庫轉檔失敗：" + e.getMessage().toString();
								// endTransaction without the success flag rolls back every step
								// above.
								MainActivity.sqldb.endTransaction();

							}

							if (IsTransactionSuccess) {
								ImportDBFinish.sendEmptyMessage(0);
								progDailog.dismiss();

							} else {
								String result = ErrorMessage;
								Message message = ImportDBFinish.obtainMessage(
										1, result);
								ImportDBFinish.sendMessage(message);
								progDailog.dismiss();
							}

							// Only this iOS branch removes the downloaded zip afterwards.
							IsFileExistThenDelete(sd
									+ "/smallbusiness/product_sqlite.zip");

						} else {
							// Neither android_product.sqlite nor ios_product.sqlite came out of
							// the zip.
							String result = "file not found !!! ";
							Message message = ImportDBFinish.obtainMessage(1,
									result);
							ImportDBFinish.sendMessage(message);
							progDailog.dismiss();
						}
					}
				}.start();
			} catch (Exception e) {
				String result = e.getMessage().toString();
				Message message = ImportDBFinish.obtainMessage(1, result);
				ImportDBFinish.sendMessage(message);
				return false;
			}

		}
		return true;
	}

	/** Copies the unpacked backup over the database; the error message, or null when it is done. */
	private String restoreDB() {
		File sd = Environment.getExternalStorageDirectory();
		String backupDBPath = "product.sqlite";
		File currentDB = getActivity().getDatabasePath(MainActivity.DB_NAME);
		File backupDB = new File(sd + "/smallbusiness/", backupDBPath);

		try {
			FileChannel src = new FileInputStream(backupDB).getChannel();
			FileChannel dst = new FileOutputStream(currentDB).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();

		} catch (IOException e) {
			e.printStackTrace();
			return "資料庫匯入失敗：" + e.getMessage();
		}
		return null;
	}

	/**
	 * Runs on the UI thread just before Upload starts. It copies the live database file byte for
	 * byte to android_product.sqlite and packs that into product_sqlite.zip, the file Upload
	 * sends. If storage is not writable, nothing is written; a missing zip then has length 0,
	 * which Upload reports.
	 */
	private void exportDB() {
		try {
			File sd = Environment.getExternalStorageDirectory();

			File mDirectory = new File(sd + "/smallbusiness/");
			if (!mDirectory.isDirectory()) {
				mDirectory.mkdir();
			}

			String zipFile = sd + "/smallbusiness/product_sqlite.zip";

			if (sd.canWrite()) {
				String backupDBPath = "android_product.sqlite";
				File currentDB = getActivity().getDatabasePath(MainActivity.DB_NAME);
				File backupDB = new File(sd + "/smallbusiness/", backupDBPath);

				// transferFrom writes src.size() bytes starting at position 0 of the new file.
				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();

				String[] files = { backupDB.toString() };
				// The entry is named after the text past the last slash, android_product.sqlite,
				// which is the name importDB looks for after unzipping.
				zip(files, zipFile);
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Backup Failed!" + e.toString(),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Checks the cloud account over HTTP and, on success, starts the FTP transfer. Its arguments
	 * are user, password and action; the result Bundle carries ErrorCode, Response, User and
	 * Action.
	 */
	public class TransferAsyncTask extends AsyncTask<String, Void, Bundle> {

		protected ProgressDialog progressDialog;
		String username;
		String password;
		String Message = null;

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(Bundle bundle) {
			// ErrorCode 0 means the server body was accepted; 1 means Response holds a message to
			// show.
			int mErrorCode = bundle.getInt("ErrorCode");
			String mResponse = bundle.getString("Response");
			String mCloudUserName = bundle.getString("User");
			String mAction = bundle.getString("Action");

			if (mErrorCode == 0) {

				// doInBackground already turned the body into fields separated by <xx>. Each of
				// the first four has a fixed-length prefix that substring drops: 3, 10, 9 and 10
				// characters. Fewer than four fields would throw here.
				String[] vElement2 = mResponse.split("<xx>");

				String IP = vElement2[0].toString().substring(3,
						vElement2[0].length());
				String DataSize = vElement2[1].toString().substring(10,
						vElement2[1].length());
				String LastSaveDate = vElement2[2].toString().substring(9,
						vElement2[2].length());
				String AllDataNumber = vElement2[3].toString().substring(10,
						vElement2[3].length());

				// The action string comes back through the bundle: 0 downloads, 1 exports and
				// uploads.
				switch (Integer.valueOf(mAction)) {
				case 0:

					Download download = new Download(IP, mCloudUserName);
					download.start();

					break;
				case 1:
					// exportDB runs to completion on this thread before Upload starts, so the zip
					// whose length Upload reads is already written.
					exportDB();
					Upload upload = new Upload(IP, mCloudUserName);
					upload.start();

					break;

				}

			} else if (mErrorCode == 1) {
				MyMessageDialog(bundle.getString("Response").toString());

			}
		}

		@Override
		protected Bundle doInBackground(String... arg) {

			String mUserName = arg[0];
			String mPassword = arg[1];
			String mAction = arg[2];
			Bundle bundle = new Bundle();
			bundle.putString("User", mUserName);
			bundle.putString("Action", mAction);
			try {

				String url = "http://www.app-host.example/appquery.php";
				// The account goes in the body, so the password is kept out of the address.
				StringEntity form = new StringEntity("username="
						+ URLEncoder.encode(mUserName, "UTF-8") + "&password="
						+ URLEncoder.encode(mPassword, "UTF-8") + "&method=get", "UTF-8");
				form.setContentType("application/x-www-form-urlencoded");

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(form);
				HttpResponse httpResponse = httpclient.execute(httppost);

				String getResponse = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				String[] vElement = getResponse.split("<body>");
				String replacedString = vElement[1]
						.replaceAll("<p>", "")
						.replaceAll("<br><br>", "<xx>")
						.replaceAll("</p>", "<xx>")
						.replaceAll("</body>", "")
						.replaceAll("</html>", "")
						.trim();

				// matches needs the whole trimmed body to equal one of three fixed server
				// messages; those become ErrorCode 1, and any other body counts as success.
				if (replacedString.matches("請輸入正確的帳號密碼")) {

					bundle.putInt("ErrorCode", 1);
					bundle.putString("Response", "請輸入正確的帳號密碼");

				} else if (replacedString.matches("請輸入帳號、密碼")) {
					bundle.putInt("ErrorCode", 1);
					bundle.putString("Response", "請輸入帳號、密碼");

				} else if (replacedString.matches("帳號尚未通過認證，請聯絡管理員")) {
					bundle.putInt("ErrorCode", 1);
					bundle.putString("Response", "帳號尚未通過認證，請聯絡管理員");

				} else {
					bundle.putInt("ErrorCode", 0);
					bundle.putString("Response", replacedString);
				}

				// Both outcomes dismiss the dialog from onPreExecute before the bundle is
				// returned.
				progressDialog.dismiss();

			} catch (Exception e) {
				// Any network or parsing failure, including a reply with no <body> (index out of
				// range on vElement[1]), becomes ErrorCode 1 with the exception text.
				Log.e("log_tag", "Error in http connection " + e.toString());
				bundle.putInt("ErrorCode", 1);
				bundle.putString("Response", e.toString());
				progressDialog.dismiss();
			}
			return bundle;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "雲端帳號驗證",
					"帳號密碼驗證中....", true, false);
		}

	}

	/**
	 * Thread that logs in to the FTP server at the address from the account check, using the
	 * account in its fields, and uploads the local zip into /userdata/<cloud user>/.
	 */
	public class Upload extends Thread {

		String mUserName = "app-host.example";
		String mPassword = "FTP_PASSWORD";
		String mIP;
		String mCloudUserName;

		public Upload(String ip, String ColudUserName) {
			mIP = ip;
			mCloudUserName = ColudUserName;

		}

		@Override
		public void run() {
			myFtp = new FTPClient();
			File sd = Environment.getExternalStorageDirectory();

			File fileName = new File(sd + "/smallbusiness/",
					"product_sqlite.zip");

			try {
				// Port 21, and binary type so the zip bytes arrive unchanged.
				myFtp.connect(mIP, 21);
				myFtp.login(mUserName, mPassword);
				myFtp.setType(FTPClient.TYPE_BINARY);
				myFtp.changeDirectory("/userdata/" + mCloudUserName + "/");

				String path = fileName.toString();
				File file = new File(path);

				// A missing file has length 0, so it takes the same path as an empty one.
				mTotalSize = (int) file.length();

				if (mTotalSize == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("Message", "沒有資料庫備份檔可供上傳");

					Message msg = new Message();
					msg.setData(bundle);
					FtpHandler.sendMessage(msg);

				} else {

					// upload blocks until the transfer ends and reports through myUploadListener,
					// whose events drive mHandler.
					myFtp.upload(file, myUploadListener);

					// disconnect(true) sends QUIT to the server before closing.
					myFtp.disconnect(true);

				}

			} catch (FTPDataTransferException e) {
				// Every catch below does the same thing: the exception message goes to FtpHandler,
				// which shows it in a dialog. Only the caught type differs.
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();

			} catch (FTPAbortedException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (java.lang.IllegalStateException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (IOException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (FTPException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (Exception e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Thread with the same login as Upload; it reads the size of product_sqlite.zip from the
	 * user's folder and downloads it to the same local path.
	 */
	public class Download extends Thread {

		String mUserName = "app-host.example";
		String mPassword = "FTP_PASSWORD";
		String mIP;
		String mCloudUserName;

		public Download(String ip, String ColudUserName) {
			mIP = ip;
			mCloudUserName = ColudUserName;

		}

		@Override
		public void run() {

			myFtp = new FTPClient();
			File sd = Environment.getExternalStorageDirectory();
			File localFile = new File(sd + "/smallbusiness/",
					"product_sqlite.zip");

			try {
				myFtp.connect(mIP, 21);
				myFtp.login(mUserName, mPassword);
				myFtp.setType(FTPClient.TYPE_BINARY);
				myFtp.changeDirectory("/userdata/" + mCloudUserName + "/");

				String remoteFileName = "product_sqlite.zip";
				// Cleared first so a size left from an earlier transfer cannot pass the check
				// below.
				mTotalSize = 0;
				FTPFile[] files = myFtp.list("/userdata/" + mCloudUserName
						+ "/");
				for (int i = 0; i < files.length; i++) {
					// matches tests the whole name as a regex, in which the dot matches any
					// character; if several entries match, the last one's size wins.
					if (files[i].getName().matches("product_sqlite.zip")) {
						mTotalSize = files[i].getSize();
					}
				}

				// Zero means the file is not there or is empty, so a dialog reports it and nothing
				// is downloaded.
				if (mTotalSize == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("Message", "雲端上沒有資料庫備份檔可供下載");

					Message msg = new Message();
					msg.setData(bundle);
					FtpHandler.sendMessage(msg);

				} else {
					// Overwrites the local zip; completion posts what 6, which starts importDB.
					myFtp.download(remoteFileName, localFile, myDownloadListener);

					myFtp.disconnect(true);

				}
			} catch (FTPDataTransferException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (FTPAbortedException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (java.lang.IllegalStateException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (IOException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (FTPException e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (Exception e) {
				Bundle bundle = new Bundle();
				bundle.putString("Message", e.getMessage().toString());

				Message msg = new Message();
				msg.setData(bundle);
				FtpHandler.sendMessage(msg);
				e.printStackTrace();
			}

		}
	}

	/**
	 * myProgressDialog creates a new one on each started event; the progress, completion and
	 * failure cases in mHandler use it, so the started event must arrive first.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Callbacks run on the transfer thread, so each one posts a what code to mHandler instead of
	 * touching views.
	 */
	FTPDataTransferListener myDownloadListener = new FTPDataTransferListener() {
		public void aborted() {

		}

		public void completed() {
			Message msg = Message.obtain();
			msg.what = 6;
			mHandler.sendMessage(msg);

		}

		public void failed() {
			Message msg = Message.obtain();
			msg.what = 5;
			mHandler.sendMessage(msg);

		}

		public void started() {
			Message msg = Message.obtain();
			msg.what = 2;
			mHandler.sendMessage(msg);

		}

		public void transferred(int length) {
			// Each call carries the size of one chunk, not a running total; mHandler adds it to
			// the bar.
			int progress = length;

			transferredBytes += length;

			System.out.println("mTotalSize=" + mTotalSize);
			System.out.println("length=" + length);
			System.out.println("i=" + transferredBytes);

			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = progress;
			mHandler.sendMessage(msg);

		}
	};

	/**
	 * Same as myDownloadListener, except that completion posts what 3, which shows a success
	 * dialog instead of importing.
	 */
	FTPDataTransferListener myUploadListener = new FTPDataTransferListener() {
		public void aborted() {

		}

		public void completed() {
			Message msg = Message.obtain();
			msg.what = 3;
			mHandler.sendMessage(msg);

		}

		public void failed() {
			Message msg = Message.obtain();
			msg.what = 5;
			mHandler.sendMessage(msg);

		}

		public void started() {
			Message msg = Message.obtain();
			msg.what = 2;
			mHandler.sendMessage(msg);

		}

		public void transferred(int length) {
			int progress = length;

			transferredBytes += length;

			System.out.println("mTotalSize=" + mTotalSize);
			System.out.println("length=" + length);
			System.out.println("i=" + transferredBytes);

			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = progress;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Builds the horizontal transfer bar on the UI thread when mHandler gets the started event.
	 * The transfer thread has set mTotalSize by then.
	 */
	private void myProgressDialog() {

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在傳輸，請稍後片刻 ...");
		// Subtracting the current progress sets the bar back to zero.
		progressDialog
				.incrementProgressBy(-progressDialog.getProgress());
		// The bar counts bytes: a 2048-byte zip fills it once the chunk sizes added in mHandler
		// sum to 2048.
		progressDialog.setMax((int) mTotalSize);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("雲端資料庫備份傳輸");
		progressDialog.setCancelable(false);

		// Cancel asks the shared client to abort the data transfer; ftp4j then ends the blocked
		// upload or download with an aborted exception, which the thread's catch shows through
		// FtpHandler.
		progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				try {
					myFtp.abortCurrentDataTransfer(true);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
				}
			}
		});

		progressDialog.show();
	}

	// what: 1 progress, 2 started, 3 upload done, 5 failed, 6 download done
	Handler mHandler = new Handler() {
		// obj is an Integer only for what 1; for the other codes it is null, and casting null
		// still succeeds.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Integer progress = (Integer) msg.obj;

			switch (what) {
			case 1:
				System.out.println("progress=" + progress);
				// Adds this chunk's byte count to the bar.
				progressDialog.incrementProgressBy(progress);
				break;
			case 2:
				myProgressDialog();
				break;
			case 3:
				progressDialog.dismiss();
				MyMessageDialog("傳輸成功");

				break;
			case 5:
				progressDialog.dismiss();
				MyMessageDialog("傳輸失敗");

				break;
			case 6:
				progressDialog.dismiss();
				// The downloaded zip is now on storage, so importDB unpacks and restores it.
				importDB();

				break;

			}
		}
	};

	/**
	 * Writes each listed file as one entry named by its last path segment, copying in 512-byte
	 * chunks. Two files with the same name would give a duplicate entry, which ZipOutputStream
	 * rejects.
	 */
	public static void zip(String[] files, String zipFile) throws IOException {
		final int BUFFER_SIZE = 512;
		BufferedInputStream origin = null;
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFile)));
		try {
			byte data[] = new byte[BUFFER_SIZE];

			for (int i = 0; i < files.length; i++) {
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER_SIZE);
				try {
					ZipEntry entry = new ZipEntry(files[i].substring(files[i]
							.lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
						out.write(data, 0, count);
					}
				} finally {
					// Each input is closed even if a write fails; the outer finally closes the
					// stream, which also finishes the archive.
					origin.close();
				}
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Extracts every entry under location. Entry names are appended to it directly, so location
	 * must end with a separator, as with "/smallbusiness/" plus "android_product.sqlite".
	 */
	public static void unzip(String zipFile, String location)
			throws IOException {
		try {
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			// The canonical base is what each entry's resolved path is compared against.
			String basePath = f.getCanonicalPath();
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String path = location + ze.getName();
					String canonicalPath = new File(path).getCanonicalPath();
					// An entry such as "../x" resolves outside the base and aborts the whole
					// extraction; files already written stay in place.
					if (!canonicalPath.equals(basePath)
							&& !canonicalPath.startsWith(basePath + File.separator)) {
						throw new IOException("Zip entry outside target directory: "
								+ ze.getName());
					}

					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						FileOutputStream fout = new FileOutputStream(path,
								false);
						try {
							// Copies the entry one byte per read call until read returns -1 at the
							// entry's end.
							for (int c = zin.read(); c != -1; c = zin.read()) {
								fout.write(c);
							}
							zin.closeEntry();
						} finally {
							fout.close();
						}
					}

				}
			} finally {
				zin.close();
			}
		} catch (Exception e) {
			// Every failure, including the containment error, is rethrown as IOException so
			// callers handle a single type.
			e.printStackTrace();
			throw new IOException(e.getMessage(), e);
		}

	}

	/**
	 * Rounds half up to two places only when the exact BigDecimal text has a point. 2.5 gives
	 * "2.50", and 2.675, stored as slightly less, gives "2.67". 3.0 has text "3" and stays "3".
	 */
	private String MakeBigNumber(Double x) {
		BigDecimal bigNumber = new BigDecimal(x);
		String s1 = bigNumber.toString();
		if (HasDigit(s1)) {
			BigDecimal b1 = bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
			s1 = b1.toString();
		}

		return s1;
	}

	/**
	 * True only when the text contains a dot: "2.5" is true, "3" is false.
	 */
	public static boolean HasDigit(String str) {
		boolean rtn;
		int d = str.indexOf(".");
		if (d == -1) {
			rtn = false;
		} else {
			rtn = true;
		}
		return rtn;
	}

	/**
	 * Writes product_data to a dated CSV under smallbusiness_cn on external storage, then offers
	 * the file to a mail app through a chooser.
	 */
	private class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Built when the task is constructed, so construction must happen on the UI thread while
		 * the fragment is attached.
		 */
		private final ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Exporting database...");
			this.dialog.show();

		}

		@Override
		protected Boolean doInBackground(final String... args) {
			// Opens a separate handle through DataHelper on MainActivity's database name and
			// version.
			final DataHelper helper = new DataHelper(getActivity(),
					MainActivity.DB_NAME, null, MainActivity.DB_VERSION);
			final File exportDir = new File(Environment
					.getExternalStorageDirectory()
					+ "/smallbusiness_cn/", "");
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}

			// Underscored date for the file name: month 3, day 5 gives "..._03_5", followed by the
			// resource string and ".csv".
			String mToday = GetToday2();
			final File file = new File(exportDir, mToday
					+ getString(R.string.Filename_Frag4) + ".csv");
			try {
				file.createNewFile();
				final CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
				final SQLiteDatabase db = helper.getReadableDatabase();
				// The amount is p_price when p_data3 is 1 and its negative when it is 0: a price
				// of 100 with p_data3 0 exports as -100. Any other p_data3 gives NULL.
				final Cursor curCSV = db
						.rawQuery(
								"select _id,p_date,p_name,p_rule,p_in,p_out,p_who,p_single_price,(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price,p_command,p_data2 from product_data",
								null);
				String[] columnName = {
						getString(R.string.Volume_frag3),
						getString(R.string.Date_frag3),
						getString(R.string.Item_frag3),
						getString(R.string.Spec_frag3),
						getString(R.string.In_frag3),
						getString(R.string.Out_frag3),
						getString(R.string.Who_frag3),
						getString(R.string.UnitPrice_frag3),
						getString(R.string.Money_frag3),
						getString(R.string.Comment_frag3) };
				csvWrite.writeNext(columnName);

				while (curCSV.moveToNext()) {

					// p_data2 (index 10) goes under the first header and _id is not written; this
					// order must stay in step with columnName.
					String[] arrStr = { curCSV.getString(10),
							curCSV.getString(1), curCSV.getString(2),
							curCSV.getString(3), curCSV.getString(4),
							curCSV.getString(5), curCSV.getString(6),
							FormatMoney(curCSV.getDouble(7)),
							FormatMoney(curCSV.getDouble(8)),
							curCSV.getString(9) };
					csvWrite.writeNext(arrStr);

				}
				csvWrite.close();
				curCSV.close();
				db.close();
				return true;
			} catch (SQLException sqlEx) {
				Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
				return false;
			} catch (IOException e) {
				Log.e("MainActivity", e.getMessage(), e);
				return false;
			}
		}

		/**
		 * Two decimals with grouping in the default locale. 1234.5 has a point in its exact text,
		 * rounds to 1234.50 and prints "1,234.50". 1234.0 has none, so DecimalFormat prints
		 * "1,234.00".
		 */
		private String FormatMoney(double x) {
			BigDecimal bigNumber = new BigDecimal(x);
			String s1 = bigNumber.toString();
			String s;
			if (HasDigit(s1)) {
				BigDecimal b1 = bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
				Double d1 = Double.parseDouble(b1.toString());
				s = String.format("%,.2f", d1);

			} else {
				DecimalFormat formatter = new DecimalFormat("#,##0.00");
				s = formatter.format(bigNumber);
			}

			return s;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (success) {

				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				String mToday = GetToday();
				String mToday2 = GetToday2();
				File sdcard = Environment.getExternalStorageDirectory();
				File file = new File(sdcard + "/smallbusiness_cn/", mToday2
						+ getString(R.string.Filename_Frag4) + ".csv");
				String subject = mToday + getString(R.string.Filename_Frag4);
				String emailtext = mToday + getString(R.string.Filename_Frag4);

				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						subject);
				emailIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + file));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						emailtext);
				getActivity().startActivity(
						Intent.createChooser(emailIntent,
								getString(R.string.ChoiceMail)));

			} else {
				Toast.makeText(getActivity(), "Export failed", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Slash date for the mail subject and text; the month is zero-padded and the day is not, so
	 * month 3, day 5 gives "<year>/03/5".
	 */
	private String GetToday() {

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		String Year = sdf1.format(new Date());
		SimpleDateFormat sdf2 = new SimpleDateFormat("M");
		String Month = sdf2.format(new Date());
		SimpleDateFormat sdf3 = new SimpleDateFormat("d");
		String Day = sdf3.format(new Date());
		String YearMonth = makeYearMonth(Year, Month, "/");
		return YearMonth + "/" + Day;
	}

	/**
	 * Same date as GetToday with underscores, used in the CSV file name.
	 */
	private String GetToday2() {

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		String Year = sdf1.format(new Date());
		SimpleDateFormat sdf2 = new SimpleDateFormat("M");
		String Month = sdf2.format(new Date());
		SimpleDateFormat sdf3 = new SimpleDateFormat("d");
		String Day = sdf3.format(new Date());
		String YearMonth = makeYearMonth(Year, Month, "_");
		return YearMonth + "_" + Day;
	}

	/**
	 * Pads months 1 to 9 with a leading zero so the month always has two digits; "11" stays as
	 * given.
	 */
	private String makeYearMonth(String Year, String Month, String split) {
		if (Integer.valueOf(Month) <= 9) {
			return Year + split + "0" + Month;
		} else {
			return Year + split + Month;
		}
	}

}
