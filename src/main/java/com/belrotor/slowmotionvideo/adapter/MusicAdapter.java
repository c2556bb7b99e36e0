/*
 * Binds a list of MusicInfo entries to grid rows that show each track's album art, title and
 * album, and reports row taps through a SingleCallback. Rows are recycled through a ViewHolder
 * kept in the view's tag, so a row is inflated and its child views looked up only when no recycled
 * view is passed in. Every getView call then rebinds the row for the requested position. The list
 * is assigned by reference, so the owner's later changes to it appear on the next refresh.
 */
package com.belrotor.slowmotionvideo.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrotor.slowmotionvideo.R;
import com.belrotor.slowmotionvideo.callback.SingleCallback;
import com.belrotor.slowmotionvideo.model.MusicInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {

    protected LayoutInflater layoutInflater;
    protected ArrayList<MusicInfo> arrayList;
    protected Activity context;
    private Typeface typeface;


    public MusicAdapter(Activity context, ArrayList<MusicInfo> music_List) {
        this.arrayList = music_List;
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an item's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null view means there is no recycled row to reuse; the typeface is loaded here and
        // kept in the field, and rows bound later reuse that last loaded value.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.music_gridrow, null);
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/aftaserifthin111.ttf");
            viewHolder = new ViewHolder();
            viewHolder.audioThumb = (ImageView) view.findViewById(R.id.autioThumb);
            viewHolder.audioTitle = (TextView) view.findViewById(R.id.row_title);
            viewHolder.audioAlbum = (TextView) view.findViewById(R.id.row_album);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, arrayList.get(position).getAlbumid());
        Glide.with(context).load(albumArtUri)
                .placeholder(R.drawable.ic_nothum_music).into(viewHolder.audioThumb);
        viewHolder.audioTitle.setText(arrayList.get(position).getAudioname());
        viewHolder.audioTitle.setTypeface(typeface);
        viewHolder.audioAlbum.setText(arrayList.get(position).getAlbum());
        viewHolder.audioAlbum.setTypeface(typeface);

        // The listener is attached on every bind so that a recycled row reports its current
        // position rather than the one it was first built for; the callback receives true, the
        // item and its position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             mSingleCallback.onSingleCallback(true,arrayList.get(position),position);
            }
        });
        return view;
    }

    private SingleCallback<Boolean, MusicInfo, Integer> mSingleCallback;

    /**
     * Accepts a raw SingleCallback and stores it in the typed field through an unchecked
     * assignment.
     */
    public void setItemClickCallback(final SingleCallback sCallback) {
        this.mSingleCallback = sCallback;
    }

    /**
     * Holds the three child views found once per inflated row, so rebinding skips findViewById.
     */
    private static class ViewHolder {

        public ImageView audioThumb;
        public TextView audioTitle;
        public TextView audioAlbum;
    }

}
