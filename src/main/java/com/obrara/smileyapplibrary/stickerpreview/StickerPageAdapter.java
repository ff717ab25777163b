/*
 * A RecyclerView adapter over a list of StickerItem. Each cell shows the item's bitmap if set,
 * else decodes its file, else shows its drawable, and a selected position gets a light primary
 * background. Clicks and long clicks pass the current adapter position to StickerListener. The
 * owner keeps the selection and sends it back through setSelected, which redraws every cell.
 */
package com.obrara.smileyapplibrary.stickerpreview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrara.smileyapplibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of the selected page, one cell (layout sticker_image_glide) each; selected
 * stickers are highlighted.
 */
public class StickerPageAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    public interface StickerListener {
        void onStickerClick(int position);

        void onStickerLongClick(int position);
    }

    private final Context context;
    private final StickerListener listener;
    private List<StickerItem> items = new ArrayList<>();
    private List<Integer> selected = new ArrayList<>();

    public StickerPageAdapter(Context context, StickerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public StickerItem getItem(int position) {
        return items.get(position);
    }

    public void setSelected(List<Integer> selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the adapter default of 0, because this class doesn't override
        // getItemViewType.
        StickerViewHolder holder = new StickerViewHolder(LayoutInflater.from(context).inflate(R.layout.sticker_image_glide, parent, false), viewType);
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onStickerClick(position);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onStickerLongClick(position);
            }
            // Returning true consumes the long click, so no plain click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerItem item = items.get(position);
        if (item.bitmap != null) {
            holder.imageView.setImageBitmap(item.bitmap);
        } else if (item.path != null) {
            // The file is decoded again at every bind; a file that can't be decoded gives null,
            // which leaves the cell empty.
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(item.path));
        } else {
            holder.imageView.setImageResource(item.resId);
        }
        // contains boxes the position and compares by value, so the order of the selection and any
        // duplicates in it don't matter.
        boolean isSelected = selected.contains(position);
        holder.itemView.setSelected(isSelected);
        // 0 clears the background of a recycled cell that was selected before.
        holder.itemView.setBackgroundColor(isSelected ? ContextCompat.getColor(context, R.color.colorPrimary100) : 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
