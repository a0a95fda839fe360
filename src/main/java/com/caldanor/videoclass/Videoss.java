/*
 * Looks up one album by the position passed in "pos" and lists its videos with a thumbnail, name,
 * duration and size. A tap does not pass the video itself. It passes the album position and the
 * row position, so Mp3Extracter must find the same entries in AppUtils's shared list. The
 * toolbar's Up button closes the screen, and a banner ad is loaded on creation.
 */
package com.caldanor.videoclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.ixnono.videotomp3.Mp3Extracter;
import com.ixnono.videotomp3.R;

/**
 * The videos of the album at "pos" in AppUtils' album list; a tap opens the converter for one.
 */
public class Videoss extends AppCompatActivity implements AdapterView.OnItemClickListener {
    int albumPosition;
    VideoAlbumClass album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilsone.langInit(this);
        setContentView(R.layout.activity_videos);

        // When the extra is missing, this falls back to album 0. The position indexes AppUtils's
        // album list, so that list must still hold the albums from which the position was chosen.
        albumPosition = getIntent().getIntExtra("pos", 0);
        album = AppUtils.getVideoAlblist().get(albumPosition);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(album.getAlbumName());
        setSupportActionBar(toolbar);
        // The action bar exists here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        ListView list = (ListView) findViewById(R.id.listView1);
        list.setAdapter(new VideoAdapter());
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, Mp3Extracter.class);
        // These extras are the same album index this screen used and the tapped row, which is also
        // the index into every list of the album.
        intent.putExtra("pos1", albumPosition);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen, returning to whichever screen started it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The path list decides the row count, so every other list read in getView must be at
            // least this long.
            return album.getVideopathList().size();
        }

        @Override
        public Object getItem(int position) {
            return album.getVideopathList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Only a missing view is inflated; a recycled row is refilled in place.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.video_list_row, parent, false);
            }
            Bitmap thumb = album.getVideo_bitmap_list().get(position);
            if (thumb != null) {
                ((ImageView) view.findViewById(R.id.imageView1)).setImageBitmap(thumb);
            }
            ((TextView) view.findViewById(R.id.textView1)).setText(album.getVideo_name_list().get(position));
            ((TextView) view.findViewById(R.id.textView2)).setText(album.getVideo_dur_list().get(position));
            ((TextView) view.findViewById(R.id.textView3)).setText(album.getVideo_size_list().get(position));
            // The returned row must show all three texts of the same position, since they come
            // from parallel lists.
            return view;
        }
    }
}
