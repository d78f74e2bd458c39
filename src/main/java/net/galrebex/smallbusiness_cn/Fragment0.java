/*
 * Shows a spinner of volume names read through DataHelper.getVolumes from the product database and
 * tracks which one is current. fillVolumeSpinner rebuilds the list, appends the first pending name
 * from subListVolume, installs MyVolumeAdapter and chooses a selection, preferring the name kept
 * in MainActivity.FCurrentVolume. Dropdown row 0 holds New and Delete buttons instead of a name:
 * New collects a name in a dialog, while Delete swaps in MyVolumeAdapter2 through
 * fillVolumeSpinner2, whose rows get delete icons and whose Cancel button brings back the normal
 * adapter. A confirmed delete removes matching product_data rows on a worker thread and then posts
 * to ClearDBFinish, which refills the spinner.
 */
package net.galrebex.smallbusiness_cn;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewConstructor", "ValidFragment", "HandlerLeak" })
public class Fragment0 extends Fragment{
	// Database file name and version passed to each DataHelper this fragment opens.
	static String DB_NAME = "product.sqlite";
	static Integer DB_VERSION = 1;
	Spinner spinnerVolume ;
	// List behind the spinner; element 0 appears in the dropdown as the New/Delete button row, so
	// real volumes start at index 1.
	List<String> listVolume ;
	// Names entered in a dialog but not yet listed; fillVolumeSpinner appends only the first one
	// to listVolume and then empties this list.
	List<String> subListVolume ;
	// Name of the selected volume, also copied to MainActivity.FCurrentVolume when an item is
	// selected.
	String FCurrentVolume;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
	} 

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		super.onCreateView(inflater, container, savedInstanceState); 
		// Load the layout
		View rootView = inflater.inflate(R.layout.fragment0_layout, container, false); 
		return rootView; 
	} 

	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState); 
		//get spinner object
		spinnerVolume = (Spinner) getActivity().findViewById(R.id.spinner_Volume);
		// Must exist before fillVolumeSpinner, which reads its size to decide whether to force a
		// new volume.
		subListVolume = new ArrayList<String>();
		//fill value into spinner
		fillVolumeSpinner();
	}

	//force user to create a new volume, while current volume empty.
	public void ForceCreateVolumeDialog()
	{
		// The dialog cannot be cancelled, and an empty name closes it and opens a fresh one, so it
		// only goes away once a non-empty name is given.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.create_volume);				
		dialog.setTitle(R.string.NewVolume_Frag0);
		dialog.setCancelable(false);
		dialog.show();
		final EditText edVolumeName =  (EditText) dialog.findViewById(R.id.edVolume);

		Button btnOK = (Button) dialog.findViewById(R.id.btn_message_dialog);

		//create dailog, add listener
		btnOK.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				String mVolume = edVolumeName.getText().toString();
				//check user's input
				if (mVolume.isEmpty()){
					dialog.dismiss();
					//cancel the dialog, call again.
					ForceCreateVolumeDialog();
				}else{
					// The pending name keeps fillVolumeSpinner from reopening this dialog, and
					// that fill appends it as the last list element, which the next line selects.
					subListVolume.add(mVolume);
					FCurrentVolume = mVolume;
					fillVolumeSpinner();
					spinnerVolume.setSelection(spinnerVolume.getCount()-1);
					//close the keyboard
					InputMethodManager imm = (InputMethodManager) 
							getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(edVolumeName.getWindowToken(), 0);  
					dialog.dismiss();			
				}
			}
		});
	}

	//fill the value into volume spinner
	private void fillVolumeSpinner()
	{
		// The old adapter is dropped first; listVolume is then replaced by a fresh list from the
		// database.
		spinnerVolume.setAdapter(null);
		//open product database;
		DataHelper dh = new DataHelper(getActivity(), DB_NAME, null, DB_VERSION);
		//obtain volume information
		listVolume = dh.getVolumes();

		//check database and temp value, determine current volume
		if (listVolume.size()==1 && subListVolume.size() == 0)
		{
			// Only the placeholder at index 0 came back and nothing is pending, so there is no
			// real volume yet; the dialog appears while this method carries on with the
			// one-element list.
			ForceCreateVolumeDialog();
		}
		// Example: with database entries [placeholder, A] and pending [B], the list becomes
		// [placeholder, A, B] and the pending list is emptied, a second pending name included.
		if (subListVolume.size()>=1)
		{
			listVolume.add(subListVolume.get(0));
			subListVolume.clear();
		}

		//update the UI of spinner
		spinnerVolume.setAdapter(new MyVolumeAdapter(getActivity().getApplicationContext(), R.layout.item_spinner_layout, listVolume));

		// add listener to spinner, obtain current volume information
		spinnerVolume.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
			{
				// The label is looked up in the activity on every selection and shows the chosen
				// name.
				TextView mCurrentVolume = (TextView) getActivity().findViewById(R.id.tv_CurrentVolume_Frag0); 
				FCurrentVolume = parentView.getSelectedItem().toString();
				// Stored in MainActivity as well so the next fillVolumeSpinner, in this or a later
				// instance of the fragment, can restore the same selection.
				MainActivity.FCurrentVolume = parentView.getSelectedItem().toString();
				mCurrentVolume.setText(FCurrentVolume);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Only the fragment's copy is cleared; MainActivity.FCurrentVolume keeps the last
				// name.
				FCurrentVolume = "";
			}
		});


		//force user to select volume.
		if (MainActivity.FCurrentVolume != "" && MainActivity.FCurrentVolume != null )
		{
			// A stored name missing from the list gets the same default as having no stored name:
			// index 1 when a real volume exists, else the placeholder at 0.
			if (listVolume.indexOf(MainActivity.FCurrentVolume)==-1)
			{
				if (listVolume.size()>1)
				{
					spinnerVolume.setSelection(1);	
				}
				else
				{
					spinnerVolume.setSelection(0);
				}
			}
			else
			{	
				spinnerVolume.setSelection(listVolume.indexOf(MainActivity.FCurrentVolume));
			}
		}
		else {
			if (listVolume.size()>1)
			{
				spinnerVolume.setSelection(1);	
			}
			else
			{
				spinnerVolume.setSelection(0);
			}
		}

	}

	// Delete-mode variant: reloads listVolume but installs MyVolumeAdapter2 and skips the
	// pending-name merge and the selection logic.
	private void fillVolumeSpinner2()
	{
		spinnerVolume.setAdapter(null);
		//open product database;
		DataHelper dh = new DataHelper(getActivity(), DB_NAME, null, DB_VERSION);
		//obtain volume information
		listVolume = dh.getVolumes();
		//update the UI of spinner
		spinnerVolume.setAdapter(new MyVolumeAdapter2(getActivity().getApplicationContext(), R.layout.item_spinner_layout, listVolume));
	}


	// Normal-mode adapter; each dropdown row is built fresh on every call rather than reusing
	// convertView.
	public class MyVolumeAdapter extends ArrayAdapter<String> {
		final Button btn_add = new Button(getActivity());
		final Button btn_del = new Button(getActivity());
		public MyVolumeAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(getActivity(), textViewResourceId, objects);
		}
		@SuppressLint("NewApi")
		public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
			RelativeLayout layout = new RelativeLayout(getActivity());
			convertView = layout;
			RelativeLayout.LayoutParams rela_btn_add = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rela_btn_del = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rela_btn_add.setMargins(5, 5, 5, 5);
			// Both buttons are 45 pixels high, set directly on the layout params after the
			// margins.
			rela_btn_add.height = 45;
			rela_btn_del.setMargins(5, 5, 5, 5);
			rela_btn_del.height = 45;
			// Position 0 never shows its list text in the dropdown; it becomes the row holding the
			// New and Delete buttons.
			if (position == 0){
				
				//<< new button
				
				final Button btn_add = new Button(getActivity(), null, R.style.mybutton_text);
				btn_add.setText(R.string.New);
				int mColorid = getResources().getColor(R.color.white);
				btn_add.setTextColor(mColorid);
				btn_add.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				btn_add.setLayoutParams(rela_btn_add);
				btn_add.setBackgroundResource(R.drawable.mybutton1);
				layout.addView(btn_add);
				
				//new button>>
				
				//<< delete button

				Button btn_del = new Button(getActivity(), null, R.style.mybutton_text);
				btn_del.setText(R.string.Delete);
				btn_del.setTextColor(mColorid);
				btn_del.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				btn_del.setLayoutParams(rela_btn_del);
				btn_del.setBackgroundResource(R.drawable.mydelbutton);

				layout.addView(btn_del);
				//delete button>>

				//<< new button listener
				btn_add.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0) {
						// Cancelable dialog for a new name; its Cancel button only hides the
						// keyboard and closes it.
						final Dialog dialog = new Dialog(getActivity());
						dialog.setContentView(R.layout.add_item_dialog_layout);				
						dialog.setTitle(R.string.NewVolume_Frag0);
						dialog.setCancelable(true);
						dialog.show();
						final EditText editTextItem =  (EditText) dialog.findViewById(R.id.editText_add_item_dialog);
						Button btnCancel = (Button) dialog.findViewById(R.id.btn_add_item_dialog_cancel);
						Button btnOK = (Button) dialog.findViewById(R.id.btn_add_item_dialog_ok);
						//create dialog, add listener
						btnCancel.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								InputMethodManager imm = (InputMethodManager) 
										getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
								//close the keyboard
								imm.hideSoftInputFromWindow(editTextItem.getWindowToken(), 0); 
								dialog.dismiss();
							}
						});
						//create dailog, add listener
						btnOK.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View arg0) {
								String mItem = editTextItem.getText().toString();
								// The typed text is queued in subListVolume, and fillVolumeSpinner
								// further down appends it as the last list element, which the
								// following setSelection then picks.
								subListVolume.add(mItem);
								InputMethodManager imm = (InputMethodManager) 
										getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
								//close the keyboard
								imm.hideSoftInputFromWindow(editTextItem.getWindowToken(), 0); 
								dialog.dismiss();	
								//send a back key to close the spinner list
								View rootView = parent.getRootView();
								rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
								rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
								//auto update spinner
								fillVolumeSpinner();			
								//set current select item to new added unit
								spinnerVolume.setSelection(spinnerVolume.getCount()-1);
							}
						});	
					};
				});
				//new button listener>>

				btn_del.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						//switch to the delete mode adapter.
						fillVolumeSpinner2();
					}
				});
			} else {
				convertView = getCustomView(position, convertView, parent);
			}
			
			return convertView;
		}
		/**
		 * The closed spinner shows the plain label row for every position, position 0 included.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View row=inflater.inflate(R.layout.item_spinner_layout, parent, false);
			TextView label=(TextView)row.findViewById(R.id.tv_ItemSpinnger);
			label.setHeight(60);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // (width, height)
			llp.setMargins(5, 0, 0, 0);
			label.setLayoutParams(llp);
			// Text is taken from the fragment's listVolume, the list this adapter was built with
			// in fillVolumeSpinner.
			label.setText(listVolume.get(position));
			return row;
		}

	}
	
	////second adapter, used while deleting volumes
	public class MyVolumeAdapter2 extends ArrayAdapter<String> {
		public MyVolumeAdapter2(Context context, int textViewResourceId,List<String> objects) {
			super(getActivity(), textViewResourceId, objects);
		}
		@SuppressLint("NewApi")
		public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
			RelativeLayout layout = new RelativeLayout(getActivity());
			convertView = layout;
			RelativeLayout.LayoutParams rela_btn_add = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rela_btn_del = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rela_btn_add.setMargins(5, 5, 5, 5);
			rela_btn_del.setMargins(5, 5, 5, 5);
			rela_btn_add.height = 45;
			rela_btn_del.height = 45;
			if (position == 0){
				//<< new button
				final Button btn_add = new Button(getActivity(), null, R.style.mybutton_text);
				btn_add.setText(R.string.New);
				int mColorid = getResources().getColor(R.color.white);
				btn_add.setTextColor(mColorid);
				btn_add.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				btn_add.setLayoutParams(rela_btn_add);
				btn_add.setBackgroundResource(R.drawable.mybutton1);
				layout.addView(btn_add);
				//new button>>
				
				//<< cancel button
				final Button btn_del = new Button(getActivity(), null, R.style.mybutton_text);
				btn_del.setText(R.string.Cancel);
				btn_del.setTextColor(mColorid);
				btn_del.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				btn_del.setLayoutParams(rela_btn_del);
				btn_del.setBackgroundResource(R.drawable.mydelbutton);
				layout.addView(btn_del);
				//cancel button>>
				//cancel button listener
				btn_del.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0) {
						//back to the normal adapter.
						fillVolumeSpinner();
					}
				});
			} else {
				convertView = getCustomView(position, convertView, parent);
			}
			
			return convertView;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Every row reports itself disabled, so a tap on a row does not select it; only the icon
		 * and buttons inside rows respond.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		public View getCustomView(final  int position, View convertView, final ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View row=inflater.inflate(R.layout.item_spinner_layout, parent, false);

			final TextView label=(TextView)row.findViewById(R.id.tv_ItemSpinnger);
			label.setTranslationX(15);
			label.setHeight(60);
			label.setTextColor(Color.WHITE);
			label.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // (width, height)
			// A 50 pixel left margin, plus the 15 pixel shift above, leaves room for the delete
			// icon before the name.
			llp.setMargins(50, 0, 0, 0);
			label.setLayoutParams(llp);

			label.setText(listVolume.get(position));
			//the first item can not be deleted.
			if (position >= 1)
			{
				final ImageView icon=(ImageView)row.findViewById(R.id.IV_ItemSpinner);
				final Button btn_DoDelete = (Button)row.findViewById(R.id.btn_ItemSpinner_DoDelete);
				// The icon is only set when the row has none yet; the tag records which image it
				// holds.
				if (icon.getDrawable() == null){
					icon.setImageResource(R.drawable.delete_item);
					icon.setTag(R.drawable.delete_item);
				}

				icon.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View arg0) {
						// The first tap turns the icon into a visible confirm button: the icon
						// image is cleared and the label's margin goes back to 5 pixels, matching
						// the normal row.
						btn_DoDelete.setVisibility(View.VISIBLE);
						//delete;
						icon.setImageResource(0);

						RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); // (width, height)
						llp.setMargins(5, 0, 0, 0);
						label.setLayoutParams(llp);
						//do delete;
						btn_DoDelete.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								// Non-cancellable confirmation naming the volume; its Cancel
								// button just closes it.
								final Dialog dialog = new Dialog(getActivity());
								dialog.setContentView(R.layout.message_dialog_layout_2);				
								dialog.setTitle(R.string.Notice);
								dialog.setCancelable(false);
								dialog.show();
								TextView mtv_message = (TextView) dialog.findViewById(R.id.tv_message_dialog2);
								mtv_message.setText(getString(R.string.Delete)+listVolume.get(position)+getString(R.string.Message1_Frag0));
								Button mbtn_OK = (Button) dialog.findViewById(R.id.btn_message_dialog2_OK);
								Button mbtn_Cancel = (Button) dialog.findViewById(R.id.btn_message_dialog2_Cancel);
								mbtn_Cancel.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
								//create dailog, add listener
								mbtn_OK.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View arg0)
									{

										// Indeterminate progress dialog that stays up until the
										// worker thread finishes.
										final ProgressDialog progDailog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.DeleteVolumeing_Frag0), true);					

										//send a back key to close the spinner list.
										View rootView = parent.getRootView();
										rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
										rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
										//create thread to clear database without freezing the screen
										Thread thread = new Thread(){
							                public void run() {
												
							                	try
												{
							                		// position was fixed when the row was built, so the
							                		// name is read from listVolume at that index when
							                		// the thread runs.
							                		String mWhere = listVolume.get(position);									
													// The volume name is bound to the p_data2=?
													// placeholder, deleting every product_data row that
													// carries it.
													MainActivity.sqldb.delete("product_data", "p_data2=?", new String[] { mWhere });
													// The 500 ms pause keeps the progress dialog up for
													// at least that long after the delete.
													sleep(500);
												}
												catch(Exception e)
												{

												}
							                	// Sent after the try block, so the handler runs
							                	// whether the delete succeeded or threw, and the
							                	// spinner refill happens in the handler rather than
							                	// on this worker thread.
							                	ClearDBFinish.sendEmptyMessage(0);
							                	progDailog.dismiss();
							                }
									    };
							            thread.start();
										// The confirmation closes right after the thread starts,
										// without waiting for it.
										dialog.dismiss();
									}
								});	
							}});

					}
				});
			}
			return row;
		}
	}
	
	
	//use handle to create the message box when delete finish
	private Handler ClearDBFinish = new Handler(){   
		// Created without a Looper argument, so handleMessage runs on the thread that constructed
		// this fragment rather than on the worker that sends the message.
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg)
		{
			// Left while the delete ran: the new screen fills its own spinner.
			if (getActivity() == null) return;
			// Refilling reloads listVolume from the database after the delete and swaps
			// MyVolumeAdapter back in.
			fillVolumeSpinner();
			Toast mToast = Toast.makeText(getActivity(), getString(R.string.VolumeDeleteSuccess_Frag0), Toast.LENGTH_SHORT);
			mToast.show();
		}};
}
