/*
 * Shows a list of audio files, each row with a thumbnail, the file name and a line built from a
 * size label, the size and the file extension. The adapter hands its own `audio_detail` list to
 * `ArrayAdapter`, so rows are drawn from that list. `filter` refills it from `all_audio_detail`, a
 * full copy taken at construction, and then calls `notifyDataSetChanged` to redraw. The
 * constructor also sets up the image loader's process-wide singleton with default display options.
 */
package com.caldanor.musicclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnono.videotomp3.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Locale;

public class StableArrayAdapter extends ArrayAdapter<AudioDetail> {
    /**
     * `audio_detail` is the list the adapter displays and `filter` changes it in place;
     * `all_audio_detail` is a separate copy that never shrinks, so every filter starts from the
     * full set.
     */
    ArrayList<AudioDetail> audio_detail, all_audio_detail;
    Context context;
    private int layoutId;
    private ImageLoader imageLoader;
    private ImageLoaderConfiguration config;


    public StableArrayAdapter(Context context, int layoutId, ArrayList<AudioDetail> audio_detail) {
        super(context, layoutId, audio_detail);
        this.context = context;
        this.layoutId = layoutId;
        this.audio_detail = audio_detail;
        this.all_audio_detail = new ArrayList<AudioDetail>();
        this.all_audio_detail.addAll(audio_detail);

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // These defaults apply to every later display call made through the singleton: no memory
        // cache, no fade time, the view is reset before loading, images are downsampled by powers
        // of two, and the launcher icon is used for empty URIs and failures.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .displayer(new FadeInBitmapDisplayer(0))
                .resetViewBeforeLoading()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .build();
        config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader.init(config);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row inflated for the first time gets its child views looked up once and stored in its
        // tag, so recycled rows skip `findViewById`.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.mName = (TextView) convertView
                    .findViewById(R.id.name);
            holder.size = (TextView) convertView
                    .findViewById(R.id.size);
            holder.imv = (ImageView) convertView
                    .findViewById(R.id.imageView1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Bitmap albumArt = audio_detail.get(position).getThumb();

        // The row always sets an image, either the thumbnail or the music icon, so a recycled row
        // never keeps the previous item's art.
        if (albumArt != null) {
            holder.imv.setImageBitmap(albumArt);
        }else{
            holder.imv.setImageResource(R.mipmap.music);
        }
        holder.mName.setText(audio_detail.get(position)
                .getFile_name());


        String name =  audio_detail.get(position)
                .getFile_name();

        // the part after the last dot is shown as the file type
        String[] name_ext = name.split("\\.");
        // `split` drops trailing empty strings, so "a.b.mp3" gives "mp3", a name with no dot gives
        // the whole name, and "abc." gives "abc".
        String type_string = name_ext[name_ext.length - 1];

        // Produces "<size label> <size> | <type>", for example "<label> 4 | mp3".
        holder.size.setText(context.getResources().getString(R.string.size_type2) + " " +  audio_detail.get(position)
                .getSize()+" "+"|"+" "+type_string);

        return convertView;
    }


    /**
     * Holds the child views of one row so that `getView` can reach them again through the row's
     * tag.
     */
    public static class ViewHolder {
        TextView mName;
        TextView size;
        ImageView imv;
    }

    /**
     * Both the query and each file name are lowercased with the default locale, so "Rock" matches
     * "my_rock.mp3". An empty query restores the full list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        audio_detail.clear();
        if (charText.length() == 0) {
            audio_detail.addAll(all_audio_detail);
        } else {
            for (int k = 0; k < all_audio_detail.size(); k++) {
                if (all_audio_detail.get(k).getFile_name().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    audio_detail.add(
                                    all_audio_detail.get(k));

                }
            }
        }
        notifyDataSetChanged();
    }

}
