package com.caldanor.musicclass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.ffmpeg.videotomp3.Utils;
import com.caldanor.lastfm.LastFMWebAPITask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixnono.videotomp3.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.IMusicMetadata;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

/**
 * Activity and click listener in one object: its onItemClick handles taps on song rows, and its
 * onClick serves the custom rename dialog's buttons.
 */
public class Songs_list extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * folder is set by loader to the listed directory and is later used to build selectedPath; dir
     * is not read in this class.
     */
    File folder, dir;
    /**
     * song holds only the audio file names, in the same newest-first order as audioList and
     * send_filter, so one index addresses all three. audio_path and songsize get an entry for
     * every file, audio or not.
     */
    List<String> song, audio_path, songsize;
    /**
     * Looked up again by each loader call, so onCreate can attach the click listener only after
     * loader has run.
     */
    ListView songs_list;
    /**
     * Raw result of listFiles for the folder; null when the folder cannot be listed.
     */
    File[] filter;
    /**
     * Public and static, replaced with a new list on every loader call; each Thumbloader keeps the
     * list that existed when it was created.
     */
    public static ArrayList<File> send_filter;
    /**
     * Static and replaced on each loader call; Thumbloader and writeimage notify whichever adapter
     * is current.
     */
    static StableArrayAdapter adapter;
    /**
     * Used only by onClick, which dismisses it; its buttons and et_name2 are expected to belong to
     * this dialog.
     */
    Dialog dialog1;
    Button okrename, cancelrename;
    EditText et_name2, editsearch;
    /**
     * Extension that onClick appends when the typed name has no ".mp3" or ".aac" in it.
     */
    String song_file_ext;
    /**
     * song_file_name1 is the current file name that onClick renames inside location1.
     */
    String song_file_name, song_file_name1;
    AdView adview;
    /**
     * Absolute folder path built in onCreate from external storage plus the trimmed preference
     * value; every file path in this class is built from it.
     */
    String location1;
    String localeLang;
    /**
     * Started for the "get album" option with the artist and album read from the file's tags.
     */
    private LastFMWebAPITask lfmTask;
    /**
     * Row models backing the adapter. loader only clears it and appends to it, so it must be
     * created before the first loader call.
     */
    private ArrayList<AudioDetail> audioList;
    /**
     * Public static copies of the album and artist names, set just before the Last.fm task starts.
     */
    public static String albumnameart;
    public static String artistart;
    /**
     * tag* fields hold the values shown in, and read back from, the ID3 dialog. write_alb_path is
     * the file whose cover art writeimage will replace.
     */
    String tagArtist, tagAlbum, tagTitle, tagGenre, tagYear, write_alb_path;
    /**
     * Raw results of the last mp3metadata call; each stays null when the file lacks that tag.
     */
    String mart, malb, mtit, mgen, myr;
    TextView folderpath;
    /**
     * selectedFile is set on every option click and is the file both mp3metadata and editId3Tags
     * work on.
     */
    File write_album, selectedFile;
    String selectedPath;

    /**
     * Request code passed to the gallery picker. onActivityResult does not compare against it, so
     * any returned result with data is treated as an image.
     */
    private static final int SELECT_PHOTO = 100;
    /**
     * Shared by Thumbloader's loop, which assigns a new retriever for each file and releases it
     * before moving on.
     */
    MediaMetadataRetriever mmr;

    /**
     * Index of the last tapped row; used by delete, tagging, album lookup and by onActivityResult
     * to pick the row whose thumbnail changes.
     */
    int position;
    PowerManager powerManager;
    boolean newClick, isScreenOn = false;
    /**
     * Bundle keys for saving write_alb_path and position across recreation.
     */
    static final String STATE_ALBUM_PATH = "playerScore", STATE_POSITION = "playerLevel";

    /**
     * Resolves the music folder from preferences, asks the media scanner to index it, and then
     * loads the list. If the folder does not exist it shows a toast and stops, so no ads, list or
     * click listener are set up. On API 23 and above without read permission, loading waits for
     * onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        isScreenOn = powerManager.isScreenOn();
        setContentView(R.layout.activity_songs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        folderpath = (TextView) findViewById(R.id.pathname);
        SharedPreferences preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Default folder name when the preference is unset; trimming stops stray spaces from
        // producing a different path.
        String inpPath = preferences.getString("path","Vid2Mp3").trim();
        location1 = Environment.getExternalStorageDirectory() + File.separator + inpPath;

        folderpath.setText(location1);
        Utils.scanMedia(getApplicationContext(), new String[]{location1}, new String[]{"audio/*"}); //  Refreshed MediaStore to Extract AudioFiles.

        localeLang  = Locale.getDefault().getLanguage();


        File sourceLocation = new File(location1);
        if (!sourceLocation.exists()) {
            Toast.makeText(this, getResources().getString(R.string.not_extracted), Toast.LENGTH_SHORT).show();
        } else {

            // Check for Marshmallow Permission.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) { // Marshmallow
                // Request code 0 here must match the case handled in onRequestPermissionsResult.
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                } else {
                    loadMediaAds();
                    // audioList must exist before loader runs, because loader appends rows to it.
                    audioList = new ArrayList<>();
                    loader();
                    // Set after loader, since loader is what assigns songs_list.
                    songs_list.setOnItemClickListener(this);
                }
            } else {
                loadMediaAds();
                audioList = new ArrayList<>();
                loader();
                songs_list.setOnItemClickListener(this);
            }
            // End Marshmallow Permission.
        }

    }


    /**
     * Finds the banner view in the layout and starts an ad load with a default request.
     */
    private void loadMediaAds(){
        // Add Mobile Ads.
        adview = (AdView) findViewById(R.id.adView);
        AdRequest adr = new AdRequest.Builder().build();
        adview.loadAd(adr);
        //End Mobile Ads.
    }

    /**
     * Builds and shows the options dialog for the tapped row. The order of entries in optionsList
     * must match the switch cases 0 to 5 in the inner listener, because the choice index selects
     * the action. index is captured as final for the inner listeners, and position keeps a copy
     * that later callbacks use.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
        position = index;

        View dialoglist = getLayoutInflater().inflate(R.layout.dialog_list_view, null);
        ListView dialogList = (ListView) dialoglist.findViewById(R.id.dialogList);

        final MaterialDialog optionsDialog = new MaterialDialog.Builder(Songs_list.this)
                .title(R.string.choose_tab)
                .titleColorRes(R.color.colorPrimary)
                .titleGravity(GravityEnum.CENTER)
                .customView(dialoglist, false)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.colorPrimary)
                .build();
        List<String> optionsList = new ArrayList<>();
        optionsList.add(getResources().getString(R.string.play));
        optionsList.add(getResources().getString(R.string.rename_tab));
        optionsList.add(getResources().getString(R.string.delete_tab));
        optionsList.add(getResources().getString(R.string.eidt_id3));
        optionsList.add(getResources().getString(R.string.get_album));
        optionsList.add(getResources().getString(R.string.set_alb));


        DialogListAdapter addAdapter = new DialogListAdapter(optionsList);
        dialogList.setAdapter(addAdapter);
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int choice, long id1) {


                // folder equals location1 after loader, so this is the same file the cases rebuild
                // from location1. It is recomputed on every choice so mp3metadata and editId3Tags
                // see the tapped row.
                selectedPath = folder.getAbsolutePath() + File.separator + song.get(index);
                selectedFile = new File(selectedPath);

                // Text after the last dot, used only in the unsupported-format toasts. For
                // "song.mp3" split gives ["song","mp3"] and ext is "mp3"; a name with no dot
                // yields the whole name.
                String [] split = song.get(index).split("\\.");
                String ext = split[split.length -1];


                switch (choice){
                    case 0:{ // Play file
                        optionsDialog.cancel();
                        File playFile = new File(location1 + File.separator + song.get(index));
                        if (!playFile.exists()){
                            Toast toast = Toast.makeText(Songs_list.this, "No Video Found", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        else {
                            Uri uri=null;
                            // From API 24 the URI comes from the FileProvider with authority
                            // packageName + ".provider". If the file is outside the provider's
                            // configured paths, getUriForFile throws and the break leaves the
                            // switch without starting a player.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                try {
                                    uri = FileProvider.getUriForFile(Songs_list.this, getPackageName() + ".provider", new File(location1 + File.separator + song.get(index)));
                                }catch (IllegalArgumentException e){
                                    e.printStackTrace();
                                    break;
                                }
                            }else {
                                uri = Uri.fromFile(new File(location1 + File.separator + song.get(index)));
                            }

                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "audio/*");
                            // Grants access to every activity that can view audio, since the
                            // chooser may pick any of them and the content URI is otherwise
                            // readable only by this app.
                            final List<ResolveInfo> resInfoList = Songs_list.this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (ResolveInfo resolveInfo : resInfoList) {
                                final String packageName = resolveInfo.activityInfo.packageName;
                                Songs_list.this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            startActivity(intent);
                        }
                        }
                        break;
                    case 1:{ // Edit file name
                        optionsDialog.cancel();

                        String songName = new File(location1 + File.separator + song.get(index)).getName();

                        // The input callback does nothing; the positive button listener installed
                        // below reads the field itself, so the dialog stays under this code's
                        // control.
                        final MaterialDialog renameDialog = new MaterialDialog.Builder(Songs_list.this)
                                .title(R.string.rename)
                                .titleColorRes(R.color.colorPrimary)
                                .titleGravity(GravityEnum.CENTER)
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .widgetColorRes(R.color.colorPrimary)
                                .positiveText(R.string.ok)
                                .positiveColorRes(R.color.colorPrimary)
                                .negativeText(R.string.cancel)
                                .input(
                                        getResources().getString(R.string.change_song_name),
                                        songName,
                                        false,
                                        new MaterialDialog.InputCallback() {

                                            @Override
                                            public void onInput(MaterialDialog dialog, CharSequence input) {

                                            }
                                        })
                                .build();

                        renameDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String input = renameDialog.getInputEditText().getText().toString();
                                if (input != null) {
                                    if (input.length() > 0) {
                                        File songFile = new File(location1 + File.separator + song.get(index));
                                        String path = songFile.getParent();
                                        // Text after the last dot of the current name. With no
                                        // dot, lastIndexOf gives -1, so substring starts at 0 and
                                        // the whole name is used.
                                        String fExt = songFile.getName().substring(songFile.getName().lastIndexOf(".") + 1, songFile.getName().length());
                                        // Keep the original extension whatever the user typed
                                        String finalFile = input.contains(".") ? input.substring(0, input.lastIndexOf(".")) + "." + fExt : input + "." + fExt;
                                        File to = new File(path+ File.separator + finalFile);
                                        songFile.renameTo(to);
                                        // Rebuilds the lists and the adapter so the row shows the
                                        // name now on disk.
                                        loader();
                                    }else {
                                        Toast toast = Toast.makeText(Songs_list.this, "Please provide some name.", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.show();
                                    }
                                }else {
                                    Toast toast = Toast.makeText(Songs_list.this, "Please provide some name.", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                }
                                renameDialog.cancel();
                            }
                        });

                        renameDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                renameDialog.cancel();
                            }
                        });

                        renameDialog.show();
                    }
                    break;
                    // Nothing is removed until the user confirms in the second dialog.
                    case 2:{ // Delete File {render confirm dialog}
                        optionsDialog.cancel();
                        final MaterialDialog deleteDialog = new MaterialDialog.Builder(Songs_list.this)
                                .title(R.string.confirm)
                                .titleColorRes(R.color.colorPrimary)
                                .titleGravity(GravityEnum.CENTER)
                                .content(R.string.delete_message)
                                .positiveText(R.string.ok)
                                .positiveColorRes(R.color.colorPrimary)
                                .negativeText(R.string.cancel)
                                .build();

                        deleteDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.cancel();
                                // position equals index here, because position was set when the
                                // row was tapped.
                                File path = new File(location1 + File.separator + song.get(position));
                                path.delete();
                                // Empties the current adapter; loader then creates a new one from
                                // the folder's contents.
                                adapter.clear();
                                loader();
                            }
                        });

                        deleteDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteDialog.cancel();
                            }
                        });

                        deleteDialog.show();

                    }
                    break;
                    case 3:{ // Edit File Mp3 tags
                        optionsDialog.cancel();


                        // Needs API 11 or above and a name containing ".mp3" anywhere, so
                        // "a.mp3.wav" passes and "a.MP3" does not.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && song.get(position).contains(".mp3")) {
                            editId3Tags();
                        } else {
                            Toast toast = Toast.makeText(Songs_list.this, getResources().getString(R.string.format_not_supported_ID3) + " " + ext + " " + getResources().getString(R.string.format), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                    break;
                    case 4:{ // Get Album
                        optionsDialog.cancel();
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && song.get(position).contains(".mp3")) {
                            write_album = new File(location1 + File.separator + song.get(position));
                            write_alb_path = write_album.toString();
                            // Reads tags from selectedFile, which was set above to the same path
                            // as write_album.
                            mp3metadata();
                            tagArtist = mart;
                            artistart = mart;
                            albumnameart = malb;

                            String[] lfminput = {artistart, albumnameart};

                            // The lookup needs both artist and album. Missing tags (null) and
                            // empty tags (checked in the else branch) both show the
                            // incomplete-info toast.
                            if (artistart == null || albumnameart == null) {

                                Toast toast = Toast.makeText(Songs_list.this, getResources().getString(R.string.incom_info), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            } else {
                                if (!(artistart.equalsIgnoreCase("")) && !(albumnameart.equalsIgnoreCase(""))) {
                                    lfmTask = new LastFMWebAPITask(Songs_list.this, albumnameart);
                                    try {
                                        // The task receives artist then album as its parameters.
                                        lfmTask.execute(lfminput);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(Songs_list.this, getResources().getString(R.string.incom_info), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast.show();
                                }
                            }
                        } else {
                            Toast toast = Toast.makeText(Songs_list.this, getResources().getString(R.string.format_not_supported_album) + " " + ext + " " + getResources().getString(R.string.format), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                        }
                        break;
                    case 5:{ // Set Album [Get image from gallery]
                        optionsDialog.cancel();

                        write_album = new File(location1 + File.separator + song.get(position));
                        // Stored before the picker opens, because the result comes back in
                        // onActivityResult, which uses this path via writeimage;
                        // onSaveInstanceState keeps it if the activity is recreated meanwhile.
                        write_alb_path = write_album.getAbsolutePath();

                        Intent i = new Intent(Intent.ACTION_PICK);
                        i.setType("image/*");
                        startActivityForResult(i, SELECT_PHOTO);
                        break;}
                    default:
                        break;
                }

            }
        });

        optionsDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.cancel();
            }
        });

        optionsDialog.show();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Refreshes isScreenOn each time the activity pauses; the value is only logged here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("OnPause Called.");
        isScreenOn = powerManager.isScreenOn();
        System.out.println("Screen On : " + isScreenOn);
    }

    /**
     * Buttons of the dialog1 rename dialog. Cancel only dismisses. OK renames inside location1
     * when the field is not empty, then always dismisses and reloads the list, even if nothing was
     * renamed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_folder_cancel1:
                dialog1.dismiss();
                break;
            case R.id.button_ok1:
                if (et_name2.length() != 0) {
                    String newName = et_name2.getText().toString();
                    // Example: "track" with song_file_ext "mp3" becomes "track.mp3", while
                    // "track.aac" is left as typed.
                    newName = (newName.contains(".mp3") || newName.contains(".aac")) ? newName : newName + "." + song_file_ext;
                    File songFile = new File(location1 + File.separator + song_file_name1);
                    File to = new File(location1 + File.separator + newName);
                    songFile.renameTo(to);
                }
                dialog1.dismiss();
                adapter.clear();
                loader();
                break;
            default:
                break;
        }

    }


    /**
     * The superclass already finishes the activity by default; finish here only makes sure it
     * closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Back closes the activity here before the key event reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs selectedFile to be set, which the options click does before calling this. Fills the
     * five tag fields from mp3metadata, with missing tags shown as empty text, and writes them
     * back with addId3Tags only when Done is pressed. Write failures are just printed; Cancel
     * changes nothing.
     */
    public void editId3Tags() {


        mp3metadata();
        if (mart != null) {
            tagArtist = mart;
        } else {
            tagArtist = "";
        }
        if (malb != null) {
            tagAlbum = malb;
        } else {
            tagAlbum = "";
        }
        if (mtit != null) {
            tagTitle = mtit;
        } else {
            tagTitle = "";
        }
        if (mgen != null) {
            tagGenre = mgen;
        } else {
            tagGenre = "";
        }
        if (myr != null) {
            tagYear = myr;
        } else {
            tagYear = "";
        }



        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        View promptsView = inflater.inflate(R.layout.dialog_edit_id3, null);

        final EditText artist = (EditText) promptsView.findViewById(R.id.id3_et_artist);
        final EditText title = (EditText) promptsView.findViewById(R.id.id3_et_title);
        final EditText album = (EditText) promptsView.findViewById(R.id.id3_et_album);
        final EditText genre = (EditText) promptsView.findViewById(R.id.id3_et_genre);
        final EditText year = (EditText) promptsView.findViewById(R.id.id3_et_year);

        title.setText(tagTitle);
        year.setText(tagYear);
        artist.setText(tagArtist);
        album.setText(tagAlbum);
        genre.setText(tagGenre);

        alertDialog.setView(promptsView)
                .setPositiveButton(getResources().getString(R.string.done_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        tagArtist = artist.getText().toString();
                        tagAlbum = album.getText().toString();
                        tagTitle = title.getText().toString();
                        tagGenre = genre.getText().toString();
                        tagYear = year.getText().toString();

                        try {
                            addId3Tags(selectedFile, tagArtist, tagAlbum, tagTitle, tagGenre, tagYear);
                        } catch (ID3WriteException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        alertDialog.show();

    }

    /**
     * Reads title, album, artist, genre and year of the selected file.
     */

    @SuppressLint("InlinedApi")
    private void mp3metadata() {


        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(Songs_list.this, Uri.fromFile(selectedFile));
        mtit = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        malb = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        mart = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        mgen = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        myr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rewrites the ID3 tags of f only if MyID3 could read an existing metadata set; otherwise it
     * returns without writing. Null or empty artist, album and title are stored as empty strings.
     * Genre and year are set only when non-null, so the empty strings coming from the edit dialog
     * are still applied.
     */
    public void addId3Tags(File f, String artist, String album, String title, String genre, String year) throws IOException, ID3WriteException {


        MusicMetadataSet src_set = new MyID3().read(f); // read metadata
        if (src_set != null) {
            MusicMetadata meta = new MusicMetadata("mp3");
            meta.setArtist((artist == null || artist.isEmpty()) ? "" : artist); // modify Artist
            meta.setAlbum((album == null || album.isEmpty()) ? "" : album); //modify album
            meta.setSongTitle((title == null || title.isEmpty()) ? "" : title); // modify song Title
            if (genre != null) {
                meta.setGenre(genre);
            }
            if (year != null) {
                meta.setYear(year);
            }

            new MyID3().update(f, src_set, meta); // update Metadata


        }
    }
    /**
     * Replaces the embedded picture list of the file at write_alb_path with a single image holding
     * imgData, empty MIME type and description, and picture type 1. If the read fails, nothing is
     * written. If imgData is null, the simplified metadata is written back without a new picture.
     * The adapter is notified whether or not the update succeeds.
     */
    public void writeimage(byte[] imgData) {

        File fl = new File(write_alb_path);
        MusicMetadataSet src_set = null;

        try {
            src_set = new MyID3().read(fl); // read metadata
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (src_set != null) {
            // The cast below expects getSimplified to return a MusicMetadata instance, which is
            // what MusicMetadata.setPictureList and MyID3.update need.
            IMusicMetadata iMusicMetadata = src_set.getSimplified();
            if(imgData != null)
            {
                Vector<ImageData> pictureList = new Vector<>();
                ImageData pictureData = new ImageData(imgData,   //byte[] rawImageData
                        "",     //String mimeType
                        "",     //String description
                        1       //int pictureType
                );
                pictureList.add(pictureData);
                ((MusicMetadata) iMusicMetadata).setPictureList(pictureList);
            }

            try {
                new MyID3().update(fl, src_set, (MusicMetadata) iMusicMetadata); // update Metadata
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ID3WriteException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                adapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Handles the gallery pick started in option 5. Only a null data intent is skipped;
     * requestCode and resultCode are not examined. The image bytes are read in full, decoded for
     * the row at position, and embedded into the file at write_alb_path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {

            // and convert to stream...
            byte[] imgData = null;
            Uri imageUri = data.getData();
            try {
                // try-with-resources closes the content stream here, because getBytes reads it
                // without closing it.
                try (InputStream image = getContentResolver().openInputStream(imageUri)) {
                    imgData = getBytes(image);
                }
                //...then into a bitmap and...
                Bitmap bitMap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                // Updates the on-screen thumbnail right away, without waiting for the file to be
                // rewritten or for a reload.
                audioList.get(position).setThumb(bitMap);
                adapter.notifyDataSetChanged();
                writeimage(imgData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

            writeimage(imgData);
        }
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1 and returns the
     * bytes, which is an empty array for an empty stream. The caller owns and closes the stream.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * The toolbar's Up arrow closes this screen, matching the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the path of the file whose album art is being set, and its row
        savedInstanceState.putString(STATE_ALBUM_PATH, write_alb_path);
        // The row index is restored too, because onActivityResult sets the thumbnail on audioList
        // at this index.
        savedInstanceState.putInt(STATE_POSITION, position);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance
        write_alb_path = savedInstanceState.getString(STATE_ALBUM_PATH);
        position = savedInstanceState.getInt(STATE_POSITION);

    }

    /**
     * Rebuilds all per-folder state from disk: it clears audioList, creates new song, path, size
     * and send_filter lists, sorts the files newest first, keeps only those whose MIME type
     * contains "audio", installs a new adapter and starts a Thumbloader for this load. audioList
     * must be non-null before the call. When listFiles returns null it shows a toast and leaves
     * the previous adapter in place.
     */
    void loader() {

        if (audioList != null){
            audioList.clear();
        }

        songsize = new ArrayList<String>();
        send_filter = new ArrayList<>();
        songs_list = (ListView) findViewById(R.id.songslist);
        folder = new File(location1);
        song = new ArrayList<>();
        //logic to store the path of all file.
        audio_path = new ArrayList<>();
        filter = folder.listFiles();
        // newest files first
        if (filter != null && filter.length > 1) {
            // Sorts by lastModified in descending order; equal times keep no particular order.
            // Arrays of zero or one file are skipped since they are already sorted.
            Arrays.sort(filter, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    if (lhs.lastModified() > rhs.lastModified()) {
                        return -1;
                    } else if (lhs.lastModified() < rhs.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        if (filter != null) {
            // setting the path of files into lists
            for (int i = 0; i < filter.length; i++) {
                String filename = filter[i].getName();
                // The division is done on longs before converting to double, so dp is whole
                // kilobytes. Example: 5,242,880 bytes gives 5120 KB, which is over 1024, so 5.0 MB
                // and "5MB". 1,572,864 bytes gives 1536 KB, 1.5 MB, and split at the dot shows
                // "1MB". Exactly 1024 KB stays "1024KB".
                double dp = filter[i].length()/1024;
                String sizedisplay;
                if (dp > 1024){
                    double dp1 = dp / 1024;
                    if (dp1 > 1024){
                        sizedisplay = String.valueOf(dp1 / 1024).split("\\.")[0] + "GB";
                    }
                    else {
                        sizedisplay = String.valueOf(dp1).split("\\.")[0] + "MB";
                    }
                }
                else {
                    sizedisplay = String.valueOf(dp).split("\\.")[0] + "KB";
                }
                String filePath = filter[i].getAbsolutePath();

                audio_path.add(filePath);
                songsize.add(sizedisplay);
                String mimeType = getMimeType(filePath, Songs_list.this);

                // A null type (unknown extension) or "unknown" (no dot) leaves the file out of
                // every list that drives the adapter.
                if (mimeType != null && mimeType.contains("audio")) {
                    song.add(filename);
                    send_filter.add(filter[i]);
                    audioList.add(new AudioDetail(filename,sizedisplay,null));
                }

            }

            adapter = new StableArrayAdapter(this,
                    R.layout.simple_list_item_1, audioList);

            songs_list.setAdapter(adapter);
            // Runs after the adapter is set, so the cover art it finds can be drawn as each file
            // is done.
            new Thumbloader().execute();

        } else {
            Toast toast = Toast.makeText(Songs_list.this, "No Extracted Audio Found.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }


    /**
     * Looks up a MIME type from the text after the last dot in the path. Example:
     * "/sdcard/x/a.b.mp3" is cut to ".mp3", the extension becomes "mp3", and MimeTypeMap returns
     * its audio type. Cutting first keeps spaces or other characters earlier in the path away from
     * getFileExtensionFromUrl, which returns an empty extension for names it rejects. Paths with
     * no dot give "unknown", and unmapped extensions give null.
     */
    public static String getMimeType(String url, Context context) {
        String extension;
        if (url.contains(".")) {
            url = url.substring(url.lastIndexOf("."));
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = MimeTypeMap.getFileExtensionFromUrl(url);
            System.out.println("MimeType Extension : " + extension);
            return mime.getMimeTypeFromExtension(extension);
        } else {
            return "unknown";
        }
    }




    /**
     * Walks the files of the load that started it in order, and sets row i of that load. A later
     * load (after a rename or delete) clears and refills the shared lists while this task may
     * still run, so it keeps its own.
     */
    class Thumbloader extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the last decoded bitmap; each iteration overwrites it.
         */
        Bitmap cover;
        /**
         * Keeps the send_filter list object of the load that created this task. loader assigns a
         * fresh list rather than clearing this one, so later loads do not change it.
         */
        final List<File> files = send_filter;
        /**
         * Shallow copy of the row list: the AudioDetail objects are the same ones the adapter of
         * this load shows, so setThumb on them changes what that adapter draws.
         */
        final List<AudioDetail> rows = new ArrayList<>(audioList);

        /**
         * Runs on the UI thread after each publishProgress. It notifies the current static adapter
         * so a new thumbnail appears.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            adapter.notifyDataSetChanged();
        }

        /**
         * For each file in order, opens a new retriever, takes the embedded picture, releases the
         * retriever, and if art exists decodes it into row i of this task's rows. files and rows
         * were filled in the same loader loop, so index i names the same song in both. Progress is
         * published after every file, with or without art.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            for (int i = 0; i < files.size(); i++) {


                try {
                    mmr = new MediaMetadataRetriever();
                    String data = files.get(i).toString();
                    mmr.setDataSource(data);
                } catch (Exception ex) {
                }

                byte[] art = mmr.getEmbeddedPicture();
                try {
                    mmr.release();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                if (art != null) {
                    ByteArrayInputStream arts = new ByteArrayInputStream(art);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 halves width and height, so the bitmap has a quarter of the
                    // full image's pixels.
                    options.inSampleSize = 2; // shrink it down otherwise we will use stupid amounts of memory
                    cover = BitmapFactory.decodeStream(arts, null, options);
                    rows.get(i).setThumb(cover);
                } else {
                    cover = null;
                }
                publishProgress();
            }

            return null;
        }
    }


    /**
     * Completes the startup that onCreate deferred on API 23 and above, in the same order: ads, a
     * new audioList, loader, then the click listener. A denied or cancelled request closes the
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 0: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    loadMediaAds();
                    audioList = new ArrayList<>();
                    loader();
                    songs_list.setOnItemClickListener(this);

                } else {
                    finish();
                }
                return;
            }
        }
    }


    public void showAlbum() {
    }

    /**
     * Adapter for the options dialog: one text row per option string, with a ViewHolder kept in
     * each row's tag so recycled views skip the findViewById lookup.
     */
    private class DialogListAdapter extends BaseAdapter{

        List<String> data;
        ViewHolder holder;

        public DialogListAdapter(List<String> data){
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a row only when no recycled view is given; otherwise it reuses the holder
         * stored in the view's tag. The row's text is set from data on every call.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null){
                view = getLayoutInflater().inflate(R.layout.dialog_list_row, viewGroup, false);
                holder = new ViewHolder();
                holder.title = (TextView)view.findViewById(R.id.title);

                view.setTag(holder);
            }else {
                holder = (ViewHolder)view.getTag();
            }

            holder.title.setText(data.get(i));

            return view;
        }

        /**
         * Caches the row's title view so it is looked up once per inflated row.
         */
        private class ViewHolder{
            TextView title;
        }
    }
}
