/*
 * Binds saved date and time ranges to cards in a RecyclerView. Each card shows the "from" time and
 * date with a label, and the "to" time and date as plain strings. A tap on a card is forwarded to
 * one listener held in a static field, so the listener set most recently on any instance receives
 * taps from every instance's cards. The constructor also opens a DBHandler and loads all saved
 * rows through it.
 */
package com.dalrorex.callerflashlight.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.database.DBHandler;
import com.dalrorex.callerflashlight.model.DateTimeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This Java Class is created to show the custom List of the data saved Date, Time.
 */
public class DateTimeListAdapter extends RecyclerView.Adapter<DateTimeListAdapter.ViewHolder> {

    /**
     * Static, so it is shared by every adapter instance. A setOnItemClickListener call on one
     * instance replaces the listener for all of them.
     */
    static OnItemClickListener mItemClickListener;
    DBHandler dbHandler;
    private Context mContext;
    private ArrayList<DateTimeModel> modelArrayList;
    private List<DateTimeModel> listDeleteItem;
    public static int positionDeleted = 0;


    public DateTimeListAdapter(Context context, ArrayList<DateTimeModel> modelArrayList) {
        this.mContext = context;
        this.modelArrayList = modelArrayList;
        dbHandler = new DBHandler(mContext);
        // Loads every saved row while the adapter is being constructed, on the calling thread.
        listDeleteItem = dbHandler.getAllRows();

    }


    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // The position indexes the list directly. That index stays in range because getItemCount
        // is the list's size.
        DateTimeModel model = modelArrayList.get(i);
        // Only the "from" views get the "Time: " and "Date: " prefixes. The "to" views show the
        // stored strings unchanged.
        viewHolder.timeFrom.setText("Time: " + model.getTimeFrom());
        viewHolder.timeTo.setText(model.getTimeTo());
        viewHolder.dateFrom.setText("Date: " + model.getDateFrom());
        viewHolder.dateTo.setText(model.getDateTo());
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        DateTimeListAdapter.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView timeFrom, timeTo, dateFrom, dateTo;
        protected CardView cardView;

        public ViewHolder(View v) {
            super(v);
            timeFrom = (TextView) v.findViewById(R.id.time_from);
            timeTo = (TextView) v.findViewById(R.id.time_to);
            dateFrom = (TextView) v.findViewById(R.id.date_from);
            dateTo = (TextView) v.findViewById(R.id.date_to);
            cardView = (CardView) v.findViewById(R.id.card_view);
            // The whole card is the tap target. The holder is its own listener, so binding does
            // not create a new listener each time.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before any listener is set are dropped.
            if (mItemClickListener != null) {
                // The position is looked up at tap time rather than stored at bind time, so it
                // follows the row if it moved after binding.
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

}
