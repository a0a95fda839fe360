/*
 * Shows the device's videos grouped into one row per MediaStore bucket (folder) and opens Videoss
 * with the tapped album's position. On Android 6 and later, onCreate checks storage read
 * permission and requests it if missing before starting DataLoader; on older versions it starts
 * the loader directly. The loader clears albumList and runs Additemtocursor on a background
 * thread. That method queries every external video and groups each one into a VideoAlbumClass. The
 * loader then sets a CustomAdapter that reads albumList through the static field. Each album keeps
 * eight parallel lists with one entry per video at the same index, plus a cover bitmap taken from
 * its first video.
 */
package com.caldanor.videoclass;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.utils.AppUtils;
import com.caldanor.utils.Utilsone;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixnono.videotomp3.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Videos extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * A shared list from AppUtils that stays alive after this activity. Each loader clears it
     * before its scan.
     */
    public static ArrayList<VideoAlbumClass> albumList;
    /**
     * Scratch values for the cursor row being read. Additemtocursor overwrites format and
     * name_only for each video, and getThumbnailPathForLocalFile overwrites thumbnailPath.
     */
    String format, name_only, thumbnailPath;
    ListView lv;
    int count, category, categoryPosition, video_selection;
    /**
     * Thumbnail of the current row, copied into the album's bitmap list right after it is made.
     */
    Bitmap video_thumbnails;
    Toolbar toolbar;
    DisplayImageOptions options;
    ImageLoaderConfiguration config;
    AdView adView;
    private CustomAdapter videoAdapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen; other keys are handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);



    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilsone.langInit(this);

        setContentView(R.layout.activity_videos);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);



        lv = (ListView) findViewById(R.id.listView1);
        // Rebound on each onCreate to the list AppUtils.getVideoAlblist returns. The loader fills
        // it, and the adapter reads it through this static field.
        albumList = AppUtils.getVideoAlblist();

        category = getIntent().getIntExtra("category", -1);
        categoryPosition = getIntent().getIntExtra("msitu_pos", -1);
        this.video_selection = getIntent().getIntExtra("video_selection", 0);

        // SDK_INT above LOLLIPOP_MR1 means API 23 or later, where storage read access is granted
        // at run time.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)
            {
                new DataLoader().execute();
            }else
            {
                shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                // Request code 1 is the one onRequestPermissionsResult checks; the list loads
                // there once access is granted.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);

            }


        }
        else
        {
            new DataLoader().execute();
        }

        // Set here although the adapter comes later; taps can only reach rows after onPostExecute
        // attaches it.
        lv.setOnItemClickListener(this);
    }


    /**
     * Runs on the loader's background thread and only appends to albumList, so it expects the list
     * to be cleared first; running it twice without a clear would list every video twice. Any
     * exception ends the scan early and keeps the albums built so far.
     */
    public void Additemtocursor() {
        try {
            String[] projection = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION};
            // A null cursor from this query throws at getCount and is caught by the outer catch,
            // leaving albumList empty.
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "");
            Log.i("ListingImages", " query count=" + cursor.getCount());
            try {
                if (cursor.moveToFirst()) {
                    ArrayList<String> videopath;
                    ArrayList<String> video_name_list;
                    ArrayList<String> video_name_only_list;
                    ArrayList<String> video_size_list;
                    ArrayList<String> video_dur_list;
                    ArrayList<Integer> video_id_list;
                    ArrayList<Integer> video_duration1_list;

                    String displayName;
                    int duration;
                    String fullsize;
                    int id;
                    String path;
                    String album = null;
                    ArrayList<Bitmap> video_bitmap_list;
                    VideoAlbumClass vac = null;

                    int album_index = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                    int path_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int id_index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    // These three lookups throw when their column is missing, which ends the scan
                    // before the first row is read.
                    int title_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                    int dur_index = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                    int size_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);

                    do {
                        album = cursor.getString(album_index);
                        id = cursor.getInt(id_index);
                        displayName = cursor.getString(title_index);

                        // A name "clip.final.mp4" gives format "mp4" and name_only "clip", and a
                        // name with no dot gives the whole name for both. A null name throws here
                        // and stops the scan.
                        if (displayName.equals("-1")) {
                            format = "Unknown";
                            name_only = "Unknown";
                        } else {
                            String[] name = displayName.split("\\.");
                            format = name[name.length - 1];
                            name_only = name[0];
                        }
                        duration = cursor.getInt(dur_index);
                        String duration_text = TimeUtils.toFormattedTime(cursor.getInt(dur_index));

                        // Unlike VideoList.getFileSize, this divides as double and only truncates
                        // the text: 1,572,864 bytes is 1536 KB, then 1.5 MB, shown as "1MB". The
                        // format is appended next, giving for example "1MB | mp4".
                        double kb_size = cursor.getDouble(size_index) / 1024;

                        if (kb_size > 1024) {
                            double mb_size = kb_size / 1024;
                            if (mb_size > 1024) {
                                fullsize = String.valueOf(mb_size / 1024).split("\\.")[0] + "GB";
                            } else {
                                fullsize = String.valueOf(mb_size).split("\\.")[0] + "MB";
                            }

                        } else {
                            fullsize = String.valueOf(kb_size).split("\\.")[0] + "KB";
                        }
                        fullsize = fullsize + " | " + format;
                        // Only refreshes the thumbnailPath field; the bitmap below is fetched
                        // separately by id.
                        getThumbnailPathForLocalFile(id);
                        path = cursor.getString(path_index);
                        // Tries MediaStore's small stored thumbnail first and decodes one from the
                        // file only when none exists; the result can still be null.
                        this.video_thumbnails = Thumbnails.getThumbnail(getContentResolver(), id, Thumbnails.MICRO_KIND, null);
                        if (this.video_thumbnails == null) {
                            this.video_thumbnails = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
                        }
                        // Group videos by their bucket (folder) name
                        boolean albumfound = false;
                        // Linear search for each video, so grouping takes albums × videos
                        // comparisons. TextUtils.equals treats two null bucket names as equal,
                        // which puts all videos without a bucket into one album.
                        for (int i = 0; i < albumList.size(); i++) {
                            if (TextUtils.equals(albumList.get(i).getAlbumName(), album)) {
                                albumfound = true;
                                vac = albumList.get(i);
                                break;
                            }
                        }

                        if (!albumfound) {
                            // A new album starts every list with this video and takes its
                            // thumbnail as the cover through setBitMap.
                            vac = new VideoAlbumClass();
                            vac.setAlbumName(album);
                            videopath = new ArrayList<>();
                            video_bitmap_list = new ArrayList<>();
                            video_name_list = new ArrayList<>();
                            video_size_list = new ArrayList<>();
                            video_dur_list = new ArrayList<>();
                            video_name_only_list = new ArrayList<>();
                            video_id_list = new ArrayList<>();
                            video_duration1_list = new ArrayList<>();
                            videopath.add(path);
                            video_bitmap_list.add(this.video_thumbnails);
                            video_name_list.add(displayName);
                            video_size_list.add(fullsize);
                            video_dur_list.add(duration_text);
                            video_name_only_list.add(this.name_only);
                            video_id_list.add(id);
                            video_duration1_list.add(duration);
                            vac.setVideopathList(videopath);
                            vac.setVideo_bitmap_list(video_bitmap_list);
                            vac.setVideo_name_list(video_name_list);
                            vac.setVideo_size_list(video_size_list);
                            vac.setVideo_dur_list(video_dur_list);
                            vac.setVideo_name_only_list(video_name_only_list);
                            vac.setVideo_id_list(video_id_list);
                            vac.setVideo_duration1_list(video_duration1_list);
                            vac.setBitMap(this.video_thumbnails);
                            albumList.add(vac);
                        } else {
                            // The lists are fetched and appended in place. Each list grows by
                            // exactly one entry, so index i in every list still describes the same
                            // video.
                            videopath = vac.getVideopathList();
                            video_bitmap_list = vac.getVideo_bitmap_list();
                            video_name_list = vac.getVideo_name_list();
                            video_size_list = vac.getVideo_size_list();
                            video_dur_list = vac.getVideo_dur_list();
                            video_name_only_list = vac.getVideo_name_only_list();
                            video_id_list = vac.getVideo_id_list();
                            video_duration1_list = vac.getVideo_duration1_list();
                            videopath.add(path);
                            video_id_list.add(id);
                            video_bitmap_list.add(this.video_thumbnails);
                            video_name_list.add(displayName);
                            video_size_list.add(fullsize);
                            video_dur_list.add(duration_text);
                            video_name_only_list.add(this.name_only);
                            video_duration1_list.add(duration);
                            vac.setVideopathList(videopath);
                            vac.setVideo_bitmap_list(video_bitmap_list);
                            vac.setVideo_name_list(video_name_list);
                            vac.setVideo_size_list(video_size_list);
                            vac.setVideo_dur_list(video_dur_list);
                            vac.setVideo_name_only_list(video_name_only_list);
                            vac.setVideo_id_list(video_id_list);
                            vac.setVideo_duration1_list(video_duration1_list);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the album's index in albumList, since CustomAdapter draws its rows from
        // albumList in order.
        Intent intent = new Intent(Videos.this, Videoss.class);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    public void getThumbnailPathForLocalFile(long fileId) {
        Cursor thumbnailCursor = null;
        try {
            // Stores in thumbnailPath the _data path of the video's thumbnail row with kind 1, or
            // null when there is none. A null cursor throws from moveToFirst, and the catch in
            // Additemtocursor ends the scan.
            thumbnailCursor = getBaseContext().getContentResolver().query(Thumbnails.EXTERNAL_CONTENT_URI, null, "video_id = " + fileId + " AND " + "kind" + " = 1", null, null);
            if (thumbnailCursor.moveToFirst()) {
                thumbnailPath = thumbnailCursor.getString(thumbnailCursor.getColumnIndexOrThrow("_data"));
            } else {
                thumbnailPath = null;
            }
        } finally {
            if (thumbnailCursor != null) {
                thumbnailCursor.close();
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow enabled in onCreate; the screen finishes and the event still goes on to the
        // superclass.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches the three row views, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView p_count;
        TextView textView;
    }

    /**
     * Reads the static albumList on every call instead of a copy, so it has to be attached after
     * the loader has filled the list, as onPostExecute does.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;

        public CustomAdapter(Context c) {
            this.context = c;
            this.mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            return Videos.albumList.size();
        }

        public Object getItem(int arg0) {
            return Videos.albumList.get(arg0);
        }

        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            try {
                VideoAlbumClass vac = Videos.albumList.get(pos);
                ViewHolder holder;
                if (convertView == null) {
                    convertView = this.mInflater.inflate(R.layout.listview, null);
                    holder = new ViewHolder();
                    holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
                    holder.textView = (TextView) convertView.findViewById(R.id.textView1);
                    holder.p_count = (TextView) convertView.findViewById(R.id.textView2);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                String album = vac.getAlbumName();
                if (album != null && !album.equals("")) {
                    holder.textView.setText(album);
                }
                if (album == null || album.equals("")) {
                    // Albums without a bucket name show the fixed label "XYZ".
                    holder.textView.setText("XYZ");
                }
                int count = vac.getVideopathList().size();
                String countText = String.valueOf(count);
                if (count > 1) {
                    holder.p_count.setText(countText + " videos");
                } else {
                    holder.p_count.setText(countText + " videos");
                }
                // The first video's thumbnail is the row image. When it is null, the row keeps
                // whatever image a recycled view last had.
                Bitmap bitmap = vac.getVideo_bitmap_list().get(0);
                if (bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap);
                }
            } catch (Exception e2) {
                // A failure while binding is printed, and the possibly half-filled view is still
                // returned.
                e2.printStackTrace();
            }
            return convertView;
        }

        public long getItemId(int arg0) {
            return 0;
        }
    }

    /**
     * Shows a modal progress dialog, rebuilds albumList in doInBackground and attaches a fresh
     * CustomAdapter in onPostExecute on the main thread.
     */
    private class DataLoader extends AsyncTask<String, Void, String> {
        private ProgressDialog mDialog;

        protected void onPreExecute() {
            try {
                this.mDialog = new ProgressDialog(Videos.this);
                this.mDialog.setMessage("Please wait");
                this.mDialog.setCancelable(false);
                this.mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected String doInBackground(String... params) {
            try {
                // Loaders run one after another, so each scan starts from an empty list, also
                // when the loader of an earlier screen (before a rotation) was still filling it.
                Videos.albumList.clear();
                Videos.this.Additemtocursor();
                return null;
            } catch (Exception e) {
                // Errors are only printed; onPostExecute still runs and attaches an adapter to
                // whatever albumList holds.
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(String result) {
            try {
                // Attached even when no videos were found, which gives an empty list.
                videoAdapter = new CustomAdapter(Videos.this);
                lv.setAdapter(videoAdapter);
                this.mDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String convert(long duration) {
        // Formats milliseconds as zero-padded hh:mm:ss with hours taken modulo 24, so whole days
        // are dropped: 90,061,000 ms (25 h 1 min 1 s) gives "01:01:01".
        return String.format("%02d:%02d:%02d", ((int) TimeUnit.MILLISECONDS.toHours(duration)) % 24, ((int) TimeUnit.MILLISECONDS.toMinutes(duration)) % 60, ((int) TimeUnit.MILLISECONDS.toSeconds(duration)) % 60);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or a request that was interrupted (empty results), closes the screen, since
        // nothing can be listed without read access.
        if(requestCode==1 && grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {

            new DataLoader().execute();

        }else
        {
            // A grant under a request code other than 1 reaches this branch and does nothing, so
            // the screen stays open without loading.
            if (grantResults.length == 0 || grantResults[0]==PackageManager.PERMISSION_DENIED)
            {
                finish();
            }
        }
    }
}
