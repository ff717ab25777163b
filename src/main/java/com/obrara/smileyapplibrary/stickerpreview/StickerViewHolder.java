/*
 * Holds the preview ImageView found by R.id.sticker_preview and the pack type, which the adapter
 * resets on each bind and reads in its context menu.
 */
package com.obrara.smileyapplibrary.stickerpreview;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrara.smileyapplibrary.R;

public class StickerViewHolder extends RecyclerView.ViewHolder {

	public final ImageView imageView;
	public int packType;

	StickerViewHolder(View view, int packType) {
		super(view);
		imageView = view.findViewById(R.id.sticker_preview);
		this.packType = packType;
	}

}
