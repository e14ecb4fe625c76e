/*
 * Fragment that shows the signed-in user's wallet statement as a paged, filterable list.
 * onCreateView reads the user from DatabaseHandler, wires the date, type, search and reset
 * controls, and starts DownloadWalletStatements when online. That task clears the shared
 * walletstatement list and refills it with one page parsed from the server's WALLET XML elements.
 * When scrolling stops at the end of the list, the static pageCount is raised and LoadMoreDataTask
 * appends the next page. Both tasks read the filters from the views on the UI thread, fill the
 * same URL template, and touch the list only in their UI-thread callbacks.
 */
package info.brasanor.slidingmenu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import easycom.et.evd.R;

import info.brasanor.slidingmenu.model.ConnectionBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WalletStatement extends Fragment implements Animation.AnimationListener{

	/**
	 * A single static formatter is shared by the initial dates and the date picker, so both fields
	 * always hold the same yyyy-MM-dd form that is sent as #FDATE# and #TDATE#.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.ENGLISH);
	EditText etReload;
    TextView etFromDate,etToDate,type,nodata_text;
    TextView tvSearch,tvReset;
    /**
     * The static page index is sent as #PAGE#. It is shared by every instance and reset to 0 by
     * Search, Reset and onDestroy.
     */
    public static int pageCount=0;
	Calendar dateCalendar;
	ProgressDialog mProgressDialog;
	DatePickerDialog datePickerDialog;
	ListView list_wallet_statement;
	AlertDialog adialog;
	/**
	 * Set by LoadMoreDataTask when a page comes back with no WALLET elements, and cleared in
	 * DownloadWalletStatements.onPreExecute. While true, the scroll listener starts no more page
	 * loads.
	 */
	boolean lastdata=false;
	LinearLayout layout_recharge_processing,filter_view;
	WalletStatementAdapter adapter;
	HashMap<String, String> maintypeMap = new HashMap<String, String>();
	HashMap<String, String> statusMap = new HashMap<String, String>();
	/**
	 * Maps the label picked in the Type dialog to the value sent as #CONSI#. A label that is not a
	 * key, such as "Select Type" or blank, looks up to null and sends an empty value.
	 */
	HashMap<String, String> cr_drMap = new HashMap<String, String>();
	DatabaseHandler db;
	HashMap<String, String> opMap = new HashMap<String, String>();
	/**
	 * The backing list shared by every WalletStatementAdapter built here. It is cleared and
	 * appended only in the tasks' pre and post callbacks, which run on the UI thread.
	 */
	ArrayList<ArrayList<String>> walletstatement;
	private ObjectAnimator waveOneAnimator,waveTwoAnimator,waveThreeAnimator;
	private AnimatorSet animatorSet1;
	ImageView img_filter;
	View rootView;
	String username,userid,password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_wallet_statement, container,
				false);
		
		db = new DatabaseHandler(getActivity());
		userid=db.getUserInfo().get(1);
		username=db.getUserInfo().get(2);
		// Each call reads the user info again; username is the value placed in the request URL.
		password=db.getUserInfo().get(11);

		cr_drMap.put("CR", "cr");
		cr_drMap.put("DR", "dr");
		

		etFromDate = (TextView) rootView.findViewById(R.id.etFromDate);
		etToDate = (TextView) rootView.findViewById(R.id.etToDate);
		etReload = (EditText) rootView.findViewById(R.id.etReload);
		tvSearch = (TextView) rootView.findViewById(R.id.tvSearch);
		tvReset = (TextView) rootView.findViewById(R.id.tvReset);
		type = (TextView) rootView.findViewById(R.id.type);
		nodata_text = (TextView) rootView.findViewById(R.id.nodata_text);
		filter_view = (LinearLayout) rootView.findViewById(R.id.filter_view);
		img_filter = (ImageView) rootView.findViewById(R.id.img_filter);

		img_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (filter_view.getVisibility() == View.VISIBLE) {
					filter_view.setVisibility(View.GONE);
				} else {
					filter_view.setVisibility(View.VISIBLE);
				}
			}
		});


		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());


		// Both dates start at today, so the first download covers only today's entries.
		String formattedDate = formatter.format(c.getTime());
		etFromDate.setText(formattedDate);
		etToDate.setText(formattedDate);
		
		list_wallet_statement = (ListView) rootView.findViewById(R.id.list_wallet_statement);
		layout_recharge_processing = (LinearLayout) rootView.findViewById(R.id.layout_recharge_processing);
		
		walletstatement=new ArrayList<ArrayList<String>>();
		
		etFromDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// openCalander returns the field's current text at once. The picked date is
				// written later by the dialog's own callback.
				etFromDate.setText(openCalander(etFromDate));
			}
		});

		etToDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etToDate.setText(openCalander(etToDate));
			}
		});

		type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showListViewDialog("Type", type);				
			}
		});

		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new search always starts again from the first page.
				pageCount = 0;

				new DownloadWalletStatements().execute();
			}
		});
		
		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reset sends every filter empty. A blank type looks up to null in cr_drMap, so
				// #CONSI# is empty too.
				etFromDate.setText("");
				etToDate.setText("");
				etReload.setText("");
				type.setText("");
				pageCount = 0;



					new DownloadWalletStatements().execute();

			}
		});

		// The first load runs only when connected; otherwise the user gets a dialog and the list
		// stays empty.
		if(db.isConnectingToInternet(getActivity())){

			new DownloadWalletStatements().execute();

		}else{
			
			alert("Please check your internet connection.\nReports are available in internet mode only");
		}

		return rootView;
	}

	/**
	 * Encodes a value as UTF-8 form data, so "a b" becomes "a+b", which is safe to put into the
	 * URL's query values.
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Shows a DatePickerDialog preset to today. The chosen day is formatted into dateField through
	 * the shared formatter.
	 */
	public String openCalander(final TextView dateField){

		Calendar mcurrentDate = Calendar.getInstance();
		int mYear = mcurrentDate.get(Calendar.YEAR);
		int mMonth = mcurrentDate.get(Calendar.MONTH);
		int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
		datePickerDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view,
										  int year, int monthOfYear, int dayOfMonth) {
						dateCalendar = Calendar.getInstance();
						// monthOfYear is zero-based, as Calendar.set expects, so it is passed
						// through unchanged.
						dateCalendar.set(year, monthOfYear, dayOfMonth);
						dateField.setText(formatter.format(dateCalendar.getTime()));
					}
				}, mYear, mMonth, mDay);
		datePickerDialog.show();

		// The caller sets the field to this, so it keeps its date until one is picked.
		return dateField.getText().toString();
	}
	
	public void showListViewDialog(String title,TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_listview, null);
		builder.setView(dialogView);
		builder.setTitle("Select "+title);
		ListView listView = (ListView) dialogView.findViewById(R.id.listView1);
	
		List<String> list =new ArrayList<String>();
		// The title picks the source map. For "Type" a "Select Type" entry comes first, followed
		// by the cr_drMap keys in HashMap order. An unknown title gives an empty list.
		if(title.equalsIgnoreCase("Maintype")){
			list.addAll(maintypeMap.keySet());
		}else if(title.equalsIgnoreCase("Status")){
			list.addAll(statusMap.keySet());
		}else if(title.equalsIgnoreCase("Type")){
			list.add("Select Type");
			list.addAll(cr_drMap.keySet());			
		}else if(title.equalsIgnoreCase("opid")){
			list.addAll(opMap.keySet());
		}
		
		
		
		
		DialogListView adapter = new DialogListView(getActivity(), list,tv);
		listView.setAdapter(adapter);
		
		// The shown dialog is kept in adialog so that a row click in DialogListView can dismiss
		// it.
		adialog = builder.show();

	}
	/**
	 * Adapter for the pick-list dialog. Clicking a row copies its text into the target TextView
	 * and closes adialog.
	 */
	public class DialogListView extends BaseAdapter {

		View row;
		private Activity activity;
		private LayoutInflater inflater = null;
		List<String> _options;
		DatabaseHandler db;
		TextView tv;
		int j = 0;

		public DialogListView(Activity activity, List<String> options,TextView tv) {
			this.activity = activity;
			this._options = options;
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			db = new DatabaseHandler(this.activity);
			this.tv=tv;
		}

		@Override
		public int getCount() {
			return _options.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the option string; rows read their text from _options.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			row = convertView;
			final ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the holder rides in the row's
			// tag for reuse.
			if (row == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				row = inflater.inflate(R.layout.row_dialog_listview, null);

				holder = new ViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
				Log.d("my", "row is taken from the holder");
			}
			holder.description.setText(_options.get(position));
			
			
			// The listener is set again on every bind because a recycled row may now show another
			// option. Picking "DR" puts "DR" in the field, which onPreExecute turns into "dr".
			holder.description.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv.setText(holder.description.getText().toString());								
					adialog.dismiss();
				}
			});
			
			
			
			return row;
		}

		public class ViewHolder {
			TextView description;

			public ViewHolder(View v) {
				description = (TextView) row.findViewById(R.id.description);
			}
		}

	}
	
	/**
	 * Loads the first page for the current filters and replaces the whole list with it.
	 */
	public class DownloadWalletStatements extends AsyncTask<String,Void,Void>
    {
    	/**
    	 * chk is 0 when at least one row was parsed, and 1 when the reply has no WALLET elements
    	 * or any step throws.
    	 */
    	int chk = 0;
    	String data;
        String walletType="";
    	// Rows are gathered here and added to the shown list in onPostExecute, on the UI thread.
    	ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
    	/**
    	 * The filters are copied in onPreExecute, on the UI thread, because doInBackground runs
    	 * off it and must not read views.
    	 */
    	String datefrom="",dateto="",searchtext="",typetext="";
             				
		@Override
		protected void onPreExecute() {
			lastdata = false;
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("Get Wallet Statement.");
			mProgressDialog.setMessage("Loading more...");
			mProgressDialog.setIndeterminate(false);


			datefrom = etFromDate.getText().toString().trim();
			dateto = etToDate.getText().toString().trim();
			searchtext = etReload.getText().toString().trim();

			// "CR" gives "cr" and "DR" gives "dr"; any other text gives null.
			typetext = cr_drMap.get(type.getText().toString().trim());
			
			// The list is emptied and a new adapter set before the request, so old rows vanish
			// while the spinner layout shows.
			walletstatement.clear();
			adapter = new WalletStatementAdapter(getActivity(), walletstatement);
	        list_wallet_statement.setAdapter(adapter);
	        layout_recharge_processing.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(String... params) {
			 
		        try{
		           
		            // Each placeholder is replaced with an encoded filter: the search text fills
		            // #TYPE# and the credit/debit value fills #CONSI#. With pageCount 2, "#PAGE#"
		            // becomes "2".
		            String url = DatabaseHandler.URL_WALLETSTATEMENT.replace("#USER#", encodeParam(username))
		            						.replace("#PAGE#", ""+pageCount)
											.replace("#TYPE#", encodeParam(searchtext))
		            						.replace("#FDATE#", encodeParam(datefrom))
		            						.replace("#TDATE#", encodeParam(dateto))
		            						.replace("#CONSI#", typetext!=null ? encodeParam(typetext) : "");

		            
								            
		            // The request is a POST built from ServerTask's credentials for the stored
		            // user.
		            data = new ConnectionBuilder().methodPost(url, ServerTask.credentials(db));
		            
		            if(data!="Check Internet Connection...")
		            {
		                XMLParser parser = new XMLParser();
		                Document doc = parser.getDomElement(data);
		                NodeList nl = doc.getElementsByTagName("WALLET");
		                Log.d("XMLLength",""+nl.getLength());
		                if(nl.getLength() > 0)
		                {
		                    for (int i = 0; i < nl.getLength(); i++)
		                    {
		                    	// The column order is 0 USER, 1 TRANSACTION, 2 TYPE, 3 CONSIDER, 4
		                    	// AMOUNT, 5 OPENBAL, 6 CLOSEBAL, 7 NARRATION, 8 CREATED.
		                    	// WalletStatementAdapter reads the columns by these indexes.
		                    	ArrayList<String> row=new ArrayList<String>();
		                        Element e = (Element) nl.item(i);
		                        row.add(parser.getValue(e, "USER"));
		                        row.add(parser.getValue(e, "TRANSACTION"));
		                        row.add(parser.getValue(e, "TYPE"));
		                        row.add(parser.getValue(e, "CONSIDER"));
		                        row.add(parser.getValue(e, "AMOUNT"));
		                        row.add(parser.getValue(e, "OPENBAL"));
		                        row.add(parser.getValue(e, "CLOSEBAL"));
		                        row.add(parser.getValue(e, "NARRATION"));
		                        row.add(parser.getValue(e, "CREATED"));

								rows.add(row);
		                    }

		                    chk = 0;

		                    
		                    
		                }else{
		                    chk = 1;
		                }
		                
		            }
		            
		        }catch(Exception e){
		            chk = 1;
		        }
		        return null;
	
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			try
			{
				layout_recharge_processing.setVisibility(View.GONE);
				if(chk == 0)
				{
					Log.d("chk",""+chk);
					// Parsed rows join the shared list only here on the UI thread, so the adapter
					// never sees the list change during a background step.
					walletstatement.addAll(rows);
					adapter = new WalletStatementAdapter(getActivity(), walletstatement);
			        list_wallet_statement.setAdapter(adapter);
					nodata_text.setVisibility(View.GONE);
			        mProgressDialog.dismiss();
					list_wallet_statement.setVisibility(View.VISIBLE);
					// Installed after each successful first load. It asks for the next page only
					// when scrolling comes to rest.
					list_wallet_statement.setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							int lastItemPosition = list_wallet_statement.getCount() - 1;
							if (scrollState == SCROLL_STATE_IDLE) {
								// With 10 rows and row 9 visible, pageCount goes from 0 to 1 and
								// the next page loads. With 3 rows or fewer, the else branch loads
								// more only when search text was entered.
								if (list_wallet_statement.getLastVisiblePosition() >= lastItemPosition
										&& list_wallet_statement.getAdapter().getCount() > 3) {
									// This is the first-load task's chk, which is always 0 here
									// because the listener is set only in that branch.
									if (chk == 0) {
										pageCount++;
										if(!lastdata){
											new LoadMoreDataTask().execute();
										}
									}
								} else if (list_wallet_statement.getLastVisiblePosition() >= lastItemPosition
										&& searchtext.length() > 0) {
									pageCount++;
									if(!lastdata){
										new LoadMoreDataTask().execute();
									}
								}
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						}
					});
		        }
				else
				{
					// An empty reply or a failure hides the list and shows the no-data text
					// instead.
					list_wallet_statement.setVisibility(View.GONE);
					mProgressDialog.dismiss();
					nodata_text.setVisibility(View.VISIBLE);
				}
			}catch(Exception e){}
		}
    }
	@Override
	public void onDestroy() {
		// The static counter is reset so the next instance starts from page 0.
		pageCount=0;
		super.onDestroy();
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	/**
	 * Shows msg in a dialog whose OK button only closes it.
	 */
	public void alert(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
		
	}
	
	/**
	 * Fetches page pageCount with the current filters and appends it below the rows already shown.
	 */
	private class LoadMoreDataTask extends AsyncTask<String, Void, Void> {
		String data,typetext,datefrom,dateto,searchtext,statustext,maintypetext,opr;
		int chk = 0;
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		/**
		 * The filters are read again from the views, so a filter edited but not yet searched is
		 * used for this page.
		 */
		protected void onPreExecute(){

			super.onPreExecute();

			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("Get Wallet Statement.");
			mProgressDialog.setMessage("Loading more...");
			mProgressDialog.setIndeterminate(false);
			
			datefrom = etFromDate.getText().toString().trim();
			dateto = etToDate.getText().toString().trim();
			searchtext = etReload.getText().toString().trim();
			
			typetext = cr_drMap.get(type.getText().toString().trim());
				
			layout_recharge_processing.setVisibility(View.VISIBLE);
		}
		protected Void doInBackground(String... params) {

			try
			{
				String url = DatabaseHandler.URL_WALLETSTATEMENT.replace("#USER#", encodeParam(username))
						.replace("#PAGE#", ""+pageCount)
						.replace("#TYPE#", encodeParam(searchtext))
						.replace("#FDATE#", encodeParam(datefrom))
						.replace("#TDATE#", encodeParam(dateto))
						.replace("#CONSI#", typetext!=null ? encodeParam(typetext) : "");

				data = new ConnectionBuilder().methodPost(url, ServerTask.credentials(db));

				if(data!="Check Internet Connection...")
				{
					XMLParser parser = new XMLParser();
					Document doc = parser.getDomElement(data);
					NodeList nl = doc.getElementsByTagName("WALLET");
					Log.d("XMLLength",""+nl.getLength());
					if(nl.getLength() > 0)
					{
						for (int i = 0; i < nl.getLength(); i++)
						{
							ArrayList<String> row = new ArrayList<String>();
							Element e = (Element) nl.item(i);
							row.add(parser.getValue(e, "USER"));
							row.add(parser.getValue(e, "TRANSACTION"));
							row.add(parser.getValue(e, "TYPE"));
							row.add(parser.getValue(e, "CONSIDER"));
							row.add(parser.getValue(e, "AMOUNT"));
							row.add(parser.getValue(e, "OPENBAL"));
							row.add(parser.getValue(e, "CLOSEBAL"));
							row.add(parser.getValue(e, "NARRATION"));
							row.add(parser.getValue(e, "CREATED"));

							rows.add(row);
						}

						chk = 0;
					}
					else
					{
						chk = 1;
						// An empty page marks the end, so the scroll listener stops asking until
						// the next full download.
						lastdata = true;
					}
				}
			}
			catch(Exception e){
				chk = 1;
			}
			
			return null;
		}

		protected void onPostExecute(Void result) {
			try
			{
				layout_recharge_processing.setVisibility(View.GONE);
				if(chk == 0){
					// The last visible position is saved before the adapter is replaced.
					// setSelectionFromTop then puts that row at the top instead of jumping to row
					// 0. If row 9 was last visible, row 9 is shown first after ten more rows are
					// appended.
					int position = list_wallet_statement.getLastVisiblePosition();
					walletstatement.addAll(rows);
					adapter = new WalletStatementAdapter(getActivity(), walletstatement);
					list_wallet_statement.setAdapter(adapter);
					list_wallet_statement.setSelectionFromTop(position, 0);
					mProgressDialog.dismiss();
				}
				else if(!lastdata){
					// The page failed, so the next scroll to the end asks for it again.
					pageCount--;
				}
			}
			catch(Exception e){
			}
			
		}
		
	}

}
