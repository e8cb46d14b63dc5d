/*
 * Lists RecordInfo entries in a RecyclerView with a play/pause icon and an optional delete icon,
 * passing taps to a Callback. Each holder keeps the position it was last bound to, and its click
 * handlers read itemList at that position, so rows must be rebound after the list changes;
 * addItems and removeItem do this with notifyDataSetChanged. Play state lives in each RecordInfo's
 * isPlay field, so the icon survives rebinding.
 */
package com.evvelix.harmoniumpro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvelix.harmoniumpro.R;
import com.evvelix.harmoniumpro.utils.RecordInfo;

import java.util.List;

public class PlayListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<RecordInfo> itemList;
    private Callback callback;

    /**
     * Fixed at construction; clear shows or hides the delete icon of each row from it.
     */
    private boolean isShowDelete;

    public interface Callback {
        void onPlayClick(int position, String name, boolean isPlay);

        void onDeleteClick(int position, String name);
    }

    public PlayListAdapter(List<RecordInfo> itemList, boolean isShowDelete) {
        this.itemList = itemList;
        this.isShowDelete = isShowDelete;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Holders are not recycled, so a row's stored position and icon are never reused for
        // another row.
        holder.setIsRecyclable(false);
        holder.onBind(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_item_layout,
                parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void addItems(List<RecordInfo> list) {
        // The list given to the constructor is emptied and refilled in place, so the caller's
        // reference sees the new contents.
        itemList.clear();
        itemList.addAll(list);
        notifyDataSetChanged();
    }

    public class ViewHolder extends BaseViewHolder {

        TextView nameTV;
        ImageView playIv;
        ImageView deleteIv;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.name_tv);
            playIv = itemView.findViewById(R.id.play_iv);
            deleteIv = itemView.findViewById(R.id.delete_iv);

            deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        // Uses the position saved by onBind, which notifyDataSetChanged refreshes
                        // after each change.
                        callback.onDeleteClick(getCurrentPosition(), itemList.get(getCurrentPosition()).name);
                    }
                }
            });
            playIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecordInfo info = itemList.get(getCurrentPosition());
                    // State and icon flip before the callback, so it receives the new state: true
                    // after a tap on the play icon, false after a tap on pause.
                    if (info.isPlay) {
                        info.isPlay = false;
                        playIv.setImageResource(R.drawable.play_icon);
                    } else {
                        info.isPlay = true;
                        playIv.setImageResource(R.drawable.pause_icon);
                    }
                    if (callback != null) {
                        callback.onPlayClick(getCurrentPosition(), info.name, info.isPlay);
                    }
                }
            });
        }

        @Override
        protected void clear() {
            nameTV.setText("-");
            if (isShowDelete) {
                deleteIv.setVisibility(View.VISIBLE);
            } else {
                deleteIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBind(int position) {
            // super.onBind stores the position and calls clear first, so the icon and name set
            // below replace the placeholder.
            super.onBind(position);
            RecordInfo info = itemList.get(position);
            if (info.isPlay) {
                playIv.setImageResource(R.drawable.pause_icon);
            } else {
                playIv.setImageResource(R.drawable.play_icon);
            }

            nameTV.setText(info.name);
        }
    }

    public void removeItem(int position) {
        // Later items shift down by one, and notifyDataSetChanged rebinds every row so stored
        // positions match again; an index outside 0..size-1 throws IndexOutOfBoundsException.
        itemList.remove(position);
        notifyDataSetChanged();
    }
}
