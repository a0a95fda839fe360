/*
 * Converts the audio track of one video into an MP3 or AAC file by running a bundled ffmpeg
 * binary. The source video comes either from an album list, picked by the "pos1" and "position"
 * extras, or from a video shared with ACTION_SEND. A convert tap may first show an interstitial
 * ad. The binary is then copied into the private "users" directory if needed, extract switches to
 * the progress screen and picks a free output name, and ffmpegJob runs the job on a worker thread.
 * ShellDummy turns ffmpeg output into progress and, on success, updates the notification, embeds
 * the thumbnail as cover art and writes ID3 tags. The flags exits (no job running) and view_check
 * (converter screen shown) decide what back, home and convert may do.
 */
package com.ixnono.videotomp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.ffmpeg.videotomp3.FfmpegController;
import com.caldanor.ffmpeg.videotomp3.ShellUtils;
import com.caldanor.ffmpeg.videotomp3.Utils;
import com.caldanor.musicclass.Songs_list;
import com.caldanor.utils.AppUtils;
import com.caldanor.utils.MyMediaScanner;
import com.caldanor.utils.Utilsone;
import com.caldanor.videoclass.VideoAlbumClass;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class Mp3Extracter extends AppCompatActivity implements View.OnClickListener, Spinner.OnItemSelectedListener
{
	/**
	 * Notification id for the job notification; only the shared-video path assigns it, from the
	 * MediaStore _ID, so album launches use the default 0.
	 */
	int id;
	
	/**
	 * video_file_path is built from path_new in extract; outputFile is chosen there and later read
	 * by the ShellDummy callbacks.
	 */
	File video_file_path,outputFile;
	ImageView mp3, aac;
	RelativeLayout mp3_lay, aac_lay;
	ImageView imgv;
	Bitmap videoThumbnail;
	/**
	 * 0 selects MP3 and 1 selects AAC; it decides the output extension, whether bitrate arguments
	 * are passed and whether the tag dialog opens.
	 */
	int conversion_type = 0;
	Button _convert, meta_data;
	Spinner sp;
	TextView type, size, tex, under_processing;
	FfmpegController ffmpeg = null;
	/**
	 * Refreshed from AppUtils on every getIntentnew call and indexed by the "pos1" extra.
	 */
	public static ArrayList<VideoAlbumClass> albumList;
	VideoAlbumClass videoAlbum;
	String thumbnailPath;
	ProgressDialog progDialog;
	MediaScannerConnection scanner = null;
	String[] bitrateData;// 0th will contain bitrateType and 1st will contain bitrateValue.
	
				
	/**
	 * filename_ext is the text after the last dot of the source name, checked for "avi" before any
	 * conversion; basename names the progress screen, the notification title and the success
	 * toast.
	 */
	String _ext, path_new, tv_filename_new, videoId, size_new, filename_ext, basename, str,type_new;
	/**
	 * Both notification fields are created inside ffmpegJob's worker thread, so the ShellDummy
	 * callbacks and the cancel handler can use them only after a job has started.
	 */
	private NotificationManager aNotificationManager;
	private NotificationCompat.Builder aBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Utilsone.langInit(Mp3Extracter.this);
		load_view();
	}

	


	public static boolean brake;

	public static Context sDashboard;
	RelativeLayout Rlative;

	/**
	 * True while no conversion runs; extract clears it, and success, the no-start path and cancel
	 * set it again.
	 */
	boolean exits=true;

	InterstitialAd interstitialAds = null;
	AdView adview;
	AdRequest adRequest, adr_cancel;

	/**
	 * Loads the bottom banner and an interstitial. When the interstitial is closed, the listener
	 * runs the same start checks as the no-ad branch of onClick, so with an ad the conversion
	 * begins only after it is dismissed.
	 */
	private void loadMediaAds()
	{
		adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
		interstitialAds = new InterstitialAd(this);
		// Defined in res/values/strings.xml
		interstitialAds.setAdUnitId(getResources().getString(R.string.ad_id_inter));

		adr_cancel = new AdRequest.Builder().build();
		interstitialAds.loadAd(adr_cancel);

		interstitialAds.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				super.onAdClosed();

				if(filename_ext.contains("avi")) {
					Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.not_compatible_video), Toast.LENGTH_SHORT).show();
				}else {
					if (exits) {
						SharedPreferences sh1 = getSharedPreferences("save_copy", MODE_PRIVATE);
						copy = sh1.getBoolean("copy", false);
						// The binary counts as ready only if the file exists and the saved "copy"
						// flag is true; if either is missing, the asset is copied again before
						// extract runs.
						if (new File(getDir("users", MODE_PRIVATE) + File.separator + "/ffmpeg_arm1").exists() && copy) {
							System.out.println("copy  null");
							extract(); }  else {
							new copyAssets_loader().execute();
						}
					} else {
						Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
					}
				}			}
		});

	}

	Dialog dialog;
	/**
	 * Seconds parsed from ffmpeg output: total duration and the current position. They keep their
	 * last values between output messages.
	 */
	private int totSeconds;
	private int currentTime;
	int progressPercent;

	Context mcont;
	PowerManager powerManager;



	/**
	 * True while the converter layout is shown and false while extract's progress layout is shown;
	 * back and home use it to choose between finish and load_view.
	 */
	boolean view_check=true;
	/**
	 * Builds the converter screen. Back, home and cancel also call it again to leave the progress
	 * screen, so it re-inflates the layout, reloads ads and re-reads the intent each time.
	 */
	void load_view(){

		setContentView(R.layout.converpage);
		view_check=true;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(R.string.app_name);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}


		loadMediaAds();

		mp3 = (ImageView) findViewById(R.id.mp3);
		aac = (ImageView) findViewById(R.id.aac);
		imgv = (ImageView)findViewById(R.id.imageView1);
		_convert = (Button) findViewById(R.id.conversion);
		meta_data = (Button) findViewById(R.id.meta_data);

		sp = (Spinner) findViewById(R.id.spin);
		mp3_lay = (RelativeLayout) findViewById(R.id.mp3lay);
		aac_lay = (RelativeLayout) findViewById(R.id.aaclay);

		type = (TextView) findViewById(R.id.tip);
		size = (TextView) findViewById(R.id.textView5);

		// Must run after size and type are found, since it writes the file size and format into
		// them.
		getIntentnew();

		// Restores the format icons from the current conversion_type, which matters when load_view
		// runs again after a job.
		if (conversion_type == 1) {

			mp3.setImageDrawable(getResources().getDrawable(R.drawable.mp3));
			aac.setImageDrawable(getResources().getDrawable(R.drawable.aacact));
		}

		else if (conversion_type == 0) {

			aac.setImageDrawable(getResources().getDrawable(R.drawable.aac));
			mp3.setImageDrawable(getResources().getDrawable(R.drawable.mp3act));
		}






		_convert.setOnClickListener(this);
		meta_data.setOnClickListener(this);
		mp3_lay.setOnClickListener(this);
		aac_lay.setOnClickListener(this);


	}

	boolean newClick;

	/**
	 * Opens a dialog prefilled with the current tag values. Done copies all five fields back and
	 * Cancel keeps the old ones. The tags are written only after a successful conversion, in
	 * processComplete.
	 */
	public void editId3Tags(View v) {
		if (newClick) {
			tagArtist = "";
			tagAlbum = "";
			tagTitle = "";
			tagGenre = "";
			tagYear = "";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(Mp3Extracter.this);
		View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_edit_id3, null);
		final EditText artistEt = (EditText) dialoglayout.findViewById(R.id.id3_et_artist);
		final EditText titleEt = (EditText) dialoglayout.findViewById(R.id.id3_et_title);
		final EditText albumEt = (EditText) dialoglayout.findViewById(R.id.id3_et_album);
		final EditText genreEt = (EditText) dialoglayout.findViewById(R.id.id3_et_genre);
		final EditText yearEt = (EditText) dialoglayout.findViewById(R.id.id3_et_year);
		titleEt.setText(tagTitle);
		yearEt.setText(tagYear);
		artistEt.setText(tagArtist);
		albumEt.setText(tagAlbum);
		genreEt.setText(tagGenre);
		builder.setView(dialoglayout)
				.setPositiveButton(getResources().getString(R.string.done_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						tagArtist = artistEt.getText().toString();
						tagAlbum = albumEt.getText().toString();
						tagTitle = titleEt.getText().toString();
						tagGenre = genreEt.getText().toString();
						tagYear = yearEt.getText().toString();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
		newClick = false;
	}




	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.mp3lay:
			{
				conversion_type = 0;
				mp3_lay.setBackgroundColor(Color.parseColor("#eeeeee"));
				aac_lay.setBackgroundColor(Color.parseColor("#ffffff"));
				mp3.setImageDrawable(getResources().getDrawable(R.drawable.mp3act));
				aac.setImageDrawable(getResources().getDrawable(R.drawable.aac));
			}
			break;

			case R.id.aaclay:
			{
				conversion_type = 1;
				mp3_lay.setBackgroundColor(Color.parseColor("#ffffff"));
				aac_lay.setBackgroundColor(Color.parseColor("#eeeeee"));
				mp3.setImageDrawable(getResources().getDrawable(R.drawable.mp3));
				aac.setImageDrawable(getResources().getDrawable(R.drawable.aacact));
			}
			break;

			case R.id.conversion:
			{


				// With a loaded interstitial, the start is left to onAdClosed; otherwise the same
				// checks run here at once.
				if (interstitialAds.isLoaded()) {
					interstitialAds.show();
				} else {
						if(filename_ext.contains("avi"))
						{
							Toast.makeText(Mp3Extracter.this,getResources().getString(R.string.not_compatible_video) , Toast.LENGTH_SHORT).show();
						}else {
							if (exits) {
								SharedPreferences sh1 = getSharedPreferences("save_copy", MODE_PRIVATE);
								copy = sh1.getBoolean("copy", false);
								if (new File(getDir("users", MODE_PRIVATE) + File.separator + "/ffmpeg_arm1").exists() && copy) {
									System.out.println("copy  null");
									extract();
								} else {
									new copyAssets_loader().execute();
								}
							} else {
								Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
							}
						}


				}

			}
			break;


			case R.id.meta_data: {
				// Tag editing is offered only for MP3 output.
				if (conversion_type == 0) {
					editId3Tags(null);
				} else {
					Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.not_aac), Toast.LENGTH_SHORT).show();
				}

			}
			break;
			// Tapping the thumbnail plays the source video in an external viewer.
			case R.id.imageView1:
			{
				File file = new File(path_new);
				Uri photoURI = null;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// use 'fileProvider' as file provider
					photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
				} else {
					photoURI = Uri.fromFile(new File(path_new));
				}
				Intent playIntent = new Intent(Intent.ACTION_VIEW);
				playIntent.setDataAndType(photoURI, "video/mp4");
				// Lets the receiving player read the content URI.
				playIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(playIntent);
			}
			break;


		}
	}

	//show rectangel add
	AdView adview1;

	/**
	 * Looks adView1 up in the current layout, so it has to run after extract's setContentView.
	 */
	private void showrectangleAdd()
	{
		adview1 = (AdView) findViewById(R.id.adView1);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		adview1.loadAd(adRequest1);
	}


	/**
	 * -1 means the intent carries no album position.
	 */
	int albumPosition = -1;

	/**
	 * Fills path, name, size, extension and thumbnail from one of two sources. The album branch
	 * indexes the album's parallel lists at videoPosition, and the share branch queries MediaStore
	 * for the shared stream URI.
	 */
	public void getIntentnew() 
	{
		String path_full;
		albumList=AppUtils.getVideoAlblist();
		albumPosition=getIntent().getIntExtra("pos1", -1);
		videoPosition=getIntent().getIntExtra("position", -1);
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// A share intent never takes the album branch, even if it carries a position extra.
		if(albumPosition != -1 && albumList !=null && !Intent.ACTION_SEND.equals(action)){

				videoAlbum = albumList.get(albumPosition);
				path_new = videoAlbum.getVideopathList().get(videoPosition);
				tv_filename_new = videoAlbum.getVideo_name_only_list().get(videoPosition);
				size_new = videoAlbum.getVideo_size_list().get(videoPosition);
				path_full = videoAlbum.getVideo_name_list().get(videoPosition);
				String[] filenameArray = path_full.split("\\.");
				// The extension is the last dot segment, so "clip.final.mp4" gives "mp4".
				_ext = filenameArray[filenameArray.length - 1];
				size.setText("Size : "+size_new);
				this.type.setText("Format : " + _ext);

				videoId = String.valueOf(videoAlbum.getVideo_id_list().get(videoPosition));
				videoThumbnail = MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(),
						Long.parseLong(videoId), MediaStore.Video.Thumbnails.MINI_KIND, null);

				imgv.setImageBitmap(videoThumbnail);
				imgv.setOnClickListener(this);

				filename_ext=_ext;
				basename=tv_filename_new;
			}else {
			System.out.println("file  null");
		}


		if (Intent.ACTION_SEND.equals(action) && type != null ) {


			if (type.contains("video")) {
				// handle the case where a single video is being sent
				Uri videoToConvert = intent.getParcelableExtra(Intent.EXTRA_STREAM);

				String[] filePathColumn = { MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA,MediaStore.Video.Media.SIZE,MediaStore.Video.Media.TITLE};
				Cursor cursor = null;
				try {
					cursor = getContentResolver()
							.query(videoToConvert, filePathColumn, null, null,
									null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						id = cursor.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						 videoThumbnail= MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(),
								 id, MediaStore.Video.Thumbnails.MINI_KIND, null);
						int pathColumnIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
						path_new = cursor.getString(pathColumnIndex);
						// The name is the last "/" segment. tv_filename_new is the text before the
						// first dot and _ext the text after the last, so "/x/my.clip.mp4" gives
						// name "my" and extension "mp4".
						String []path_split=path_new.split("\\/");
						String tv_filename = path_split[path_split.length - 1];
						final String[] filenameArray = tv_filename .split("\\.");
						tv_filename_new = filenameArray[0];
						int filesize = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
						String filesize_number = cursor.getString(filesize);
						 // MediaStore SIZE is in bytes; formatFileSize turns it into a readable
						 // string.
						 size_new = formatFileSize(Long.valueOf(filesize_number));



						_ext = filenameArray[filenameArray.length - 1];
						size.setText("Size : "+size_new);
						this.type.setText("Format : " + _ext);

						imgv.setImageBitmap(videoThumbnail);
						imgv.setOnClickListener(this);

						filename_ext=_ext;
						basename=tv_filename_new;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Without its media row there is nothing to convert.
					finish();
				}

				// a shared video has no album entry
				if (videoAlbum != null) {
					videoId = String.valueOf(videoAlbum.getVideo_id_list().get(videoPosition));
				}
			}    }

	}


	/**
	 * Callback handed to FfmpegController. Each message given to shellOut is parsed for progress;
	 * the other two methods report the end of the process or a failure to start.
	 */
	private class ShellDummy implements ShellUtils.ShellCallback 
	{
		@Override
		public void shellOut(String msg) 
		{
			getAudioJobProgress(msg);
		}

		
		@Override
		public void processComplete(int exitValue) 
		{
			// Only exit value 0 is handled here.
			if (exitValue == 0) 
			{// successful completion
				exits=true;
				first_time =false;
				 
				// Views are changed only through runOnUiThread, so this callback may arrive on any
				// thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						tex.setText(progressPercent + "%");
						under_processing.setText(R.string.complet);
						new MyMediaScanner(Mp3Extracter.this, outputFile, null);
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.succes_extract) + basename, Toast.LENGTH_SHORT).show();
					}
				});
				// Changes the notification to "complete" and re-posts it under the same id;
				// tapping it opens the output in an audio player.
				aBuilder.setContentText(getResources().getString(R.string.complet));
				Uri fileUrinew=null;
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					// use 'fileProvider' as file provider
					fileUrinew = FileProvider.getUriForFile(Mp3Extracter.this,getPackageName() + ".provider", outputFile);
				} else {
					fileUrinew = Uri.fromFile(outputFile);
				}

				Intent intentnew = new Intent(Intent.ACTION_VIEW,fileUrinew);
				intentnew.setDataAndType(fileUrinew, "audio/*");
				intentnew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pending = PendingIntent.getActivity(Mp3Extracter.this, 0, intentnew, PendingIntent.FLAG_UPDATE_CURRENT);
				aBuilder.setContentIntent(pending);
				aNotificationManager.cancel(id);
				aNotificationManager.notify(id, aBuilder.build());
				// The thumbnail is compressed to PNG, where the quality argument is ignored, and
				// embedded as cover art before the tags are written.
				if (videoThumbnail != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					videoThumbnail.compress(Bitmap.CompressFormat.PNG, 0, stream);

					writeimage(stream.toByteArray(), outputFile.toString());
				}
				// Scans before and after tagging, so the media store ends up with the tagged file
				// even if tagging fails.
				Utils.scanMedia(getApplicationContext(),new String[]{outputFile.getAbsolutePath()},new String[]{"audio/*"});
				try {
					addId3Tags(outputFile, tagArtist, tagAlbum, tagTitle, tagGenre, tagYear);
					Utils.scanMedia(getApplicationContext(),new String[]{outputFile.getAbsolutePath()},new String[]{"audio/*"});
				} catch (ID3WriteException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		
		@Override
		public void processNotStartedCheck(boolean started) 
		{
			if ( !started ) {

				// first_time is set only right after a fresh binary copy, so a job that fails to
				// start then is retried once with a new ffmpegasyn. Later failures just mark the
				// job idle and post the notification.
				if(first_time)
				{
					first_time=false;
					ffmp = new ffmpegasyn();	
					ffmp.execute();

				}else {
					exits=true;
					Uri fileUrinew=null;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
						// use 'fileProvider' as file provider
						fileUrinew = FileProvider.getUriForFile(Mp3Extracter.this,getPackageName() + ".provider", outputFile);
					} else {
						fileUrinew = Uri.fromFile(outputFile);
					}

					Intent intentnew = new Intent(Intent.ACTION_VIEW);
					intentnew.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intentnew.setDataAndType(fileUrinew, "audio/*");
					intentnew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentnew.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					PendingIntent pending = PendingIntent.getActivity(Mp3Extracter.this, 0, intentnew, PendingIntent.FLAG_UPDATE_CURRENT);
					aBuilder.setContentIntent(pending);
					aNotificationManager.notify(id, aBuilder.build());
				}

			}
		}

	}
	
	
	// ffmpeg
	private void ffmpegJob(final File fileToConvert, final String bitrateType, final String bitrateValue)
	{
		// The worker thread posts the "processing" notification, then runs the extraction with a
		// fresh FfmpegController and ShellDummy.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run(){
				// Looper.prepare gives this worker thread a message queue. Once extractAudio has
				// returned, the looper is told to quit, so Looper.loop ends and so does the thread.
				Looper.prepare();
				// The notification fields are assigned here, before extractAudio can reach any
				// ShellDummy callback.
				aBuilder = new NotificationCompat.Builder(Mp3Extracter.this);
				aNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				aBuilder.setAutoCancel(true);
				aBuilder.setSmallIcon(R.mipmap.ic_notification);
				aBuilder.setContentTitle(basename+".mp3");
				aBuilder.setContentText(getResources().getString(R.string.process));
				aNotificationManager.notify(id, aBuilder.build());

			ShellDummy cb = new ShellDummy();
				try 
				{
					ffmpeg = new FfmpegController(Mp3Extracter.this);
					ffmpeg.extractAudio(fileToConvert, outputFile, bitrateType, bitrateValue, cb);
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		
		thread.start();
	}


	/**
	 * Reads "Duration: HH:MM:SS.cc" for the total and "time=HH:MM:SS.cc" for the position. For
	 * example, "Duration: 00:03:26.40" gives 206 seconds.
	 */
	private void getAudioJobProgress(String stdOutput) 
	{
		//Total Duration. 
		Pattern p_video = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
		Matcher m = p_video.matcher(stdOutput);
		if (m.find()) 
		{
			totSeconds = getTotSeconds(m);
		}
		
		//current position.
		p_video = Pattern.compile("time=(..):(..):(..)\\.(..)");
		m = p_video.matcher(stdOutput);
		if (m.find()) 
		{
			currentTime = getTotSeconds(m);
		}	
		System.out.println("current Time" + currentTime);
		System.out.println("total seconds" + totSeconds);

		// Nothing is shown until a Duration line has set the total, which also keeps the percent
		// formula from dividing by zero.
		if (totSeconds != 0 ) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					pbar.setMax(totSeconds);
					pbar.setProgress(currentTime);

					if (totSeconds > 0) {
						// Integer percent, truncated: 103 of 206 seconds gives 50%. This runs on
						// the UI thread, so progressPercent is written there and read again in
						// processComplete.
						progressPercent = (currentTime * 100) / totSeconds;
						tex.setText(progressPercent + "%");
					}
				}
			});}


		
	}
	/**
	 * Converts the four captured two-character groups to whole seconds, rounding up only when the
	 * hundredths exceed 50. "00:01:05.51" gives 66 and "00:01:05.50" gives 65.
	 */
	private int getTotSeconds(Matcher m)
	{
		int hours = Integer.parseInt(m.group(1));
		int minutes = Integer.parseInt(m.group(2));
		int seconds = Integer.parseInt(m.group(3));
		int millies = Integer.parseInt(m.group(4));

		//Round-off milliseconds.
		return (int) (millies > 50 ? seconds + TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + 1 
				: seconds + TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes));
	}

	/**
	 * Writes nothing when the file has no readable metadata set. Otherwise it builds new metadata
	 * in which a null or empty artist, album or title becomes an empty string, and genre and year
	 * are set whenever they are non-null, empty strings included.
	 */
	public void addId3Tags(File musicFile, String id3Artist, String id3Album, String id3Title, String id3Genre, String id3Year) throws IOException, ID3WriteException {
		MyID3 id3 = new MyID3();
		MusicMetadataSet srcSet = new MyID3().read(musicFile);
		if (srcSet == null) {
			// perhaps no metadata
		}else {

			MusicMetadata meta = new MusicMetadata("mp3");
			if (id3Artist == null || id3Artist.isEmpty()) {
				meta.setArtist("");
			}else{
				meta.setArtist(id3Artist);
			}
			if (id3Album == null || id3Album.isEmpty()) {
				meta.setAlbum("");
			}else{
				meta.setAlbum(id3Album);
			}
			if (id3Title == null || id3Title.isEmpty()) {
				meta.setSongTitle("");
			}else{
				meta.setSongTitle(id3Title);
			}
			if (id3Genre != null ) {
				meta.setGenre(id3Genre);
			}
			if (id3Year != null) {
				meta.setYear(id3Year);
			}
			id3.update(musicFile, srcSet, meta);

		}
	}


	/**
	 * Get values of bitrateType & bitrateValue according to Spinner selected item
	 * @param s
	 * @return String array containing bitrateType (so that you can configure VBR/CBR) &
	 * bitrateValue (so that you can configure other options like 96k,128 etc.)
	 *
	 */
	private String[] retrieveBitrateValuesFromSpinner(Spinner s){

		// The type is "CBR" when the shown text contains that substring and "VBR" otherwise. The
		// value is the entry in mp3_bitrate_entry_values at the index where mp3_bitrate_entries
		// equals the shown text, so both arrays must line up, and with no match the value stays
		// null.
		String spinnerChoice = String.valueOf(s.getSelectedItem());
		String bitrateType="", bitrateValue =null;
		String[] bitrate_entryValues = getResources().getStringArray(R.array.mp3_bitrate_entry_values);
		String[] bitrate_entries = getResources().getStringArray(R.array.mp3_bitrate_entries);

		if(spinnerChoice.contains("CBR")){
			bitrateType = "CBR";
		}else{
			bitrateType = "VBR";
		}
		for (int i=0; i<bitrate_entryValues.length; i++) {
			if(spinnerChoice.equals(bitrate_entries[i])){ //bitrate_entries[i] contains people readable bitrate value. Ex: 128 kbps/VBR 64 kbps etc.
				bitrateValue= bitrate_entryValues[i];
			}
		}
		return new String[]{bitrateType, bitrateValue};
	}

	/**
	 * The bitrate is read from the spinner on demand in extract, so selection events need no
	 * handling.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) 
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		getMenuInflater().inflate(R.menu.file, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
case R.id.action_settings: {
			Intent i=new Intent(this, SetPreferenceActivity.class);
			startActivity(i);
		}
			break;

		case android.R.id.home:
		{
			// Home follows the same rule as back: while a job runs it only warns.
			if (exits) {

				if(view_check)
					finish();
				else
					load_view();

			}

			else if (!exits) {
				Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
			}

		}
			break;
			case R.id.action_file: {
				Intent filesIntent=new Intent(this,Songs_list.class);
				startActivity(filesIntent);		
					}
					break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// While converting, the activity stays and shows a toast. After a job it returns from the
		// progress screen to the converter, and from the converter it finishes.
		if (exits) {

			if(view_check)
				finish();
			else
				load_view();

		}

		else if (!exits) {
			Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key follows the same rule as onBackPressed: finish from the
		// converter view, return to it from the progress view, or only warn while a job runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (exits) {

				if(view_check)
					finish();
				else
					load_view();

			} else if (!exits) {
				Toast.makeText(Mp3Extracter.this, getResources().getString(R.string.running), Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	/**
	 * Puts one picture, from data, into the file's existing ID3 metadata. If reading fails or
	 * returns null, the file is left unchanged, and write errors are only logged.
	 */
	public static void writeimage(byte[] data, String path) {

		MusicMetadataSet srcSet = null;
		File musicFile = new File(path);
		MyID3 id3 = new MyID3();
		try {
			srcSet = new MyID3().read(musicFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (srcSet == null) {

		} else {

				IMusicMetadata metadata = srcSet.getSimplified();
				if (data != null) {
					// Vector to hold the image data.
					Vector imageList = new Vector();
					imageList.add(new ImageData(data, "",
							"", 1));
					((MusicMetadata) metadata)
							.setPictureList(imageList);
				}

						try {
							id3.update(musicFile, srcSet, (MusicMetadata) metadata);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (ID3WriteException e) {

							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
						}

		}
	}

	/**
	 * Copies the "ffmpeg_arm1" asset into the private "users" directory, creating the directory
	 * first if needed.
	 */
	private void copyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}

		File filesDirectory = getDir("users", MODE_PRIVATE);
		if (!filesDirectory.exists()) {
			filesDirectory.mkdirs();
		}
		FileOutputStream out = null;
		InputStream in = null;

		File localPath = new File(filesDirectory + File.separator + "/" + "ffmpeg_arm1");

		for (String filename : files) {
			try {
				in = assetManager.open("ffmpeg_arm1");
				out = new FileOutputStream(localPath);
				copyFile(in, out);
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
				// A partly copied binary must not be taken for a working one.
				localPath.delete();
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
					Log.e("tag", "Failed to close asset file: " + filename, e);
				}
			}
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; the caller closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}


	/**
	 * Copies the binary on a background thread behind a dialog that cannot be cancelled. After a
	 * successful copy it saves the "copy" flag with a synchronous commit, sets first_time so a
	 * failed first start is retried, and calls extract.
	 */
	public class copyAssets_loader extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdia;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia = new ProgressDialog(Mp3Extracter.this);
			pdia.setMessage(getResources().getString(R.string.pleas_wait));
			pdia.setCancelable(false);
			pdia.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			copyAssets();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			pdia.dismiss();
			// A failed copy leaves no binary: no flag is saved and nothing starts, so the next
			// convert copies again.
			if (!new File(getDir("users", MODE_PRIVATE), "ffmpeg_arm1").exists()) {
				return;
			}
			first_time =true;
			SharedPreferences sh = getSharedPreferences("save_copy", MODE_PRIVATE);
			SharedPreferences.Editor editor1 = sh.edit();
			editor1.putBoolean("copy", true);
			editor1.commit();
			extract();
		}
	}

	/**
	 * copy mirrors the saved "copy" preference, and first_time marks the first job after a fresh
	 * binary copy.
	 */
	boolean copy = false, first_time=false;
	ffmpegasyn ffmp;
	String audio_path;

	/**
	 * Switches to the progress screen, marks a job as running, wires up cancel, chooses the output
	 * file and starts ffmpegasyn.
	 */
	void extract() {


		setContentView(R.layout.activity_progress);
		view_check=false;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitle(R.string.app_name);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// From here until success or cancel, back, home and convert only show the "running" toast.
		exits = false;
		showrectangleAdd();
		process_name = (TextView) findViewById(R.id.textt1);
		under_processing = (TextView) findViewById(R.id.textt2);
		pbar = (ProgressBar) findViewById(R.id.progressBar1);
		tex = (TextView) findViewById(R.id.tex1);
		process_image = (ImageView) findViewById(R.id.image);
		RelativeLayout can_rel = (RelativeLayout) findViewById(R.id.can_rel);
		can_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel acts only when a process exists: it destroys the process, returns to the
				// converter, marks the job idle and removes the notification.
				if(FfmpegController.process!=null){
				FfmpegController.process.destroy();
				load_view();
				exits = true;
				aNotificationManager.cancel(id);
				}
			}
		});
		if (videoThumbnail != null) {
			process_image.setImageBitmap(videoThumbnail);
		}
		process_name.setText(basename +".mp3");
		under_processing.setText(R.string.process);

			video_file_path = new File(path_new);
		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		String name = pref.getString("path", "Vid2Mp3").trim();
		// Output goes to a folder under external storage named by the "path" preference, "Vid2Mp3"
		// by default, trimmed and created when missing.
		String path = Environment.getExternalStorageDirectory() + File.separator + name;
		File f = new File(path);

		if (!f.exists()) {
			f.mkdirs();
		}
		audio_path = f.getAbsolutePath();
	if (conversion_type == 0) {
		// Bitrate arguments are gathered only for MP3; for AAC, doInBackground passes nulls.
		bitrateData = retrieveBitrateValuesFromSpinner(sp);
		outputFile = new File(audio_path + File.separator + tv_filename_new + ".mp3");
		int i = 1;
		// pick the first free "-N" suffix
		while (outputFile.exists()) {
			outputFile = new File(audio_path + File.separator + tv_filename_new + "-" + i + ".mp3");
			i++;
		}
	} else {
		outputFile = new File(audio_path + File.separator + tv_filename_new + ".aac");
		int i = 1;
		while (outputFile.exists()) {
			outputFile = new File(audio_path + File.separator + tv_filename_new + "-" + i + ".aac");
			i++;
		}
	}

		// ffmpeg process
		ffmp = new ffmpegasyn();
		ffmp.execute();

	}

	RelativeLayout lly;
	TextView process_name;
	ProgressBar pbar;

	ImageView process_image;

	/**
	 * doInBackground only calls ffmpegJob, which starts its thread and returns, so this task
	 * finishes before the conversion does; the result arrives through ShellDummy.
	 */
	private class ffmpegasyn extends AsyncTask<String, Integer, String> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		
		@Override
		protected String doInBackground(String... params) 
		{
			if (conversion_type == 0) 
			{
				ffmpegJob(video_file_path, bitrateData[0], bitrateData[1]);
			} 
			else 
			{
				ffmpegJob(video_file_path, null, null);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

	}

	
	/**
	 * Uses 1024-based units and picks the largest unit whose value is strictly above 1, with two
	 * decimals in the default locale's format. 1536 gives "1.50 KB", while exactly 1024 gives
	 * "1024.00 Bytes", because kb equals 1 and is not above it.
	 */
	public static String formatFileSize(long length)
	{
		double size1 = length * 1.0;
		double kb = size1 / 1024;
		double mb = kb / 1024;
		double gb = mb / 1024;
		double tb = gb / 1024;

		DecimalFormat df = new DecimalFormat("0.00");

		if (tb > 1) {
			return df.format(tb).concat(" TB");

		} else if (gb > 1) {
			return df.format(gb).concat(" GB");

		} else if (mb > 1) {
			return df.format(mb).concat(" MB");

		} else if (kb > 1) {
			return df.format(kb).concat(" KB");

		} else {

			return df.format(size1).concat(" Bytes");
		}

	}

	EditText albumEt, artistEt, yearEt, titleEt, genreEt;
	
	/**
	 * Tag values last across dialog openings and are written to the output after a successful job;
	 * they stay null until the dialog is confirmed, which addId3Tags accepts.
	 */
	String tagTitle, tagYear, tagArtist, tagAlbum, tagGenre;
	boolean isScreenOn = false;
	static boolean back = true;
	/**
	 * videoPosition comes from the "position" extra, with -1 when the extra is absent.
	 */
	int videoPosition, duration_new1, durrr1, position_clicked1;
}
