/*
 * Shows a stock summary for the current volume: one row per product name and spec with net
 * quantity and net money, built by a grouped SQLite query over product_data, plus an export of the
 * same summary to a CSV file that is then offered for sending by mail. onViewCreated wires the
 * header labels, the all/non-zero segment switch and the send button. Each of these ends in
 * updatelistview, which rebuilds the query from the shared sort state (FCurrentOrderColumn,
 * FCurrentOrder) and the zero-item flag, then binds a fresh adapter. ExportDatabaseCSVTask repeats
 * the query off the UI thread, writes the file under the external storage folder and, on success,
 * opens a chooser with the file attached.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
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

public class Fragment2 extends Fragment {
	
	SegmentedRadioGroup mySegment;
	SimpleCursorAdapter adapter;

	TextView Title_Item,Title_Spec,Title_Qty,Title_Money;
	
	/**
	 * Cursor columns bound to the four row views in this order; the view binder then reformats
	 * p_count and p_price by their cursor positions 3 and 4, since _id sits at position 0.
	 */
	String[] ColumnNames={"p_name","p_rule","p_count","p_price"};
	/**
	 * Direction appended after the ORDER BY column; only ChangeCurrentOrder switches it between
	 * ASC and DESC.
	 */
	String FCurrentOrder = "ASC"; 
	String FCurrentOrderColumn = "p_name";
	/**
	 * True lists every group; false adds a HAVING clause that drops groups with zero net quantity.
	 * The CSV export reads it too, so the file follows the chosen view.
	 */
	Boolean IsShowZeroItem=true;
	
	Cursor cr;
	ListView lv;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
 
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment2_layout,container, false); 
        
        return v;
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            // The header labels are found through the host activity and are given click handlers
            // right after this.
            Title_Item=(TextView)getActivity().findViewById(R.id.tv_frag2_item);
            Title_Spec=(TextView)getActivity().findViewById(R.id.tv_frag2_spec);
            Title_Qty=(TextView)getActivity().findViewById(R.id.tv_frag2_stock_qty);
            Title_Money=(TextView)getActivity().findViewById(R.id.tv_frag2_stock_money);
            
            SetTitleClickable(); 
            TextView mCurrentVolume = (TextView) getActivity().findViewById(R.id.tv_CurrentVolume_Frag2);
            // Shows the volume that is also bound to p_data2 in every query here.
            mCurrentVolume.setText(MainActivity.FCurrentVolume);
           	
           	TextView tv_date =(TextView) getActivity().findViewById(R.id.tv_frag2_date);
           	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        	String currentDateandTime = sdf.format(new Date());
        	tv_date.setText(currentDateandTime);
        	tv_date.setTextColor(Color.WHITE);
    		
        	//*SEGMENT**********************************************************************
        	mySegment=(SegmentedRadioGroup)getActivity().findViewById(R.id.segment_switch_frag2);
        	// The radio handler sets the zero-item flag and reloads the list sorted by name.
        	mySegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
        		@Override     
        		public void onCheckedChanged(RadioGroup group,int checkedId){
         			if (group==mySegment){
         				if (checkedId==R.id.button_All_Item_frag2){
         					IsShowZeroItem=true;
         					// Passes p_name as the sort column but leaves FCurrentOrderColumn and
         					// FCurrentOrder unchanged, so the direction from the last header click
         					// is kept.
         					updatelistview(true,"p_name");
         				}
         				else if (checkedId==R.id.button_None_Zero_frag2){
         					IsShowZeroItem=false;
         					updatelistview(false,"p_name");
         				}
         			}
        		}
        	});
                 
              
            lv = (ListView) getActivity().findViewById(R.id.listView_fragment2);
            // Initial load shows all items by name ascending, because FCurrentOrder starts as ASC.
            updatelistview(true,"p_name");
            ImageButton Sendout=(ImageButton)getActivity().findViewById(R.id.imgButton_SendOut_frag2);
            Sendout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	try{
                		// doInBackground ignores this argument; the filter comes from
                		// IsShowZeroItem when the task runs.
                		new ExportDatabaseCSVTask().execute("");
                	}catch(Exception e){}    
                }
            });
             
	} 
     
    
    /**
     * Each header sorts by its own column. ChangeCurrentOrder must run before FCurrentOrderColumn
     * is reassigned, because it compares the clicked column with the previous one to choose
     * between resetting to ASC and flipping the direction.
     */
    private void SetTitleClickable(){
    	Title_Item.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	ChangeCurrentOrder("p_name");
            	FCurrentOrderColumn="p_name";
            	// Passing the current flag keeps the all/non-zero filter while the list is
            	// re-sorted.
            	if (IsShowZeroItem) 
           			updatelistview(true,"p_name");
            	else
            		updatelistview(false,"p_name");            	
            }
        });
    	
    	Title_Spec.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	ChangeCurrentOrder("p_rule");
            	FCurrentOrderColumn="p_rule";
            	if (IsShowZeroItem) 
           			updatelistview(true,"p_rule");
            	else
            		updatelistview(false,"p_rule");
            }
        });
    	
    	Title_Qty.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	ChangeCurrentOrder("p_count");      
            	FCurrentOrderColumn="p_count";
            	if (IsShowZeroItem) 
            		updatelistview(true,"p_count");
            	else
            		updatelistview(false,"p_count");
            }	
        });
    	
    	Title_Money.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	ChangeCurrentOrder("p_price");     
            	FCurrentOrderColumn="p_price";
            	if (IsShowZeroItem) 
           			updatelistview(true,"p_price");
            	else
            		updatelistview(false,"p_price");
            }
        });
    }
    
    
    /**
     * Example: when sorted by p_name ASC, a second click on the name header gives DESC and a third
     * gives ASC again, while a click on the quantity header starts p_count at ASC. Callers pass
     * and store the same string literals, which Java interns, so a repeat click compares equal.
     */
    private void ChangeCurrentOrder(String xOrderCoumn){
    	if (FCurrentOrderColumn!=xOrderCoumn)
    		FCurrentOrder="ASC";
    	else{
    		if (FCurrentOrder=="ASC")
    			FCurrentOrder="DESC";
    		else if (FCurrentOrder=="DESC")
    			FCurrentOrder="ASC";
    	}
    }
    
    /**
     * Builds the summary SQL, runs it on the shared MainActivity.sqldb with the current volume
     * bound to p_data2, and installs a new MySimpleCursorAdapter whose binder formats quantity and
     * money. xOrder goes straight into ORDER BY, so it must be one of the column names in
     * ColumnNames.
     */
    public void updatelistview(Boolean showZeroItem,String xOrder) {
		String mSQL=null;
		// The old adapter is detached first, so the list shows nothing until the new one is set at
		// the end.
		lv.setAdapter(null);
		
		if (showZeroItem){
		// The inner select gives p_price a sign: it is kept when p_data3 is 1, negated when it is
		// 0, and NULL otherwise, which SUM skips. Rows with an empty name are excluded. There is
		// one group per name and spec, and _id, which the cursor adapter needs, comes from one row
		// of that group. Example: rows with in 10/out 0 and in 0/out 4 give p_count 6.
		mSQL="select _id,p_name,p_rule,sum(p_in)-sum(p_out) as p_count,sum(p_price) as p_price from "+
				"(select _id,p_name,p_rule,p_in,p_out,(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price "+
				"from product_data where p_name<>'' and p_data2=?) group by p_name,p_rule" +
				" order by "+xOrder+" " +FCurrentOrder;  
		}
		else{
		// Same query with a HAVING clause that drops groups whose net quantity is 0.
		mSQL="select _id,p_name,p_rule,sum(p_in)-sum(p_out) as p_count,sum(p_price) as p_price from "+
				"(select _id,p_name,p_rule,p_in,p_out,(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price "+
				"from product_data where p_name<>'' and p_data2=?) group by p_name,p_rule HAVING (sum(p_in)-sum(p_out))<>0 "+
				" order by "+xOrder+" "+FCurrentOrder;
		}
		
				Cursor cursor=MainActivity.sqldb.rawQuery(mSQL,new String[]{String.valueOf(MainActivity.FCurrentVolume)});
		
				adapter= new MySimpleCursorAdapter(getActivity(),R.layout.fragment2_listview_layout,cursor,ColumnNames,
						new int[]{R.id.Item_frag2,R.id.Spec_frag2,R.id.Qty_frag2,R.id.Money_frag2});
				// Only cursor columns 3 and 4 are handled here; returning false for the others
				// lets SimpleCursorAdapter set their text itself.
				adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder(){
					public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex){
							
					boolean result=false;
					String data="";
					if (aColumnIndex==3){
						TextView Stock_Qty = (TextView) aView;
						// Example: 3.0 prints as 3 and 2.5 prints as 2.50 through MakeBigNumber.
						// Negative quantities are shown in red.
						BigDecimal bigNumber= new BigDecimal(aCursor.getDouble(aColumnIndex));
						data=bigNumber.toString();
						if (aCursor.getDouble(aColumnIndex)<0){
							Stock_Qty.setTextColor(Color.RED);
						}
						else{
							Stock_Qty.setTextColor(Color.BLACK);  
						}

						if (HasDigit(data)){
							String MyStr=MakeBigNumber(aCursor.getDouble(aColumnIndex));
							Stock_Qty.setText(MyStr);
							}
				        else
				        	Stock_Qty.setText(bigNumber.toString());
						result=true;
					}
					else if ((aColumnIndex==4)) {
						TextView Stock_Money = (TextView) aView;
						// the stored sum is shown with its sign reversed
						double TempVal=0;
						// A sum of exactly 0 keeps TempVal at 0 and shows 0.00 in blue.
						if (aCursor.getDouble(aColumnIndex)<0)
							TempVal=Math.abs(aCursor.getDouble(aColumnIndex));
						else if (aCursor.getDouble(aColumnIndex)>0) 
							TempVal=-Math.abs(aCursor.getDouble(aColumnIndex));
						// The colour follows the stored sum, not the shown value, so a negative
						// sum, which is displayed as positive, is red.
						if (aCursor.getDouble(aColumnIndex)<0){
							Stock_Money.setTextColor(Color.RED);
						}
						else{
							Stock_Money.setTextColor(Color.BLUE);  
						}
						BigDecimal bigNumber= new BigDecimal(TempVal);
						data=bigNumber.toString();
						if (aColumnIndex==4){
							// A BigDecimal made from a whole-valued double has no decimal point,
							// so 1200.0 takes the else path and prints 1,200.00. A value with a
							// fraction, such as 150.5, is rounded half-up to 150.50 and grouped
							// the same way.
							if (HasDigit(data)){
					        	BigDecimal bigNumber1=bigNumber.setScale(2,BigDecimal.ROUND_HALF_UP);
					        	Double MyStr1= Double.parseDouble(bigNumber1.toString());
								Stock_Money.setText(String.format("%,.2f", MyStr1));
					        }//end of if
					        else{
					        	DecimalFormat formatter=new DecimalFormat("#,##0.00");
					        	Stock_Money.setText(formatter.format(bigNumber));
					        }
						}else{
							if (HasDigit(data)){
					        	String sTemp=bigNumber.setScale(2,BigDecimal.ROUND_HALF_UP).toString();
								Stock_Money.setText(sTemp);
					        }
							else
								Stock_Money.setText(bigNumber.toString());
						}
						result=true;
					}//end of else if
					return result;//end of return
				
				}//end of setViewValue
				});//end of binder
		    	// The adapter is attached only after its binder is set, so the first rows are
		    	// formatted too.
		    	lv.setAdapter(adapter);	
			
		
	}//end of updatelist
    
    
    
    
 /**
  * Keeps the context it was built with and leaves all row rendering to SimpleCursorAdapter.
  */
 public class MySimpleCursorAdapter extends SimpleCursorAdapter {
		 
		 Context actContext;
		
		 public MySimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) { 
			 super(context, layout, c, from, to);
			 this.actContext=context;
		 }

		 public View getView(int position, View convertView, ViewGroup parent) { 
		  View view;
		  
		  // With no recycled row, the first super call creates and binds one; the second call
		  // binds that same view again for this position.
		  if(convertView!=null){
			view=convertView;
		  }else{
			  view= super.getView(position, convertView, parent);
		  }
		  
		  view= super.getView(position, view, parent);//render the view    
		  
		  return view; 
		 }
		}
 
 /**
  * True when a BigDecimal string has a fractional part; callers use it to choose between two-place
  * rounding and plain output.
  */
 public static boolean HasDigit(String str) {
	    return str.indexOf(".") != -1;
	  }
    
    /**
     * Builds year/month/day with the month zero-padded and the day unpadded, e.g. month 3, day 5
     * gives .../03/5. Used for the mail subject and text.
     */
    private String GetToday(){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
  		String Year = sdf.format(new Date());
  		SimpleDateFormat sdf3 = new SimpleDateFormat("M");
  		String Month = sdf3.format(new Date());
  		SimpleDateFormat sdf4 = new SimpleDateFormat("d");
  		String Day = sdf4.format(new Date());
  		String YearMonth=makeYearMonth(Year,Month,"/");
  		return YearMonth+"/"+Day;
	}
    
    /**
     * Same date with underscores, used in the export file name so it contains no path separators.
     */
    private String GetToday2(){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
  		String Year = sdf.format(new Date());
  		SimpleDateFormat sdf3 = new SimpleDateFormat("M");
  		String Month = sdf3.format(new Date());
  		SimpleDateFormat sdf4 = new SimpleDateFormat("d");
  		String Day = sdf4.format(new Date());
  		String YearMonth=makeYearMonth(Year,Month,"_");
  		return YearMonth+"_"+Day;
	}
    
    
    /**
     * Month comes from pattern M, so it is 1 to 12; single digits get a leading zero, so the month
     * part is always two characters.
     */
    private String makeYearMonth(String Year,String Month,String split){
    	String ReturnYearMonth;
  	  if (Integer.valueOf(Month)<=9){
  		ReturnYearMonth=Year+split+"0"+Month;
  	  }else{
  		ReturnYearMonth=Year+split+Month;
  	  }
  	  return ReturnYearMonth;
    }
    
    
    /**
     * Rounds to two places only when there is a fraction: 4.0 gives 4, and 4.125 gives 4.13 with
     * half-up rounding.
     */
    private String MakeBigNumber(Double x){
    	BigDecimal bigNumber= new BigDecimal(x);
		String  data=bigNumber.toString();
		if (HasDigit(data)){
			return bigNumber.setScale(2,BigDecimal.ROUND_HALF_UP).toString();
		}
		else
			return data;
    }
    
    //*Exported CSV File**************************************************************************************************************************************
      
    private class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
    	 /**
    	  * Built when the task is constructed, which happens in the send button's click handler on
    	  * the UI thread.
    	  */
    	 private final ProgressDialog dialog = new ProgressDialog(getActivity());
    
    	 @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting database...");
            this.dialog.show();
         }
    
        /**
         * Opens its own readable database through a new DataHelper rather than MainActivity.sqldb,
         * and closes it at the end. The file name is the underscore date, a string resource and
         * the volume, plus .csv. onPostExecute rebuilds the same name, so the two must change
         * together. An SQLException or IOException is logged and reported as false.
         */
        protected Boolean doInBackground(final String... args){
            
            DataHelper helper=new DataHelper(getActivity(),MainActivity.DB_NAME,null,MainActivity.DB_VERSION);
            File exportDir = new File(Environment.getExternalStorageDirectory()+"/smallbusiness_cn/", "");
             if (!exportDir.exists())     {
                 exportDir.mkdirs();     }
             
             String mToday=GetToday2();
             File file = new File(exportDir,mToday+getString(R.string.Filename_Frag2)+MainActivity.FCurrentVolume+".csv");
             try     {         
            	 file.createNewFile();         
            	 CSVWriter csvWrite = new CSVWriter(new FileWriter(file));  
            	 SQLiteDatabase db = helper.getReadableDatabase(); 
            	 String mSQL=null;
            	 
            	 // The filter follows the list's all/non-zero choice, but the order is always by
            	 // name, whatever sort is on screen.
            	 if (IsShowZeroItem){
            	 mSQL="select _id,p_name,p_rule,sum(p_in)-sum(p_out) as p_count,sum(p_price) as p_price from "+
         				"(select _id,p_name,p_rule,p_in,p_out,(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price "+
         				"from product_data where p_name<>'' and p_data2=?) group by p_name,p_rule" +
         				" order by p_name asc ";
         		}else{
         		mSQL="select _id,p_name,p_rule,sum(p_in)-sum(p_out) as p_count,sum(p_price) as p_price from "+
        				"(select _id,p_name,p_rule,p_in,p_out,(case when p_data3=1 then p_price when p_data3=0 then -p_price end) as p_price "+
        				"from product_data where p_name<>'' and p_data2=?) group by p_name,p_rule HAVING (sum(p_in)-sum(p_out))<>0 "+
        				" order by p_name ";
         		}
            	 
            	 Cursor curCSV=db.rawQuery(mSQL,new String[]{String.valueOf(MainActivity.FCurrentVolume)});
            	 
            	 // The header row uses string resources in the same column order as the data rows.
            	 String arrStr1[] = {getString(R.string.item2),getString(R.string.spec2),getString(R.string.stock_qty),getString(R.string.stock_money)};
                 csvWrite.writeNext(arrStr1);
                 
             	 while(curCSV.moveToNext()){
             		 // The money sign is reversed exactly as in the list binder, so the file and
             		 // the screen agree.
             		 double TempVal=0;
             		 if (curCSV.getDouble(4)<0)
             			TempVal=Math.abs(curCSV.getDouble(4));
             		 else if (curCSV.getDouble(4)>0) 
             			TempVal=-Math.abs(curCSV.getDouble(4));
             	
             		BigDecimal bigNumber= new BigDecimal(TempVal);
        			String  data=bigNumber.toString();
        			String sTemp;
        			
            		 if (HasDigit(data)){
               		   Double d=Double.parseDouble(bigNumber.setScale(2,BigDecimal.ROUND_HALF_UP).toString());
   		        	   sTemp= String.format("%,.2f", d);
   		        	}//end of if
   		        	else{
   		        	DecimalFormat formatter=new DecimalFormat("#,##0.00");
   		        	sTemp=formatter.format(bigNumber);
   		        	}
   		        	
            		 	    // Cursor columns 1 and 2 are name and spec; the quantity uses
            		 	    // MakeBigNumber as the list does.
            		 	    String arrStr[] = {curCSV.getString(1),curCSV.getString(2),MakeBigNumber(curCSV.getDouble(3)),sTemp };
            			    csvWrite.writeNext(arrStr); 
             	} 
            	// Closing the writer flushes the rows to the file before the cursor and database
            	// are released.
            	csvWrite.close();                 
            	curCSV.close();         
            	db.close();
            
            } catch(SQLException sqlEx){         
            	Log.e("MainActivity", sqlEx.getMessage(), sqlEx); 
            	return false;
            } 
            catch (IOException e){         
            	Log.e("MainActivity", e.getMessage(), e);   
            	return false;
            }
        return true;
    	}
    
    	@Override
    	protected void onPostExecute(final Boolean success)   {
        	if (this.dialog.isShowing())    {         
        		this.dialog.dismiss(); 
        		}
        	if (success)    {
        		Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND);
            	// Subject and body use the slash date; the attachment path uses the underscore
            	// date, as doInBackground did.
            	String mToday=GetToday();
            	String mToday2=GetToday2();
            	File sdcard = Environment.getExternalStorageDirectory();
            	File file = new File(sdcard+"/smallbusiness_cn/",mToday2+getString(R.string.Filename_Frag2)+MainActivity.FCurrentVolume+".csv");
            	String subject = mToday+getString(R.string.Filename_Frag2)+MainActivity.FCurrentVolume;
            	String emailtext = mToday+getString(R.string.Filename_Frag2)+MainActivity.FCurrentVolume;
            	emailIntent.setType("text/plain");
            	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
            	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.parse("file://"+file));       
            	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext);
            	getActivity().startActivity(Intent.createChooser(emailIntent,getString(R.string.ChoiceMail)));
        		}
        	else{
        		
        		// On failure only a toast is shown; the details are in the log.
        		Toast.makeText(getActivity(), R.string.CSV_ExportFailed, Toast.LENGTH_LONG).show();
        		
        	}
    	}
	}
    
}
