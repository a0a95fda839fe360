/*
 * Searches last.fm for an album on a background thread, downloads the cover of the first result
 * whose album and artist names match the requested ones, and offers it to the user. onPreExecute
 * shows a cancelable progress dialog. doInBackground then calls LastFMHelper.downloadFromServer
 * and parses the JSON. onPostExecute, back on the UI thread, shows either a not-found toast or an
 * artwork dialog. The fields myBitmap and showDialog carry the result from the background step to
 * the UI step, and choosing Set in the dialog hands the cover to the Songs_list activity as JPEG
 * bytes.
 */
package com.caldanor.lastfm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldanor.musicclass.Songs_list;
import com.ixnono.videotomp3.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class LastFMWebAPITask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Created in onPreExecute; onPostExecute reacts only while it is still showing.
     */
    private ProgressDialog progDialog = null;
    private Context context = null;
    private Songs_list mActivity = null;
    private String album;
    private static final String debugTag = "LastFMWebAPITask";
    private ArrayList<TrackData> trackdata = null;
    private String artist;
    private boolean info = false;
    private InputStream input;
    /**
     * Stays null unless a matching result's image was fetched, and it is returned on every path
     * out of doInBackground.
     */
    private Bitmap myBitmap = null;
    /**
     * Set once the image download for a matching result completes, even if decoding yielded no
     * bitmap.
     */
    boolean showDialog = false;
    private ImageLoaderConfiguration config;

    private ImageLoader imageLoader;

    /**
     * The album given here only feeds the progress message; doInBackground overwrites it with the
     * trimmed track[1].
     */
    public LastFMWebAPITask(Songs_list activity, String album) {
        this.album = album;
        mActivity = activity;
        context = mActivity.getApplicationContext();
        imageLoader = ImageLoader.getInstance();
        config = new ImageLoaderConfiguration.Builder(activity)
                .build();
        imageLoader.init(config);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is indeterminate and cancelable (the two true arguments); the artist it shows
        // comes from the static Songs_list.artistart, not from the execute arguments.
        progDialog = ProgressDialog
                .show(mActivity,
                        mActivity.getResources().getString(R.string.search),
                        context.getResources().getString(
                                R.string.looking_for_album)
                                + "\n"
                                + context.getResources().getString(
                                R.string.artist_name)
                                + " - "
                                + Songs_list.artistart
                                + "\n"
                                + context.getResources().getString(
                                R.string.album_name) + " - " + album,
                        true, true);
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected Bitmap doInBackground(String... track) {
        int i = 0;
        trackdata = new ArrayList<TrackData>();
        try {
            Log.d(debugTag, "Background:" + Thread.currentThread().getName());
            String artistName = "";
            String albumName = "";
            artist = track[0].trim();
            album = track[1].trim();

            // Throws ApiException on a network failure or a non-200 status; the outer catch then
            // returns myBitmap, which is still null here.
            String response = LastFMHelper.downloadFromServer(track);
            if (response.length() == 0 && info) {
                return null;
            }
            try {

                // The matches are expected under results.albummatches.album; a missing level
                // throws JSONException, which is caught below and makes the task return null.
                JSONObject parent = new JSONObject(response);
                JSONObject next = parent.getJSONObject("results");
                next = next.getJSONObject("albummatches");

                JSONArray array = next.getJSONArray("album");

                int count = 0;
                for (i = 0; i < array.length(); i++) {
                    next = array.getJSONObject(i);
                    // These getString calls for "name", "url" and "artist" sit outside the inner
                    // try, so an entry missing any of those keys ends the loop instead of being
                    // skipped.
                    albumName = next.getString("name");
                    System.out
                            .println("track name above is:"
                                    + albumName.toLowerCase(Locale.getDefault()));
                    next.getString("url");
                    artistName = next.getString("artist");
                    System.out
                            .println("artist name above is:"
                                    + artistName.toLowerCase(Locale
                                    .getDefault()));

                    // Image Part
                    try {
                        JSONArray imagesJSON = next.getJSONArray("image");
                        // The last entry of the image array is taken as the cover; an empty array
                        // makes the index -1, which throws, and the catch below moves on to the
                        // next entry.
                        JSONObject nextImage = imagesJSON
                                .getJSONObject(imagesJSON.length() - 1);
                        String imageUrl = nextImage.getString("#text");
                        System.out.println("URL OF LARGE IMAGE:" + imageUrl);


                        // count limits the download to the first matching entry; later entries are
                        // still parsed but not fetched.
                        if (count == 0) {
                            String t = albumName.trim();
                            String a = artistName.trim();
                            // The prefix tests are case-sensitive, while the equality tests ignore
                            // case. For album "Abbey", a result named "Abbey Road" matches by
                            // prefix, but "abbey road" does not, because it neither starts with
                            // "Abbey" nor equals it ignoring case. The artist test works the same
                            // way.
                            if ((t.startsWith(album) || t
                                    .equalsIgnoreCase(album))
                                    && (a.equalsIgnoreCase(artist) || a
                                    .startsWith(artist))) {
                                URL url = new URL(imageUrl);
                                HttpURLConnection connection = (HttpURLConnection) url
                                        .openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                input = connection.getInputStream();
                                // decodeStream yields null for data it cannot decode, and
                                // showDialog is still set, so onPostExecute also checks the bitmap
                                // for null.
                                myBitmap = BitmapFactory.decodeStream(input);
                                input.close();
                                connection.disconnect();
                                showDialog=true;
                                count++;
                            }
                        }
                    } catch (Exception e) {
                        // A failure in this entry's image step is only printed; count stays 0, so
                        // a later matching entry can still be tried.
                        e.printStackTrace();
                    }
                    // imagecode ended
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return myBitmap;
        }
    }

    @Override
    protected void onPostExecute(Bitmap imageBitmap) {
        // If the user cancelled the progress dialog, neither the toast nor the artwork dialog
        // appears.
        if (progDialog.isShowing()) {
            progDialog.dismiss();
            if (showDialog==false||imageBitmap==null)
            {
                Toast.makeText(
                        mActivity,
                        mActivity.getResources().getString(R.string.not_found),
                        Toast.LENGTH_SHORT).show();

            }
            else
            {
                showDialogWithArtwork(imageBitmap, mActivity);
            }
        }
    }

    /**
     * Shows the cover in the artwork layout inside an alert dialog and returns the dialog already
     * showing. Set compresses the bitmap to JPEG at quality 100 and passes the bytes to writeimage
     * on the task's Songs_list, not on the context argument; Cancel only closes the dialog.
     */
    public Dialog showDialogWithArtwork(final Bitmap result,
                                        final Activity context) {
        AlertDialog.Builder adb = null;
        AlertDialog ad = null;
        ImageView ivAlbumart;

        View v = View.inflate(context, R.layout.artwork, null);
        ivAlbumart = (ImageView) v.findViewById(R.id.ivAlbumart);
        ivAlbumart.setImageResource(android.R.color.transparent);
        ivAlbumart.setImageBitmap(result);


        adb = new AlertDialog.Builder(context);

        adb.setTitle(context.getResources().getString(R.string.message));

        adb.setView(v);
        adb.setCancelable(true);
        adb.setPositiveButton(R.string.set,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        result.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byte_arr = stream.toByteArray();

                        mActivity.writeimage(byte_arr);


                    }
                });
        adb.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        ad = adb.create();
        ad.show();

        return ad;
    }


}
