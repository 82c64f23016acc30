/*
 * RecyclerView adapter base that holds one optional item-click listener for subclasses to call
 * from their view holders; setting a listener replaces the previous one, and null clears it.
 */
package tv.federal.ui.base.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public abstract void onBindViewHolder(@NonNull T holder, int position);

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
