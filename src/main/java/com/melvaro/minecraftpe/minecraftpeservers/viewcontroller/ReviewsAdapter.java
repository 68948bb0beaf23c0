/*
 * Binds a list of Review objects to RecyclerView rows inflated from a layout id that the caller
 * chooses. Reviews are only ever appended, through add, which notifies the one inserted position.
 * onBindViewHolder fills a row's four text views and turns the date from seconds into a locale
 * date string when the value parses.
 */
package com.melvaro.minecraftpe.minecraftpeservers.viewcontroller;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaro.minecraftpe.minecraftpeservers.R;
import com.melvaro.minecraftpe.minecraftpeservers.servers.Review;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of reviews: title, poster, date and text. A review's date is a count of seconds.
 */
public final class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ViewHolder> {

    /**
     * Looks up the four text views once per inflated row, so binding does no view searches.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, poster, date, text;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.reviewRowTitle);
            poster = v.findViewById(R.id.reviewRowPoster);
            date = v.findViewById(R.id.reviewRowDate);
            text = v.findViewById(R.id.reviewRowText);
        }
    }

    private final ArrayList<Review> reviews = new ArrayList<Review>();
    /**
     * The layout id each row is inflated from, given to the constructor.
     */
    private final int resource;

    public ReviewsAdapter(int resource) {
        this.resource = resource;
    }

    public final void add(Review review) {
        reviews.add(review);
        // The new review's index is size-1 after the append, for example 0 for the first review.
        notifyItemInserted(reviews.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(resource, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Review review = reviews.get(position);
        holder.title.setText(review.getTitle());
        holder.poster.setText(review.getPoster());
        String date = review.getDate();
        try {
            // Seconds are scaled to the milliseconds Date expects, so 90 becomes 90000 ms. A null
            // date also makes parseLong throw NumberFormatException, so it takes the catch path
            // and is passed to setText unchanged.
            date = DateFormat.getDateInstance().format(new Date(Long.parseLong(date) * 1000L));
        } catch (NumberFormatException e) {
            // Not a count of seconds: shown as it came.
        }
        holder.date.setText(date);
        holder.text.setText(review.getText());
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }
}
