package com.obrara.smileyapplibrary.stickerpreview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obrara.smileyapplibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of the selected page, one cell (layout sticker_image_glide) each.
 */
public class StickerPageAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    public interface StickerListener {
        void onStickerClick(int position);
    }

    private final Context context;
    private final StickerListener listener;
    private List<StickerItem> items = new ArrayList<>();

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

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StickerViewHolder holder = new StickerViewHolder(LayoutInflater.from(context).inflate(R.layout.sticker_image_glide, parent, false), viewType);
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onStickerClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerItem item = items.get(position);
        if (item.bitmap != null) {
            holder.imageView.setImageBitmap(item.bitmap);
        } else if (item.path != null) {
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(item.path));
        } else {
            holder.imageView.setImageResource(item.resId);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
