/*
 * A RecyclerView adapter that builds each page icon as a square ImageView in code, binds either a
 * drawable id or a picture Uri, and marks the one selected position with the primary color. Taps
 * only report the adapter position to PageListener; the highlight moves only when the owner calls
 * setSelected. Both setters redraw the whole strip.
 */
package com.obrara.smileyapplibrary.stickerpreview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrara.smileyapplibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of page icons of the main screen; the selected page's icon is highlighted.
 */
public class PageIconAdapter extends RecyclerView.Adapter<PageIconAdapter.IconHolder> {

    public interface PageListener {
        void onPageSelected(int page);
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        IconHolder(ImageView view) {
            super(view);
            imageView = view;
        }
    }

    private final Context context;
    private final PageListener listener;
    /** Drawable ids (Integer) or picture files (Uri). */
    private List<Object> icons = new ArrayList<>();
    /**
     * -1 means no page is highlighted, because no position equals it.
     */
    private int selected = -1;

    public PageIconAdapter(Context context, PageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setIcons(List<Object> icons) {
        // The list is kept by reference, so later changes made to it appear only after another
        // notify.
        this.icons = icons;
        notifyDataSetChanged();
    }

    public void setSelected(int page) {
        selected = page;
        notifyDataSetChanged();
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        int size = context.getResources().getDimensionPixelSize(R.dimen.page_icon_size);
        // Padding is an eighth of the size: a 64 px icon gets 8 px on each side, leaving 48 px for
        // the image.
        int padding = size / 8;
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(padding, padding, padding, padding);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        IconHolder holder = new IconHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at tap time, not bind time, so it stays right after the list
            // changes; NO_POSITION means the view is being removed.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onPageSelected(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IconHolder holder, int position) {
        Object icon = icons.get(position);
        if (icon instanceof Uri) {
            holder.imageView.setImageURI((Uri) icon);
        } else {
            // Every entry that isn't a Uri must be an Integer drawable id, or this cast throws at
            // bind.
            holder.imageView.setImageResource((Integer) icon);
        }
        // Color 0 is transparent, which clears a highlight left on a recycled view.
        holder.imageView.setBackgroundColor(position == selected ? ContextCompat.getColor(context, R.color.colorPrimary) : 0);
        holder.imageView.setSelected(position == selected);
        holder.imageView.setContentDescription("page " + position);
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }
}
