/*
 * Shows the rows of the product_data table that belong to MainActivity.FCurrentVolume in a
 * ListView, limited to one month, one year or a picked date range and further by item, customer
 * and entry type, with sums for sales, purchases and their difference, plus a CSV export that is
 * handed to a share chooser. onViewCreated finds the views, seeds the year, month and day strings,
 * fills the three spinners and installs listeners. Every listener writes shared fields
 * (DurationSelectId, FCurrentYear, FCurrentMonth, FBeginDate, FEndDate, FTypeIndex, FCurrentOrder)
 * and then calls updatelistview, which builds all queries from those fields, refills the item and
 * customer spinners, rebinds the list and writes the totals.
 */
package net.galrebex.smallbusiness_cn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleCursorAdapter;
import android.widget.SimpleCursorAdapter.ViewBinder;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Fragment3 extends Fragment {

	/**
	 * Replaced by a new MySimpleCursorAdapter on every updatelistview call, which also hands it
	 * the fresh cursor.
	 */
	SimpleCursorAdapter adapter;
	ListView lv;
	SegmentedRadioGroup mySegment;
	EditText BeginDate;
	EditText EndDate;
	TextView Dash;
	
	/**
	 * Source columns for the list, paired by position with the view-id array in updatelistview.
	 * The cursor itself has _id first, so the cursor indexes are shifted by one: p_in is 4, p_out
	 * 5, p_price 7 and p_data3 9, which are the indexes the ViewBinder tests.
	 */
	String[] ColumnNames={"p_date","p_name","p_rule","p_in","p_out","p_who","p_price","p_command","p_data3"};
	
	TextView tv_year;
	Cursor cr;
	ImageButton btn_right_year;
	ImageButton btn_left_year;
	ImageButton imgbtn_L_month;
	ImageButton imgbtn_R_month;
	ImageButton imgbtn_Sendout;
	
	TextView Title_Date;
	TextView Title_Item;
	TextView Title_Spec;
	TextView Title_In;
	TextView Title_Out;
	TextView Title_Who;
	TextView Title_Price;
	TextView Title_Comment;
	
	TextView tv_month1;
	TextView tv_month2;
	Spinner typeSpinner;
	/**
	 * Three type choices whose spinner position is stored in FTypeIndex: 0 adds no type filter, 1
	 * keeps rows with p_data3=1 and 2 keeps rows with p_data3=0.
	 */
	String[] type={"\u5168\u90e8","\u51fa\u8d27","\u8fdb\u8d27"};
	int FTypeIndex=0;
	
	Spinner itemSpinner;
	Spinner custumerSpinner;
	DatePicker datePicker1;
	DatePicker datePicker2;
	List<String> itemList;
	List<String> custumerList;
	MySwitch mSwitch;
	
	
	/**
	 * Last distinct-name and distinct-customer queries built by updatelistview and passed to the
	 * spinner fill methods.
	 */
	String FSQL4;
	String FCurrentItem;
	String FSQL5;
	String FCurrentCustumer;
	/**
	 * Year, month and day as unpadded text, for example month "3". They are parsed with
	 * Integer.valueOf, so they must always hold digits; the arrow buttons keep the year and month
	 * in step with their labels.
	 */
	String FCurrentYear;
	String FCurrentMonth;
	String FCurrentDay;
	/**
	 * Range bounds in zero-padded "yyyy/MM/dd" form when built by makeBeginEndDate; updatelistview
	 * rebuilds both from the pickers before it uses them.
	 */
	String FBeginDate;
	String FEndDate;
	Toast mToast;
	
	
	Boolean FIsMonth=true;
	/**
	 * Period mode read by the switch in updatelistview: 0 is one month, 1 is one year, 2 is the
	 * range between the two pickers.
	 */
	Integer DurationSelectId=0;
	/**
	 * Either "ASC" or "DESC", appended after the sort column in the list query; ChangeCurrentOrder
	 * flips it.
	 */
	String FCurrentOrder="ASC";
	String FCurrentOrderColumn="p_date";
	/**
	 * Spinner position restored after each refill. The item listener compares the reported
	 * position with it to tell a restore apart from a new choice.
	 */
	Integer FCurrentItemSelectedIndex=1;
	Integer FCurrentCustumerSelectedIndex=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);					
		
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
						
		
		super.onCreateView(inflater, container, savedInstanceState);
        View view= inflater.inflate(R.layout.fragment3_layout, container,false);
		
		return view;			
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {		 
				
		
		super.onViewCreated(view, savedInstanceState);
		Title_Date=(TextView)getActivity().findViewById(R.id.tv_date_frag3);
		Title_Item=(TextView)getActivity().findViewById(R.id.tv_item_frag3);
		Title_Spec=(TextView)getActivity().findViewById(R.id.tv_spec_frag3);
		Title_In=(TextView)getActivity().findViewById(R.id.tv_qty_in_frag3);
		Title_Out=(TextView)getActivity().findViewById(R.id.tv_qtu_out_frag3);
		Title_Who=(TextView)getActivity().findViewById(R.id.tv_customer_frag3);
		Title_Price=(TextView)getActivity().findViewById(R.id.tv_money_frag3);
		Title_Comment=(TextView)getActivity().findViewById(R.id.tv_comment_frag3);
		lv=(ListView) getActivity().findViewById(R.id.listView_fragment3);
		TextView mCurrentVolume=(TextView)getActivity().findViewById(R.id.tv_CurrentVolume_Frag3);
		mCurrentVolume.setText(MainActivity.FCurrentVolume);
		
		
		itemSpinner= (Spinner)getActivity().findViewById(R.id.spinner_item_frag3);		   		  
		itemSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			   
	        @Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {	                         
	        	FCurrentItem=parentView.getSelectedItem().toString();
	        	// setSelection in fillItemSpinner reports the restored position here. Skipping the
	        	// reload when the position equals FCurrentItemSelectedIndex keeps that restore
	        	// from starting another updatelistview, which would refill the spinner again.
	        	if (position!=FCurrentItemSelectedIndex)
	        	updatelistview("p_date");
	        
	        }
	   
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        	// The list filter looks at the selected position, not at this text, so an empty
	        	// value here adds no filter.
	        	FCurrentItem="";
	            
	        	
	        }
	    });
		custumerSpinner= (Spinner)getActivity().findViewById(R.id.spinner_custumer_frag3);		   		  
		custumerSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			   
	        @Override
	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {	                         
	        	FCurrentCustumer=parentView.getSelectedItem().toString();
	        	// Same guard as the item spinner: only a position that differs from the one
	        	// fillCustumerSpinner restored reloads the list.
	        	if (position!=FCurrentCustumerSelectedIndex)
	        		updatelistview("p_date");
	        	
	        }
	   
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        	FCurrentCustumer="";
	            
	        	
	        }
	    });
		
		typeSpinner=(Spinner)getActivity().findViewById(R.id.spinner_Type);
		tv_year=(TextView)getActivity().findViewById(R.id.tv_frag3_year);
		
		 btn_left_year=(ImageButton)getActivity().findViewById(R.id.img_btn_frag3_year_left);
		 btn_right_year=(ImageButton)getActivity().findViewById(R.id.img_btn_frag3_year_right);
		 imgbtn_L_month=(ImageButton)getActivity().findViewById(R.id.img_btn_frag3_mon_left);
		 imgbtn_R_month=(ImageButton)getActivity().findViewById(R.id.img_btn_frag3_mon_right);
		 imgbtn_Sendout=(ImageButton)getActivity().findViewById(R.id.imageButton1);
		 tv_month1=(TextView)getActivity().findViewById(R.id.tv_frag3_month);
		 tv_month2=(TextView)getActivity().findViewById(R.id.tv_frag3_month2);
		 
		 
		 BeginDate=(EditText)getActivity().findViewById(R.id.ed_Begin_Date);
		 EndDate=(EditText)getActivity().findViewById(R.id.ed_End_Date);
		 Dash=(TextView)getActivity().findViewById(R.id.tv_dash_frag3);
				
		// Must come before the range and date-picker setup below, which parses FCurrentYear,
		// FCurrentMonth and FCurrentDay.
		// Patterns "M" and "d" give unpadded values such as "3" and "5".
		setCurrentDate();
		
		
		// The arrow listeners read tv_year and the month label, so setCurrentDate must have filled
		// them first.
		setYear_Month_Button();
		
		// An empty query starts both spinners with nothing to restore, so each ends at position 1.
		fillItemSpinner("");
		fillCustumerSpinner("");
		fillTypeSpinner();
		
		SetTitleClickable();
		
		
		mySegment=(SegmentedRadioGroup) getActivity().findViewById(R.id.segment_Duration_frag3);
		// Each of the three segments stores its mode in DurationSelectId, shows the controls for
		// that mode and reloads the list sorted by date.
		mySegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
		
		@Override
		public void onCheckedChanged(RadioGroup group,int checkedId){
		
			if (group == mySegment) {
				 
				 
			      if (checkedId == R.id.button_Month) {
			    	  FIsMonth=true;
			    	  DurationSelectId=0;
			    	  tv_year.setVisibility(View.VISIBLE);
			    	  btn_left_year.setVisibility(View.VISIBLE);
			    	  btn_right_year.setVisibility(View.VISIBLE);
			    	  imgbtn_L_month.setVisibility(View.VISIBLE);
			    	  imgbtn_R_month.setVisibility(View.VISIBLE);
			    	  tv_month1.setVisibility(View.VISIBLE);
			    	  tv_month2.setVisibility(View.VISIBLE);
			    	  BeginDate.setVisibility(View.INVISIBLE);
			    	  EndDate.setVisibility(View.INVISIBLE);
			    	  Dash.setVisibility(View.INVISIBLE);
			    	  updatelistview("p_date");
			         }
			      else if (checkedId == R.id.button_Year) {
			    	  FIsMonth=false;
			    	  DurationSelectId=1;
					   btn_left_year.setVisibility(View.VISIBLE);
			    	   btn_right_year.setVisibility(View.VISIBLE);
			    	   tv_year.setVisibility(View.VISIBLE);
			    	   imgbtn_L_month.setVisibility(View.INVISIBLE);
			    	   imgbtn_R_month.setVisibility(View.INVISIBLE);
			    	   tv_month1.setVisibility(View.INVISIBLE);
			    	   tv_month2.setVisibility(View.INVISIBLE);
			    	   BeginDate.setVisibility(View.INVISIBLE);
			    	   EndDate.setVisibility(View.INVISIBLE);
			    	   Dash.setVisibility(View.INVISIBLE);
			    	   updatelistview("p_date");
			         }
			      else if(checkedId == R.id.button_Duration){
			    	  DurationSelectId=2;
			    	  btn_left_year.setVisibility(View.INVISIBLE);
			    	  btn_right_year.setVisibility(View.INVISIBLE);
			    	  tv_year.setVisibility(View.INVISIBLE);
			    	  BeginDate.setVisibility(View.VISIBLE);
			    	  EndDate.setVisibility(View.VISIBLE);
			    	  Dash.setVisibility(View.VISIBLE);
			    	  updatelistview("p_date");
			    	  }
			    }
			}
		});
	
		LayoutInflater layoutInflater 
		   = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View popupPickDateView1 = layoutInflater.inflate(R.layout.datepickup_begin_date, null);  
		View popupPickDateView2 = layoutInflater.inflate(R.layout.datepickup_end_date, null);
		// Both popups are created at full parent size, but the click handlers set them to 500 by
		// 800 before each showing.
		final PopupWindow popupPickDateWindow1 = new PopupWindow(
				popupPickDateView1,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);	
		final PopupWindow popupPickDateWindow2 = new PopupWindow(
				popupPickDateView2,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);	
		
		// A focusable popup takes input, so the date picker inside it can be used.
		popupPickDateWindow1.setFocusable(true);
		popupPickDateWindow2.setFocusable(true);
		
		datePicker1=(DatePicker)popupPickDateView1.findViewById(R.id.datePicker_begin_date);
		
		datePicker2=(DatePicker)popupPickDateView2.findViewById(R.id.datePicker_end_date);
		Button btnPickDate1 = (Button) popupPickDateView1.findViewById(R.id.btn_PickDate_begin);	
		Button btnPickDate2 = (Button) popupPickDateView2.findViewById(R.id.btn_PickDate_end);
		btnPickDate1.setOnClickListener(new Button.OnClickListener(){
		 	public void onClick(View v) {
		 	 int day=datePicker1.getDayOfMonth();  
		     // DatePicker months run from 0 to 11, so one is added: index 2 becomes month 3.
		     int month =datePicker1.getMonth() + 1;  
		     int year =datePicker1.getYear();
		     
		     
		     // The field shows the unpadded date, while FBeginDate gets the padded form; for month
		     // 3 and day 5 the stored text ends in "/03/05".
		     BeginDate.setText(String.valueOf(year)+"/"+String.valueOf(month)+"/"+String.valueOf(day));
		     FBeginDate=makeBeginEndDate(year,month,day);
		     popupPickDateWindow1.dismiss();
		     // SQLite column names ignore case, so "P_date" sorts by p_date. In range mode
		     // updatelistview rereads both pickers, so this value of FBeginDate is rebuilt the
		     // same way.
		     updatelistview("P_date");
		 	
		 	}});
		
		
		btnPickDate2.setOnClickListener(new Button.OnClickListener(){
			 	public void onClick(View v) {
			     
			     int day=datePicker2.getDayOfMonth();  
			     int month =datePicker2.getMonth() + 1;  
			     int year =datePicker2.getYear();
			     
			      
			      
			      EndDate.setText(String.valueOf(year)+"/"+String.valueOf(month)+"/"+String.valueOf(day));
			      // Same steps as the begin picker: the month is shifted to 1 to 12, the field
			      // shows the unpadded date and the padded copy goes to FEndDate.
			      FEndDate=makeBeginEndDate(year,month,day);
			     
			      
			      
			     popupPickDateWindow2.dismiss();
			     updatelistview("P_date");
			 	}});
				
		// TYPE_NULL stops the soft keyboard, so the two fields change only through the picker
		// popups.
		BeginDate.setInputType(InputType.TYPE_NULL);
		EndDate.setInputType(InputType.TYPE_NULL);
		
		// The first range runs from the same day one year back up to today. The pickers are set to
		// match, since range queries read the pickers and not these strings.
		BeginDate.setText(String.valueOf(Integer.valueOf(FCurrentYear)-1)+"/"+FCurrentMonth+"/"+FCurrentDay);
		EndDate.setText(FCurrentYear+"/"+FCurrentMonth+"/"+FCurrentDay);
		FBeginDate=String.valueOf(Integer.valueOf(FCurrentYear)-1)+"/"+FCurrentMonth+"/"+FCurrentDay;
		FEndDate=FCurrentYear+"/"+FCurrentMonth+"/"+FCurrentDay;
		// updateDate takes a 0-based month, so one is subtracted from the stored 1 to 12 month.
		datePicker1.updateDate(Integer.valueOf(FCurrentYear)-1,Integer.valueOf(FCurrentMonth)-1,Integer.valueOf(FCurrentDay));
		datePicker2.updateDate(Integer.valueOf(FCurrentYear),Integer.valueOf(FCurrentMonth)-1,Integer.valueOf(FCurrentDay));
		
		 BeginDate.setOnClickListener(new Button.OnClickListener(){
			 	public void onClick(View v) {
			 	 // Each opening moves the picker to FCurrentYear, FCurrentMonth and FCurrentDay,
			 	 // so any earlier pick in this popup is not kept.
			 	 datePicker1.updateDate(Integer.valueOf(FCurrentYear),Integer.valueOf(FCurrentMonth)-1,Integer.valueOf(FCurrentDay));
			 	popupPickDateWindow1.setHeight(500); 
			 	popupPickDateWindow1.setWidth(800);
			 	// The popup is anchored to this fragment's root view, centred horizontally near
			 	// the top with offsets 1 and 30.
			 	popupPickDateWindow1.showAtLocation(view,Gravity.TOP|Gravity.CENTER_HORIZONTAL,1,30);
			 	}});
		 EndDate.setOnClickListener(new Button.OnClickListener(){
			 	public void onClick(View v) {
			 		datePicker2.updateDate(Integer.valueOf(FCurrentYear),Integer.valueOf(FCurrentMonth)-1,Integer.valueOf(FCurrentDay));
			 		popupPickDateWindow2.setHeight(500); 
			 		popupPickDateWindow2.setWidth(800);
			 		popupPickDateWindow2.showAtLocation(view,Gravity.TOP|Gravity.CENTER_HORIZONTAL,1, 30);
					}});
			
			imgbtn_Sendout.setOnClickListener(new Button.OnClickListener(){
				 	public void onClick(View v) {
						try {
						    	
						        // The export runs on an AsyncTask; any exception thrown while
						        // starting it is dropped.
						        new ExportDatabaseCSVTask().execute("");
						    	
						    } catch (Exception e) {}
						
						}
				 	
				 	});
	}
	
	/**
	 * Every header tap follows one pattern: ChangeCurrentOrder first, then store the column, then
	 * reload sorted by it. The order matters, because ChangeCurrentOrder compares against the
	 * previous column; storing the column first would make every tap flip the direction.
	 */
	private void SetTitleClickable()
	{
		Title_Date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {									
				
				ChangeCurrentOrder("p_date");
				FCurrentOrderColumn="p_date";
				updatelistview("p_date");
				
			}

		});
		
		Title_Item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChangeCurrentOrder("p_name");
				FCurrentOrderColumn="p_name";
				updatelistview("p_name");
				
			}

		});
		
		Title_Spec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChangeCurrentOrder("p_rule");
				FCurrentOrderColumn="p_rule";
				updatelistview("p_rule");
				
			}

		});
		
		Title_In.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChangeCurrentOrder("p_in");
				FCurrentOrderColumn="p_in";
				updatelistview("p_in");				
				
			}

		});
		
		Title_Out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChangeCurrentOrder("p_out");
				FCurrentOrderColumn="p_out";
				updatelistview("p_out");
			}

		});
	    
		Title_Who.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChangeCurrentOrder("p_who");
				FCurrentOrderColumn="p_who";
				updatelistview("p_who");
				
			}

		});
		
		Title_Price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChangeCurrentOrder("p_price");
				FCurrentOrderColumn="p_price";
				updatelistview("p_price");
				
			}

		});
		
		Title_Comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ChangeCurrentOrder("p_command");
				FCurrentOrderColumn="p_command";
				updatelistview("p_command");
				
			}

		});
		
	}
	
	/**
	 * Compares with == and !=, which match only because every value passed in or stored here is a
	 * string literal, and Java shares equal literals. Trace from the start state p_date/ASC: tap
	 * Date gives DESC, tap Item gives ASC, tap Item again gives DESC.
	 */
	private void ChangeCurrentOrder(String xOrderCoumn)
	{
		if (FCurrentOrderColumn != xOrderCoumn)
		{
			FCurrentOrder = "ASC";
		}
		else
		{
			if (FCurrentOrder=="ASC")
			{
				FCurrentOrder = "DESC";
			}
			else
			{
				if (FCurrentOrder=="DESC")
				{
					FCurrentOrder = "ASC";
				}
			}
			
		}
		
		
	}
	
	/**
	 * Joins year and month with no separator and pads the month to two digits: month "3" gives the
	 * year followed by "03", and "11" gives the year followed by "11". Month mode compares p_data1
	 * with this text.
	 */
	private String makeYearMonth(String Year,String Month)
	{
		String result;
		if (Integer.valueOf(Month)<=9)
			 result=Year+"0"+Month;
		else
			 result=Year+Month;
		return result;
		
	}
	
	/**
	 * Reads both pickers and rebuilds FBeginDate and FEndDate in padded form, adding one to the
	 * 0-based picker month.
	 */
	private void getBeginEndDay()
	{
		 int day=datePicker1.getDayOfMonth();  
	     int month =datePicker1.getMonth() + 1;  
	     int year =datePicker1.getYear();
	     FBeginDate=makeBeginEndDate(year,month,day);
	     
	     day=datePicker2.getDayOfMonth();  
	     month =datePicker2.getMonth() + 1;  
	     year =datePicker2.getYear();
	     FEndDate=makeBeginEndDate(year,month,day);
	     
	}
	
	/**
	 * Pads month and day to two digits. BETWEEN compares text, so fixed width keeps month 9 ("09")
	 * ordering before month 10; day 5 and month 3 give "/03/05".
	 */
	private String makeBeginEndDate(Integer Year,Integer Month,Integer Day)
	{
		String mMonth;
		if (Month<=9)
		     {
		     	 mMonth="0"+Month;
		     }
		     else
		     {
		     	 mMonth=String.valueOf(Month);
		     }
		String mDay;
		if (Day<=9)
		{
			mDay="0"+Day;
		}
		else
		{
			mDay=String.valueOf(Day);
		}
		
		
		String result=String.valueOf(Year)+"/"+mMonth+"/"+mDay;
		return result;
		
	}
	
	private void setCurrentDate()
	{
		// Each part comes from its own new Date(). The "yyyy" year is written to both tv_year and
		// FCurrentYear, because the arrow buttons later read it back from the label.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
        String currentDateandTime1 = sdf1.format(new Date());
        tv_year.setText(currentDateandTime1);
        FCurrentYear=currentDateandTime1;
        
        // Same view as tv_month1. The arrow buttons parse its text, so it must start with the
        // numeric month.
        TextView tv_month=(TextView)getActivity().findViewById(R.id.tv_frag3_month);
        SimpleDateFormat sdf2 = new SimpleDateFormat("M");
        String currentDateandTime2 = sdf2.format(new Date());
        tv_month.setText(currentDateandTime2);
        FCurrentMonth=currentDateandTime2;
        
        SimpleDateFormat sdf3 = new SimpleDateFormat("d");
        String currentDateandTime3 = sdf3.format(new Date());
        FCurrentDay=currentDateandTime3;
        
	}
	
	public void setYear_Month_Button() {		
		
					imgbtn_L_month.setOnClickListener(new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {			
					   
							TextView tv_month = (TextView) getActivity().findViewById(R.id.tv_frag3_month);
							int month = Integer.parseInt(tv_month.getText().toString());
							// The month stays in 1 to 12 and does not wrap into the previous year:
							// pressing left at 1 leaves 1.
							if (month>1 && month<=12) month=month-1;
							tv_month.setText(String.valueOf(month));
							
							FCurrentMonth=String.valueOf(month);
							updatelistview("p_date");
							
						}
					});

				
					imgbtn_R_month.setOnClickListener(new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {								
							
							TextView tv_month = (TextView) getActivity().findViewById(R.id.tv_frag3_month);
							int month = Integer.parseInt(tv_month.getText().toString());
							// Pressing right at 12 leaves 12; the year is changed only by its own
							// buttons.
							if (month>=1 && month<12) month=month+1;
							tv_month.setText(String.valueOf(month));
							FCurrentMonth=String.valueOf(month);
							updatelistview("p_date");
							
						}
					});

					btn_left_year.setOnClickListener(new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {									
							
							int year = Integer.parseInt(tv_year.getText().toString());
							// A year above 1900 and up to 2999 moves by one. For any other value
							// the press leaves it as it is.
							if (year>1900 && year<=2999) year=year-1;
							tv_year.setText(String.valueOf(year));
							FCurrentYear=String.valueOf(year);
							updatelistview("p_date");
							
						}
					});
					btn_right_year.setOnClickListener(new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {							
							
							int year = Integer.parseInt(tv_year.getText().toString());
							if (year>1900 && year<=2999) year=year+1;
							tv_year.setText(String.valueOf(year));
							FCurrentYear=String.valueOf(year);
							updatelistview("p_date");
						}
					});

				}
	
	
/**
 * Builds five queries on one shared where clause: the list rows, the sales sum, the purchase sum
 * and the distinct item and customer lists. It then refills both spinners, binds a new adapter and
 * writes the three totals. xOrder is only the sort column for the list query.
 */
public void updatelistview(String xOrder)
    
	{
		String mWhere="";
		// p_data3 = 1 marks a sale (positive amount), p_data3 = 0 a purchase (negative amount)
		String mSQL1="select _id,p_date,p_name,p_rule,p_in,p_out,p_who,p_price,p_command,p_data3 from (select _id,p_date,p_name,p_rule,p_in,p_out,p_who,(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price,p_command,p_data1,p_data2,p_data3 from product_data) ";
		// mSQL2 sums the signed price over sales and mSQL3 over purchases. The purchase sum is
		// therefore zero or negative, which the profit step later undoes with Math.abs.
		String mSQL2="select sum(p_price) as total_price from (select _id,p_date,p_name,p_rule,p_in,p_out,p_who,(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price,p_command,p_data1,p_data2,p_data3 from product_data) ";
		String mSQL3="select sum(p_price) as total_price from (select _id,p_date,p_name,p_rule,p_in,p_out,p_who,(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price,p_command,p_data1,p_data2,p_data3 from product_data) ";
		
		
		String mSQL4="select distinct p_name from product_data ";
		String mSQL5="select distinct p_who from product_data ";
		
		// The old adapter is detached before the new cursor is built.
		lv.setAdapter(null);
		String mYearMonth=makeYearMonth(FCurrentYear,FCurrentMonth);
		String mOrder=" order by "+xOrder+" "+FCurrentOrder;
		// Every case begins mWhere with " where", so each later filter can be appended starting
		// with " and".
		switch (DurationSelectId)
		{
		case 0:
			// With year "Y" and month "3" this matches p_data1='Y03'. Year mode below matches
			// every p_data1 that starts with the year.
			mWhere=" where p_data1='"+mYearMonth+"'";
			break;
		case 1:
			mWhere=" where p_data1 like '"+FCurrentYear+"%'";
			break;
		case 2:
			
			// The range bounds are always rebuilt from the two pickers, which start at the range
			// that onViewCreated shows.
			getBeginEndDay();
			mWhere=" where p_date between '"+FBeginDate+"' and '"+FEndDate+"'";
			
			break;
			
		}
		
		// Only positions above 1 narrow the query; positions 0 and 1 leave customers unfiltered.
		if (custumerSpinner.getSelectedItemPosition()>1)
		{
			mWhere=mWhere+" and p_who='"+escapeSql(FCurrentCustumer)+"'";
			
		}
		
		if (itemSpinner.getSelectedItemPosition()>1)
		{
			mWhere=mWhere+" and p_name='"+escapeSql(FCurrentItem)+"'";
			
		}
		
		// Copy taken before the type filter, so the sales and purchase sums ignore the type
		// spinner and add their own p_data3 test.
		String mWhere2=mWhere;
		
		
		if (FTypeIndex==0)
		{
			
		}
		else if (FTypeIndex==1)
		{
			mWhere=mWhere+" and p_data3=1";
			
		}
		else if (FTypeIndex==2)
		{
			mWhere=mWhere+" and p_data3=0";
			
		}
		
		// The volume filter is appended to every query, and only the list query gets ORDER BY.
		mSQL1=mSQL1+mWhere+" and p_data2='"+MainActivity.FCurrentVolume+"' "+mOrder;
		mSQL2=mSQL2+mWhere2+" and p_data3=1 and p_data2='"+MainActivity.FCurrentVolume+"'";
		mSQL3=mSQL3+mWhere2+" and p_data3=0 and p_data2='"+MainActivity.FCurrentVolume+"'";
		// mWhere already holds the item and customer filters, so choosing an item shrinks the item
		// list to that name and the customer list to the customers of that item.
		mSQL4=mSQL4+mWhere+" and p_data2='"+MainActivity.FCurrentVolume+"' order by p_name asc ";
		mSQL5=mSQL5+mWhere+" and p_data2='"+MainActivity.FCurrentVolume+"' order by p_who asc ";
		    		
				
		FSQL4=mSQL4;
		FSQL5=mSQL5;
		// Refilling keeps each spinner's current text selected when the new list still contains
		// it.
		fillItemSpinner(FSQL4);
		fillCustumerSpinner(FSQL5);
		
		
			// The cursor is owned by the adapter and is not closed here.
			Cursor cursor=MainActivity.sqldb.rawQuery(mSQL1, null);
			
			adapter=new MySimpleCursorAdapter(
					getActivity(),
					R.layout.fragment3_listview_layout,
					cursor,
					ColumnNames,
					new int[]{
							R.id.OrderDate_frag3,
							R.id.Item_frag3,
							R.id.Spec_frag3,
							R.id.Qty_In_frag3,
							R.id.Qty_out_frag3,
							R.id.Customer_frag3,
							R.id.Money_frag3,
							R.id.Comment_frag3,
							R.id.INOUT_Frag3
							
					}		
					);				
		
			 // Handles only cursor indexes 4, 5 and 7 (in, out, price) and returns true for them.
			 // Every other column returns false, so SimpleCursorAdapter binds it as plain text,
			 // including p_data3 into INOUT_Frag3.
			 adapter.setViewBinder(new ViewBinder(){

				@Override
			      public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
			    	 
			      if( aColumnIndex == 4 || aColumnIndex == 5  || aColumnIndex == 7) {
			    	  
			    	  TextView textView = ((TextView)aView);
			    	  // new BigDecimal(double) keeps the exact binary value, so its text contains
			    	  // a point only when there is a fraction: 3.0 gives "3", while 0.1 gives a
			    	  // long expansion that rounds to 0.10.
			    	  BigDecimal bigNumber = new BigDecimal(aCursor.getDouble(aColumnIndex));
			    	  String s1=bigNumber.toString();
			    	  
			    	  if (aColumnIndex==7)
			    	  {
			    		  // Colours the price by p_data3: BigDecimal of 0.0 prints "0" and shows
			    		  // red for purchases, 1.0 prints "1" and shows blue for sales.
			    		  BigDecimal INOUT = new BigDecimal(aCursor.getDouble(9));
			    		  if (INOUT.toString().equals("0"))
			    			  textView.setTextColor(Color.RED);
			    		  else if (INOUT.toString().equals("1"))  
			    			  textView.setTextColor(Color.BLUE);
			    		
			    	  }
			    	  
			    	  if (aColumnIndex==4 || aColumnIndex == 5)
			    	  {
			    		  // Quantities with a fraction are rounded half-up to two places (2.5
			    		  // shows "2.50"). Whole quantities are shown as grouped integers, for
			    		  // example 12345 shows "12,345" in a locale that groups with commas.
			    		  if (HasDigit(s1))
			    		  {
			    			  bigNumber=bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP);			    			  
			    			  textView.setText(String.format("%,.2f", Double.parseDouble(bigNumber.toString())));
			    		  }
			    		  else
			    			  textView.setText(String.format("%,d",Long.parseLong(bigNumber.toString())));
			    	  }
			    		       	       	  
			    	  else if (aColumnIndex==7)
			    	  {
			    		  // Prices always get two decimals. A whole price goes through
			    		  // DecimalFormat, so -1500 shows "-1,500.00".
			    		  if (HasDigit(s1))
			    		  {
			    			  bigNumber=bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP);
			    			  Double a=Double.parseDouble(bigNumber.toString());
			    			  textView.setText(String.format("%,.2f", a));			    				
			    			  
			    		  }
			    		  else
			    		  {
			    			  DecimalFormat formatter = new DecimalFormat("#,##0.00");			    			  
			    			  textView.setText(formatter.format(bigNumber));
			    		  }			    	   
			    		   			    	     
			    	  }
			    	  return true;
			      }
			      return false;
			      }  

			 });			  
			 	
		
			lv.setAdapter(adapter);		
					
			
			// sum() always returns one row, whose value is null when no rows match. The null test
			// below turns that case into a zero display.
			Cursor cursor_OUT=MainActivity.sqldb.rawQuery(mSQL2, null);
			Cursor cursor_IN=MainActivity.sqldb.rawQuery(mSQL3, null);
			
			TextView tv_Profit=(TextView) getActivity().findViewById(R.id.tv_profit_frag3_value);
			TextView tv_In=(TextView) getActivity().findViewById(R.id.tv_qty_in_frag3_value);
			TextView tv_Out=(TextView) getActivity().findViewById(R.id.tv_qty_out_frag3_value);
			double mIN=0.0;
			double mOUT=0.0;
			// The sales total is filled only when the type filter is all or sales; a purchase-only
			// view shows "0" and counts no sales.
			if (FTypeIndex==0 || FTypeIndex==1)
			{
				if (cursor_OUT.moveToFirst())
				{
				 do
				 {
					 	if (cursor_OUT.getString(0)!=null)
				        {
						 mOUT= cursor_OUT.getDouble(0);
						
						BigDecimal bigNumber_OUT= new BigDecimal(mOUT);
				        if (HasDigit(bigNumber_OUT.toString())||(bigNumber_OUT.toString()=="0"))
						{
							bigNumber_OUT=bigNumber_OUT.setScale(2, BigDecimal.ROUND_HALF_UP);
							Double a=Double.parseDouble(bigNumber_OUT.toString());
							tv_Out.setText(String.format("%,.2f", a));
							}
						else
						{
							DecimalFormat formatter = new DecimalFormat("#,##0.00");
							tv_Out.setText(formatter.format(bigNumber_OUT));
						}
				     }
					else
				        {
						tv_Out.setText("0.00");
						mOUT=0.0;
						}
					 
				 }while (cursor.moveToNext());
			}
			}
			else
			{
				tv_Out.setText("0");
				mOUT=0.0;
			}
			
			// The purchase total is filled only for all or purchases; it stays negative here
			// because of the sign flip in the query.
			if (FTypeIndex==0 || FTypeIndex==2)
			{
			if (cursor_IN.moveToFirst())
			{
			 do
			 {
				 	if (cursor_IN.getString(0)!=null)
			        {
					 mIN= cursor_IN.getDouble(0);
					
					BigDecimal bigNumber_IN= new BigDecimal(mIN);
			        if (HasDigit(bigNumber_IN.toString()))
					{
			        	bigNumber_IN=bigNumber_IN.setScale(2, BigDecimal.ROUND_HALF_UP);
			            Double a=Double.parseDouble(bigNumber_IN.toString());
			            tv_In.setText(String.format("%,.2f", a));
			          }
					else
					{
						DecimalFormat formatter = new DecimalFormat("#,##0.00");
						tv_In.setText(formatter.format(bigNumber_IN));
					}
			     }
				else
			        {
					tv_In.setText("0");
					mIN=0.0;
					}
				 
			 }while (cursor.moveToNext());
			 
			}
			}
			else
			{
				tv_In.setText("0");
				mIN=0.0;
			}
			cursor_OUT.close();
			cursor_IN.close();
			
			double mTotal;
			// Profit is sales minus the size of the purchase sum. For example, sales 1200 and
			// purchases -700 give 500. In a sales-only view mIN is 0, so profit equals sales.
			mTotal=mOUT-Math.abs(mIN);
			 BigDecimal bigNumber_Total= new BigDecimal(mTotal);
			 
			 // An exact zero shows "0" instead of "0.00".
			 if (mTotal==0.0)
					tv_Profit.setText("0");
				else {
				        
				        if (HasDigit(bigNumber_Total.toString())){
				        	bigNumber_Total=bigNumber_Total.setScale(2, BigDecimal.ROUND_HALF_UP);
				            Double a=Double.parseDouble(bigNumber_Total.toString());
				            tv_Profit.setText(String.format("%,.2f", a));
				          }
						else
						{
							DecimalFormat formatter = new DecimalFormat("#,##0.00");
							tv_Profit.setText(formatter.format(bigNumber_Total));
						}
				
			        }
	}

// Doubles single quotes so a value can be placed inside a quoted SQL literal
private static String escapeSql(String value){
	  return value == null ? null : value.replace("'", "''");
	 }

/**
 * Returns true when the text contains a decimal point: "2.5" is true and "3" is false. The number
 * formatting throughout this class uses it to choose between integer and two-decimal output.
 */
public static boolean HasDigit(String str){
	  return str.indexOf(".") != -1;
	 }
	
/**
 * The type list is fixed, so this runs once. Choosing a type resets both the item and customer
 * spinners to position 1 before reloading by date.
 */
private void fillTypeSpinner()
{
	 
	 typeSpinner.setAdapter(null);  
	 typeSpinner.setAdapter(new MyTypeAdapter(getActivity().getApplicationContext(),R.layout.item_spinner_layout, type));
	 typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
		   
	        @Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {	                         
	            FTypeIndex=position;
	            fillItemSpinner("");
	            fillCustumerSpinner("");
	            updatelistview("p_date");                    

	            }

	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {


	        }
	    });
	               
	
}

	/**
	 * An empty query means reset: nothing is remembered and the selection goes to 1. Any other
	 * query remembers the shown text, loads the new list from helper.getItems3 and selects that
	 * text again.
	 */
	private void fillItemSpinner(String xSQL)
	{
		String mItem;
		if (xSQL!=""){
			mItem=itemSpinner.getSelectedItem().toString();
		}
		else
		{
			mItem="";
		}
		itemSpinner.setAdapter(null);
		// A new DataHelper is created for every refill.
		DataHelper helper=new DataHelper(getActivity(),MainActivity.DB_NAME,null, MainActivity.DB_VERSION);    
	    itemList=helper.getItems3(xSQL);
	    
	   
	    // MyItemAdapter reads the itemList field directly, so the field must hold the new list
	    // before the adapter is set.
	    itemSpinner.setAdapter(new MyItemAdapter(getActivity().getApplicationContext(),R.layout.item_spinner_layout, itemList));
	    if (mItem=="")
	    {
	    	  FCurrentItemSelectedIndex=1;
	    }
	    else
	    {
	    	   // Restores the previously selected text in the rebuilt list. If the text is
	    	   // missing, All is selected. If the text appears twice, the last match wins.
	    	   FCurrentItemSelectedIndex=1;
	    	   for (int i=0;i<=itemSpinner.getCount()-1;i++)
	    	   {
			    	  if (mItem.equals(itemSpinner.getItemAtPosition(i).toString()))
			    	  {		    		  
			    		  FCurrentItemSelectedIndex=i;
			    	  }
	    	   }
	    }
	    // This selection is reported to the item listener, which skips the reload because the
	    // position equals FCurrentItemSelectedIndex.
	    itemSpinner.setSelection(FCurrentItemSelectedIndex);
	    
	   
	}
	
	/**
	 * Same reset-or-restore rule as fillItemSpinner, using helper.getCustumer2 and the
	 * custumerList field.
	 */
	private void fillCustumerSpinner(String xSQL)
	{
		String mCustumer;
		
			if (xSQL!=""){
			mCustumer=custumerSpinner.getSelectedItem().toString();
			}
			else
			{
				mCustumer="";
			}
			custumerSpinner.setAdapter(null);
			DataHelper helper=new DataHelper(getActivity(),MainActivity.DB_NAME,null, MainActivity.DB_VERSION);
		    
		    custumerList=helper.getCustumer2(xSQL);		    
		   
		    custumerSpinner.setAdapter(new MyCustumerAdapter(getActivity().getApplicationContext(),R.layout.item_spinner_layout, custumerList));
		 	
		    if (mCustumer=="")
		    {
		    	  FCurrentCustumerSelectedIndex=1;
		    }
		    else
		    {
		    	   // If the previous text is missing, position 1 is used; if it occurs more than
		    	   // once, the last match is kept.
		    	   FCurrentCustumerSelectedIndex=1;
		    	   for (int i=0;i<=custumerSpinner.getCount()-1;i++)
		    	   {
				    	  if (mCustumer.equals(custumerSpinner.getItemAtPosition(i).toString()))
				    	  {
				    		  FCurrentCustumerSelectedIndex=i;
				    	  }
		    	   }
		    }
		    custumerSpinner.setSelection(FCurrentCustumerSelectedIndex);
		    
		  
	}
	
	/**
	 * Draws item rows from the itemList field. The closed spinner shows any position, but the
	 * dropdown draws position 0 as an empty RelativeLayout, so that entry is not shown as a
	 * choice.
	 */
	public class MyItemAdapter extends ArrayAdapter<String> {


		 public MyItemAdapter(Context context, int textViewResourceId,List<String> objects) {
			  super(getActivity(), textViewResourceId, objects);
			 }

			 @Override
			 public View getDropDownView(int position, View convertView,ViewGroup parent) {
		            
				 RelativeLayout view=new RelativeLayout(getActivity());
				  LayoutParams rela_btn_add=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				  LayoutParams rela_btn_del=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				  
				  rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				  rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				  
		            View mView;
		            if (position!=0)
		            mView = getCustomView(position, convertView, parent);
		            else
		            	mView=view;
		            
		            return mView;
		        }

		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {

		            return getCustomView(position, convertView, parent);
		        }

		        /**
		         * A new row is inflated on every call, and convertView is not reused. The label is
		         * centred, 45 pixels high and white.
		         */
		        public View getCustomView(int position, View convertView, ViewGroup parent) {
		            
		        	View row = getActivity().getLayoutInflater().inflate(R.layout.day_spinner_layout, parent, false);
		            TextView label =(TextView) row.findViewById(R.id.tv_daySpinnger);
		            
		            
		            label.setGravity(Gravity.CENTER);
		            label.setHeight(45);
		            label.setTextColor(Color.WHITE);
		            
		            label.setText(itemList.get(position));
		            return row;
		        }
	}
	
	/**
	 * Same drawing as MyItemAdapter, but the labels come from the custumerList field, and position
	 * 0 is again blank in the dropdown.
	 */
	public class MyCustumerAdapter extends ArrayAdapter<String> {


		 public MyCustumerAdapter(Context context, int textViewResourceId,List<String> objects) {
			  super(getActivity(), textViewResourceId, objects);
			 }

			 @Override
			 public View getDropDownView(int position, View convertView,ViewGroup parent) {
		            
				 RelativeLayout view=new RelativeLayout(getActivity());
				  LayoutParams rela_btn_add=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				  LayoutParams rela_btn_del=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				  					
				  
				  rela_btn_add.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				  rela_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				  				  
		            View mView;		           		           
		            
		            if (position!=0)
		            mView = getCustomView(position, convertView, parent);
		            else		           
		            	mView=view;
		            
		            
		            return mView;
		        }

		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {

		            return getCustomView(position, convertView, parent);
		        }

		        public View getCustomView(int position, View convertView, ViewGroup parent) {
		            
		        	View row = getActivity().getLayoutInflater().inflate(R.layout.day_spinner_layout, parent, false);
		            TextView label =(TextView) row.findViewById(R.id.tv_daySpinnger);
		            
		            
		            label.setGravity(Gravity.CENTER);
		            label.setHeight(45);
		            label.setTextColor(Color.WHITE);
		            
		            label.setText(custumerList.get(position));
		            return row;
		        }
	}
	
	/**
	 * Gives the year, the padded month and the unpadded day joined by "/", for example Y/03/5. The
	 * CSV share uses it for the subject and body text.
	 */
	private String GetToday()
	{
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		 String Year=sdf1.format(new Date());
		 
		 SimpleDateFormat sdf2 = new SimpleDateFormat("M");
		 String Month=sdf2.format(new Date());
		 
		 SimpleDateFormat sdf3 = new SimpleDateFormat("d");
		 String Day=sdf3.format(new Date());
			 
		 String YearMonth=makeYearMonth(Year,Month,"/");
		 
		 return YearMonth+"/"+Day;
		 
	}
	
	/**
	 * Same parts as GetToday joined by "_", for example Y_03_5. The export file name starts with
	 * this.
	 */
	private String GetToday2()
	{
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		 String Year=sdf1.format(new Date());
		 
		 SimpleDateFormat sdf2 = new SimpleDateFormat("M");
		 String Month=sdf2.format(new Date());
		 
		 SimpleDateFormat sdf3 = new SimpleDateFormat("d");
		 String Day=sdf3.format(new Date());
			 
		 String YearMonth=makeYearMonth(Year,Month,"_");
		 
		 return YearMonth+"_"+Day;
		 
	}
	
	/**
	 * Same padding as the two-argument makeYearMonth, with the given separator placed between year
	 * and month.
	 */
	private String makeYearMonth(String Year,String Month,String split)
	{
		String result;
		if (Integer.valueOf(Month)<=9)
			 result=Year+split+"0"+Month;
		else
			 result=Year+split+Month;
		return result;
		
	}
	
	private String MakeBigNumber(Double x)
	{
		// Rounds half-up to two places only when the value has a fraction: 2.5 gives "2.50" and
		// 3.0 gives "3".
		BigDecimal bigNumber=new BigDecimal(x.doubleValue());
		String s1=bigNumber.toString();
		if (HasDigit(s1))
			return bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		else
			return s1;
	}
	
	/**
	 * The dialog is created when the task is constructed, which happens on the UI thread in the
	 * click handler. onPreExecute shows it, doInBackground writes the CSV and returns true or
	 * false, and onPostExecute closes the dialog and either shares the file or shows a toast.
	 */
	private class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
	    private final ProgressDialog dialog = new ProgressDialog(getActivity());

	    @Override
	    protected void onPreExecute() {
	       this.dialog.setMessage("Exporting database...");
	       this.dialog.show();
	    }

	    @Override
	    protected Boolean doInBackground(final String... args) {
	    	
	    	DataHelper helper=new DataHelper(getActivity(),MainActivity.DB_NAME,null, MainActivity.DB_VERSION);	
	    	// Files go to a smallbusiness_cn folder on external storage, which is created when
	    	// missing.
	    	File exportDir = new File(Environment.getExternalStorageDirectory()+"/smallbusiness_cn/", "");
	        if (!exportDir.exists()) { exportDir.mkdirs(); }
	        String mToday=GetToday2();
	        // onPostExecute rebuilds this name from GetToday2, the Filename_Frag3 string and the
	        // volume, so both places must build it the same way.
	        File file = new File(exportDir, mToday+getString(R.string.Filename_Frag3)+MainActivity.FCurrentVolume+".csv");

	        try {
	            file.createNewFile();
	            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
	            SQLiteDatabase db=helper.getReadableDatabase();
	            
	            
	            // Uses the same signed-price subquery as the list but no period, item or customer
	            // filter. The export covers every row of the volume, narrowed only by the type
	            // spinner.
	            String mSQL="select _id,p_date,p_name,p_rule,p_in,p_out,p_who,p_price,p_command,p_data3 from (select _id,p_date,p_name,p_rule,p_in,p_out,p_who,(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price,p_command,p_data1,p_data2,p_data3 from product_data) ";	        
		    	
		    		if (FTypeIndex==0)
		    		{
		    			mSQL=mSQL+" where p_data2='"+MainActivity.FCurrentVolume+"'";
		    		}
		    		else if(FTypeIndex==1)
		    		{mSQL=mSQL+" where p_data3=1 and p_data2='"+MainActivity.FCurrentVolume+"'";}
		    		else if (FTypeIndex==2)
		    		{mSQL=mSQL+" where p_data3=0 and p_data2='"+MainActivity.FCurrentVolume+"'";}
		    		
		    		
		    		Cursor curCSV=db.rawQuery(mSQL, null);
	            
	            
	            // Eight header cells that match the eight values written for each row; _id and
	            // p_data3 are left out.
	            String[] columnName={getString(R.string.Date_frag3),getString(R.string.Item_frag3),getString(R.string.Spec_frag3),getString(R.string.In_frag3),getString(R.string.Out_frag3),getString(R.string.Who_frag3),getString(R.string.Money_frag3),getString(R.string.Comment_frag3)};
	            csvWrite.writeNext(columnName);
	            while(curCSV.moveToNext()) {
	            	// Index 7 is the signed price, so purchases are exported as negative amounts.
	            	double x=curCSV.getDouble(7);
	            	
	            	BigDecimal bigNumber=new BigDecimal(x);
	            	
	            	String s1;
	    			
	            	if (HasDigit(bigNumber.toString()))
	    			{	
	            		bigNumber=bigNumber.setScale(2, BigDecimal.ROUND_HALF_UP);	            	
	            	    Double a=Double.parseDouble(bigNumber.toString());	            	    	
	            		 // Formatting may add grouping commas, but CSVWriter quotes each field by
	            		 // default, so they stay inside the price cell.
	            		 s1=String.format("%,.2f", a);	
	    			}
	    			else
	    			{
	    				DecimalFormat formatter = new DecimalFormat("#,##0.00");			    			  
	    				s1=formatter.format(bigNumber);
	    			}			    	 	   
	            
	                // Date, name, rule, in, out and who are copied as text from indexes 1 to 6,
	                // followed by the formatted price and the p_command text from index 8.
	                String arrStr[] ={
	                	curCSV.getString(1),
	                	curCSV.getString(2),
	                	curCSV.getString(3),	                	 
	                	curCSV.getString(4),
	                	curCSV.getString(5),
	                	curCSV.getString(6),
	                	s1,
	                	curCSV.getString(8)
	                 };	                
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

	    @Override
	    protected void onPostExecute(final Boolean success) {
	       // The dialog is dismissed first, on success and on failure alike.
	       if (this.dialog.isShowing()) { this.dialog.dismiss(); }
	       if (success) {
	    	   Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	
	        	String mToday=GetToday();
	        	String mToday2=GetToday2();
	            File sdcard = Environment.getExternalStorageDirectory();
	            File file = new File(sdcard+"/smallbusiness_cn/", mToday2+getString(R.string.Filename_Frag3)+MainActivity.FCurrentVolume+".csv");    
	            
	                String subject=mToday+getString(R.string.Filename_Frag3)+MainActivity.FCurrentVolume;
	                String emailtext=mToday+getString(R.string.Filename_Frag3)+MainActivity.FCurrentVolume;
	                
	                emailIntent.setType("text/plain");
	                emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse( "file://" +file));
	                
	                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext);
	       
	                // The chooser lets the user pick which app receives the subject, text and
	                // attachment.
	                getActivity().startActivity(Intent.createChooser(emailIntent, getString(R.string.ChoiceMail)));  
	       } else {
	           Toast.makeText(getActivity(), "Export failed", Toast.LENGTH_SHORT).show();
	       }
	    }
	}

	/**
	 * Fills the list rows; the row drawing in getView always ends in the base SimpleCursorAdapter
	 * binding.
	 */
	public class MySimpleCursorAdapter extends SimpleCursorAdapter   {  


	Context actContext;
	
	
	public MySimpleCursorAdapter(Context context,
	                                       int layout, Cursor c,
	                                       String[] from, int[] to) {

	  super(context, layout, c, from, to);
	  actContext = context;
	     
	}
	
	
	/**
	 * A recycled row is bound again by super.getView. When there is none, one super call creates a
	 * row and the second binds it again, so the returned row matches the base adapter's output
	 * either way.
	 */
	@Override
	  public View getView(int position, View convertView, ViewGroup parent ) {
		
		View trackView;
		
		if (convertView != null) {			
			trackView=convertView;
		}
		else{
			trackView = super.getView(position, convertView, parent);
		}
	    
	    trackView = super.getView(position, trackView, parent);

	 return trackView;
	  }

}

	
	/**
	 * Draws the three type labels from the type array, with the same row layout for the closed
	 * spinner and the dropdown, and with no blank first row.
	 */
	public class MyTypeAdapter extends ArrayAdapter<String> {


		 public MyTypeAdapter(Context context, int textViewResourceId,String[] objects) {
			  super(getActivity(), textViewResourceId, objects);
			 }

			 @Override
			 public View getDropDownView(int position, View convertView,ViewGroup parent) {
		            

		            return getCustomView(position, convertView, parent);
		        }

		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {

		            return getCustomView(position, convertView, parent);
		        }

		        public View getCustomView(int position, View convertView, ViewGroup parent) {
		            
		        	View row = getActivity().getLayoutInflater().inflate(R.layout.day_spinner_layout, parent, false);
		            TextView label =(TextView) row.findViewById(R.id.tv_daySpinnger);
		            
		            
		            label.setGravity(Gravity.CENTER);
		            label.setHeight(45);
		            label.setTextColor(Color.WHITE);
		            
		            label.setText(type[position]);
		            return row;
		        }
	}
}
