/*
 * Looks up every view of a library card once, when the holder is created. The views are kept in
 * public fields, so adapters and LibraryFragment can set them on each bind without calling
 * findViewById again. LibraryFragment.showProcessing reaches mProcessingFrameLayout and dotView
 * directly through a holder it finds by position. The fields keep the layout's id names as they
 * stand, so renaming one here or in the layout means changing both together.
 */
package com.telraria.magicbox.library.utils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AnimatedDotsView;

/**
 * The views of one library card (layout fragment_library_item).
 */
public class LibraryRecyclerViewHolders extends RecyclerView.ViewHolder {

    public RelativeLayout rootLayout, bookThumbnailLayout, relativeLayoutTextViewInfo, headerViewRLayout;
    public LinearLayout llimageLayout, metadata_layout, linearLayout_text;
    public TextView bookTitleTextView, bookAuthorTextView, bookExpiryDateTextView, progressTextView,
            LaunchTextView, readingLevel, lexileLevel;
    public ImageView bookThumbnailImageView, bookDownloadImageView, bookInfoImageView, bookLikeImageView;
    public ProgressBar mProgressBar;
    /**
     * mProcessingFrameLayout is the overlay LibraryFragment.showProcessing makes visible while it
     * starts dotView's animation.
     */
    public FrameLayout LaunchContainer, pssContainer, mAssignedFramelayout, mUpdateFrameLayout,
            mProcessingFrameLayout;
    public AnimatedDotsView dotView;

    /**
     * itemView must be inflated from fragment_library_item or a layout with these same ids; any id
     * that is missing leaves its field null.
     */
    public LibraryRecyclerViewHolders(View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.rootLayout);
        headerViewRLayout = itemView.findViewById(R.id.headerViewRLayout);
        llimageLayout = itemView.findViewById(R.id.llimageLayout);
        bookThumbnailImageView = itemView.findViewById(R.id.bookThumbnailImageView);
        bookThumbnailLayout = itemView.findViewById(R.id.bookThumbnailLayout);
        mProgressBar = itemView.findViewById(R.id.mProgressBar);
        progressTextView = itemView.findViewById(R.id.progressTextView);
        mAssignedFramelayout = itemView.findViewById(R.id.mAssignedFramelayout);
        mUpdateFrameLayout = itemView.findViewById(R.id.mUpdateFrameLayout);
        LaunchContainer = itemView.findViewById(R.id.LaunchContainer);
        LaunchTextView = itemView.findViewById(R.id.LaunchTextView);
        pssContainer = itemView.findViewById(R.id.pssContainer);
        mProcessingFrameLayout = itemView.findViewById(R.id.mProcessingFrameLayout);
        dotView = itemView.findViewById(R.id.dotView);
        relativeLayoutTextViewInfo = itemView.findViewById(R.id.relativeLayoutTextViewInfo);
        linearLayout_text = itemView.findViewById(R.id.linearLayout_text);
        bookTitleTextView = itemView.findViewById(R.id.bookTitleTextView);
        bookAuthorTextView = itemView.findViewById(R.id.bookAuthorTextView);
        bookExpiryDateTextView = itemView.findViewById(R.id.bookExpiryDateTextView);
        metadata_layout = itemView.findViewById(R.id.metadata_layout);
        readingLevel = itemView.findViewById(R.id.readingLevel);
        lexileLevel = itemView.findViewById(R.id.lexileLevel);
        bookLikeImageView = itemView.findViewById(R.id.bookLikeImageView);
        bookInfoImageView = itemView.findViewById(R.id.bookInfoImageView);
        bookDownloadImageView = itemView.findViewById(R.id.bookDownloadImageView);
    }
}
