/*
 * Lists the video files found directly inside one folder and hands the tapped one back to the
 * caller as an activity result. onCreate reads the folder path, then starts ParseVideoList. That
 * task clears the shared data list and fills it off the main thread with one VideoListDataProvider
 * per file whose MIME type names video, newest first. Only after that does it attach a
 * VideoListAdapter that draws straight from the same list. onItemClick indexes data by row
 * position, so the list must not change while the adapter shows it. Back and the toolbar's home
 * button both end the screen with RESULT_CANCELED.
 */
package com.caldanor.videoclass;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.utils.Utilsone;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixnono.videotomp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VideoList extends AppCompatActivity implements AdapterView.OnItemClickListener{
	
	Toolbar toolbar;
	AdView adView;
	/**
	 * Folder to scan. doInBackground builds a File from it, so it must be set before the task
	 * runs.
	 */
	String directoryPath;
	VideoListAdapter adapter;
	/**
	 * Rows in display order, shared by the task that fills it, the adapter that draws it and
	 * onItemClick, which all index it by list position.
	 */
	List<VideoListDataProvider> data;
	ListView videoList;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The Up arrow enabled in setupToolbar arrives here as android.R.id.home and cancels the
		// same way as Back.
		if(item.getItemId()==android.R.id.home)
		{
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utilsone.langInit(this);
		setContentView(R.layout.activity_videos);
		
		getPreviousActivityIntent();
		setupToolbar();
		showBannerAds();
		initViews();
		// Must come after initViews, because the task adds to data and sets its adapter on
		// videoList.
		parseVideo();
	}

	/*
	* Get Parent Activity Intent
	*/
	private void getPreviousActivityIntent()
	{
		directoryPath = getIntent().getStringExtra("FOLDER_PATH");
	}
	
	
	/*
	* Setup Toolbar
	*/
	private void setupToolbar()
	{
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Relies on setSupportActionBar having just installed the toolbar as the action bar, so
		// getSupportActionBar is not null here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/*
	* Setup Ads
	*/
	private void showBannerAds()
	{
		adView = (AdView)findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    	adView.loadAd(adRequest);
	}
	
	/*
	* Initialize Views
	*/
	private void initViews()
	{
		videoList = (ListView)findViewById(R.id.listView1);
		videoList.setOnItemClickListener(this);
		// Created empty here and filled only by ParseVideoList.
		data = new ArrayList<VideoListDataProvider>();
	}
	
	/*
	* Parse videos from the given directory
	*/
	private void parseVideo()
	{
		new ParseVideoList().execute();
	}
	
	/*
	* Get Video MimeType
	*/
	private String getMimeType(String url)
    {
        // Returns "unknown" for a path with no dot, or whatever MimeTypeMap maps the extension to,
        // which is null for an extension it does not know; callers treat both "unknown" and null
        // as not a video.
        String type = "";
        if(url.contains("."))
        {
	        // Only the text from the last dot on is passed, so "/sdcard/Clips/a.mp4" becomes
	        // ".mp4" and the extension looked up is "mp4".
	        String extension = MimeTypeMap.getFileExtensionFromUrl(url.substring(url.lastIndexOf(".")));
	        System.out.println("MimeType Extension : "+extension);
	        MimeTypeMap mime = MimeTypeMap.getSingleton();
	        type = mime.getMimeTypeFromExtension(extension);
        }
        else
        {
        	type = "unknown";
        }
        return type;
    }
	
	/*
	* Get Video Size
	* @Param : Size in Long
	*/
	private String getFileSize(long videoSize)
	{
		 // Truncates instead of rounding at each step: kb is integer bytes/1024, and the MB or GB
		 // text keeps only the digits before the decimal point. Example: 5,000,000 bytes gives kb
		 // 4882, then 4882/1024.0 = 4.77, shown as "4MB"; exactly 1024 KB stays "1024KB" because
		 // the test is strictly greater.
		 long kb = videoSize / 1024;
		 if(kb > 1024)
	     {
		     	double mbvalue = kb / 1024.0;
		     	String mbSize = null;
		     	if(mbvalue > 1024)
			     {
			     	mbSize = String.valueOf(mbvalue/1024);
			     	String[] size = mbSize.split("\\.");
			     	mbSize = size[0]+"GB";
			     }
		     	else
		     	{
		     		mbSize = String.valueOf(mbvalue);
			     	String[] size = mbSize.split("\\.");
			     	mbSize = size[0]+"MB";
		     	}
		     	return mbSize;
	     }
		 else
	     {
	     	// kb is a whole number, so the split finds no dot and this branch only appends the
	     	// unit.
	     	String	calculatedSize = String.valueOf(kb);
	     	String[] size = calculatedSize.split("\\.");
	     	calculatedSize = size[0]+"KB";
	     	return calculatedSize; 
	     }
	}
	
	/*
	* Convert Milli Seconds to Time Format
	* @Param : Milli Seconds in double
	*/
	private String milliSecondsToTimer(double milliseconds)
    {
        // Hours appear only when non-zero and minutes are padded only after an hour field: 65,000
        // ms gives "1:05", while 3,725,000 ms gives 1 h, 2 min, 5 s, shown as "1:02:05".
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
           int hours = (int)( milliseconds / (1000*60*60));
           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
           // Add hours if there
           if(hours > 0){
               finalTimerString = hours + ":";
           }

           // Prepending 0 to seconds if it is one digit
           if(seconds < 10){ 
               secondsString = "0" + seconds;
           }else{
               secondsString = "" + seconds;}

           // Minutes take two digits after the hours, as in 1:05:03
           finalTimerString = finalTimerString + (hours > 0 && minutes < 10 ? "0" : "") + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		
		Intent intent = new Intent();
		intent.putExtra("SELECTED_VIDEO_PATH", data.get(position).getVideoPath());
		// The size is the formatted text such as "4MB", not a byte count, and the extension is
		// passed without its dot.
		intent.putExtra("VIDEO_SIZE", data.get(position).getVideoSize());
		intent.putExtra("VIDEO_NAME", data.get(position).getVideoName());
		intent.putExtra("VIDEO_EXTENSION", data.get(position).getVideoExtension());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/*
	* On Back Press
	* @Override
	*/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
	
	/*
	* Video Listview Adapter
	*/
	private class VideoListAdapter extends BaseAdapter
	{

		/**
		 * Draws rows straight from the activity's data list. getItem returns null, so row data has
		 * to be read from data by position, as onItemClick does.
		 */
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A single holder field reused by every call; getView assigns it before each use, so it
		 * carries nothing from one row to the next.
		 */
		ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null)
			{
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.video_list_row, parent, false);
				
				holder.imageview = (ImageView)convertView.findViewById(R.id.imageView1);
				holder.tv_filename = (TextView)convertView.findViewById(R.id.textView1);
				holder.tv_dur = (TextView)convertView.findViewById(R.id.textView2);
				holder.tv_size = (TextView)convertView.findViewById(R.id.textView3);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Set on every bind because convertView may be a recycled row.
			holder.tv_size.setVisibility(View.VISIBLE);
			
			String videoPath = data.get(position).getVideoPath();
			// Loads the thumbnail from the local file path, cropped to fill the ImageView.
			Glide.with(VideoList.this)
		    .load("file:///"+videoPath)
		    .centerCrop()
		    .crossFade()
		    .into(holder.imageview);

			// Set Video Name
			holder.tv_filename.setText(data.get(position).getVideoName());

			// Set Video Duration
			holder.tv_dur.setText("Duration: "+data.get(position).getVideoDuration());

			// Set Video Size
			holder.tv_size.setText("Size | Type: "+data.get(position).getVideoSize()+" | "+data.get(position).getVideoExtension());
			
			return convertView;
		}
		
		private class ViewHolder
		{
			int id;
			ImageView imageview;
			TextView tv_dur;
			TextView tv_filename;
			TextView tv_size;	
		}
		
	} // Video Adapter End

	/*
	* Async Task
	*/
	private class ParseVideoList extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Stays null if construction throws, which is why the cancel in onPostExecute sits inside
		 * a try.
		 */
		private ProgressDialog mDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(data != null)
			{
				// Drops rows from any earlier run so that they are not listed twice.
				data.clear();
			}
			
			try
			{
				mDialog = new ProgressDialog(VideoList.this);
				mDialog.setMessage("Please wait");
				mDialog.setCancelable(false);
				mDialog.show();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			File targetDirectory = new File(directoryPath);
			
			if(targetDirectory.exists())
			{
				File[] files = targetDirectory.listFiles();
				// listFiles gives null when the path is not a readable directory; nothing is added
				// then, and the list stays empty.
				if(files != null)
				{
					if (files.length > 1)
					{
			            // Sorts newest first by modification time. Arrays.sort on objects is
			            // stable, so files with equal times keep the order listFiles returned.
			            Arrays.sort(files, new Comparator<File>()
			            {
			                public int compare(File f1, File f2)
			                {
			                	
			                    if(f1.lastModified() > f2.lastModified())
									return -1;
								else if(f1.lastModified() < f2.lastModified())
									return 1;
								else
									return 0;
			                }
			            });
			        }
			    
			
					for (int i = 0; i < files.length; i++)
					{
						String path;
						String size;
						String videoName = files[i].getName();
						
						String videoFilePath =  files[i].getAbsolutePath();
						
						String mimeType = getMimeType(videoFilePath);
						System.out.println("mimeType : "+mimeType);
						
						// Null covers extensions MimeTypeMap does not know, and "unknown" (no dot)
						// also fails the test, so such files are skipped.
						if(mimeType != null && mimeType.contains("video"))
						{
							String videoDuration = "00:00";
							path = files[i].getAbsolutePath();
							
							// Checked after the MIME test, so a folder whose name ends in a video
							// extension is still left out.
							if(new File(path).isDirectory())
							{
								continue;
							}
							
							// Get Video Size
							long fileSize = files[i].length();
							size = getFileSize(fileSize);
							System.out.println("audioName : "+videoName);
							
							// Only names containing a dot get a video type from getMimeType, so a
							// dot exists here; "a.b.mp4" gives "mp4".
							String videoExtension = videoName.substring(videoName.lastIndexOf(".")+1, videoName.length());
							
							ContentResolver cr = getContentResolver();
					        Cursor mCursor = null;
					        
					        String[] columns = { android.provider.MediaStore.Video.Media.DURATION };
					        // Looks the file up in MediaStore by its absolute path to read the
					        // stored duration. A file that MediaStore has no row for keeps
					        // "00:00".
					        String whereClause = android.provider.MediaStore.Video.Media.DATA + " = ?"; 
					        String[] whereArgs = new String[] { path };

					        mCursor = cr.query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					        				columns, whereClause , whereArgs, "");

					        if(mCursor != null)
					        {
					        	if( mCursor.getCount() > 0)
						        {
						        	mCursor.moveToFirst();
						        	videoDuration = mCursor.getString(mCursor.getColumnIndex(android.provider.MediaStore.Video.Media.DURATION));
						        	if(videoDuration != null)
						        	{
						        		boolean isException = false;
						        		double milliseconds = 0;
						        		try {
						        			// DURATION comes back as text in milliseconds. Text
						        			// that does not parse falls back to "00:00" instead of
						        			// stopping the scan.
						        			milliseconds = Double.parseDouble(videoDuration);
						        		} catch (NumberFormatException nfe) {
						        			nfe.printStackTrace();
						        			isException = true;
						        		}

						        		if (isException)
						        			videoDuration = "00:00";
						        		else
						        			videoDuration = milliSecondsToTimer(milliseconds);
						        	}
						        	 
						        }
						        mCursor.close();
					        }
					        
					        VideoListDataProvider dataProvider = new VideoListDataProvider();
					        dataProvider.setVideoName(videoName);
					        dataProvider.setVideoPath(path);
					        dataProvider.setVideoSize(size);
					        dataProvider.setVideoDuration(videoDuration);
					        dataProvider.setVideoExtension(videoExtension);
					        
					        // Runs on the background thread; the adapter is attached only in
					        // onPostExecute, so no view reads data while it is being filled.
					        data.add(dataProvider);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			
			// With no videos found, no adapter is set, so the list stays blank and no row can be
			// tapped.
			if(data != null && data.size() > 0)
			{
				adapter = new VideoListAdapter();
				videoList.setAdapter(adapter);
			}
			try
			{
				// Dismisses the dialog in every case; the try covers a dialog that was never
				// created.
				mDialog.cancel();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
