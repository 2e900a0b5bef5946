/*
 * Shows one level of a course's contents as rows, each with a title, a state text and a nested
 * list. Entries accepted by CourseTocActivity.isContainer build their child adapter once and keep
 * it on the entry itself, so the expanded flag and the nested list survive rebinding. A tap
 * toggles that flag and rebinds just that row. Any other entry shows a state string and passes the
 * tap to the activity's openCourseItem. Child adapters bind their own containers the same way, so
 * nesting can go to any depth.
 */
package com.telraria.magicbox.library.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.model.CourseTocModel.CourseToc;

import java.util.List;

/**
 * The rows of one list of course entries. A MENU or PAGE entry opens and closes on a tap to show
 * its own entries, through an adapter of their own kept on the entry; any other entry is an item
 * of the course, shown with its title and state and opened by the course screen on a tap.
 */
public class CourseTocAdapter extends RecyclerView.Adapter<CourseTocAdapter.CourseTocViewHolder> {

    private final CourseTocActivity activity;
    private final List<CourseToc> courseTocs;

    public CourseTocAdapter(CourseTocActivity activity, List<CourseToc> courseTocs) {
        this.activity = activity;
        this.courseTocs = courseTocs;
    }

    @Override
    public CourseTocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseTocViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_toc, parent, false));
    }

    @Override
    public void onBindViewHolder(final CourseTocViewHolder holder, int position) {
        final CourseToc courseToc = courseTocs.get(position);
        // Only an exactly empty display title falls back to getTitle; any other display title,
        // even one of spaces, is shown as it is.
        holder.title.setText(courseToc.getDisplayTitle().equals("") ? courseToc.getTitle() : courseToc.getDisplayTitle());
        if (CourseTocActivity.isContainer(courseToc)) {
            // The child adapter is made on first bind and stored on the entry, so later binds of
            // the same entry reuse it and its rows.
            if (courseToc.getCourseTocAdapter() == null) {
                courseToc.setCourseTocAdapter(new CourseTocAdapter(activity, courseToc.getCourseTocs()));
            }
            holder.children.setAdapter(courseToc.getCourseTocAdapter());
            // Visibility is set on every bind because a recycled holder may still show another
            // entry's expanded or collapsed state.
            holder.children.setVisibility(courseToc.isExpanded() ? View.VISIBLE : View.GONE);
            holder.state.setText(courseToc.isExpanded() ? R.string.course_item_hide : R.string.course_item_show);
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    courseToc.setExpanded(!courseToc.isExpanded());
                    // The position is read at tap time, not taken from onBindViewHolder, since the
                    // row may have moved since binding; the rebind then reads the new isExpanded
                    // value.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        } else {
            // This holder may last have shown an expanded container, so its nested list must be
            // hidden here.
            holder.children.setVisibility(View.GONE);
            holder.state.setText(state(courseToc));
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openCourseItem(courseToc, activity);
                }
            });
        }
    }

    /**
     * Checks run in order, so the type wins: a LINK entry reads as a link even if its first asset
     * is downloaded. Types match ignoring case, so "link" counts. Only the first asset is checked:
     * with assets [downloaded, not downloaded] it returns downloaded, and with no assets it
     * returns not downloaded.
     */
    private static int state(CourseToc courseToc) {
        if (courseToc.getType().equalsIgnoreCase("LINK")) {
            return R.string.course_item_link;
        } else if (courseToc.getType().equalsIgnoreCase("ASSESSMENT")) {
            return R.string.course_item_assessment;
        } else if (courseToc.getAssetCourse().size() > 0 && courseToc.getAssetCourse().get(0).isDownloaded()) {
            return R.string.course_item_downloaded;
        }
        return R.string.course_item_not_downloaded;
    }

    @Override
    public int getItemCount() {
        return courseTocs.size();
    }

    static class CourseTocViewHolder extends RecyclerView.ViewHolder {

        final View row;
        final TextView title;
        final TextView state;
        final RecyclerView children;

        CourseTocViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.course_toc_row);
            title = itemView.findViewById(R.id.course_toc_title);
            state = itemView.findViewById(R.id.course_toc_state);
            children = itemView.findViewById(R.id.course_toc_children);
            // Each holder's nested list gets its own vertical layout manager once, when it is
            // created, since a RecyclerView cannot share one.
            children.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        }
    }
}
