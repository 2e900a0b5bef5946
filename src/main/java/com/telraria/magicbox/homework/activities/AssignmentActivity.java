/*
 * Shows one assessment inside an AssignmentFragment, set up from the launching intent's extras:
 * title, isKeaCourse (true when absent), indexHash, assessmentID and questionID. When isKeaCourse
 * is true, a bottom bar with left and right arrows is shown, and the fragment is created only
 * after that bar's first layout so its measured height can be passed on as "footerHeight".
 * Otherwise the bar is hidden and the fragment is added at once. Arrow taps and configuration
 * changes are handed to the CourseTocActivity held in CourseTocActivity.context, keyed by
 * indexHash, and isNext remembers the direction of the last move.
 */
package com.telraria.magicbox.homework.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.activities.CourseTocActivity;

public class AssignmentActivity extends BaseActivity {

    /**
     * The current AssignmentFragment; either branch of onCreate creates it and then casts it back
     * to call showAssessmentView.
     */
    private Fragment fragment;
    private FragmentTransaction transaction;
    /**
     * Assigned in init, so init must run before any transaction is begun.
     */
    private FragmentManager fragmentManager;
    /**
     * The bottom navigation bar; its measured height feeds the fragment's "footerHeight" argument.
     */
    ConstraintLayout mClBottomLayout;
    ImageView mIvLeftNavigation,mIvRightNavigation;
    /**
     * Key of this item: it is looked up in CourseTocActivity's product id list and passed to every
     * move and download call.
     */
    String indexHash;
    boolean isKeaCourse;
    /**
     * Direction of the last successful arrow move (true for right); onConfigurationChanged reuses
     * it to repeat the same download.
     */
    boolean isNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);
        setupToolbar(getIntent().getStringExtra("title"), true);

        // These two extras must be read before init, because init branches on isKeaCourse and
        // searches the list for indexHash.
        isKeaCourse=getIntent().getBooleanExtra("isKeaCourse",true);
        indexHash=getIntent().getStringExtra("indexHash");
        init();
        if(isKeaCourse){
            // The measured height is 0 until the bar has been laid out, so the fragment is built
            // inside the first global layout callback rather than here.
            mClBottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    fragment = new AssignmentFragment(AssignmentActivity.this);
                    Bundle args = new Bundle();
                    args.putString("selectedAssignment", "");
                    args.putBoolean("isAssessment",true);
                    args.putString("bookID", "0");
                    args.putString("title", "ASSESSMENT");
                    // Passed as the String "true", not as a boolean like isAssessment above.
                    args.putString("isKeaCourse", "true");
                    try {
                        AppLogs.e("footerHeight",String.valueOf(mClBottomLayout.getMeasuredHeight()));
                        // The height in pixels, as text; a 168 px bar gives "168".
                        args.putString("footerHeight", String.valueOf(mClBottomLayout.getMeasuredHeight()));
                    } catch (Exception e) {
                        args.putString("footerHeight", String.valueOf(mClBottomLayout.getMeasuredHeight()));
                        e.printStackTrace();
                    }

                    fragment.setArguments(args);
                    try {
                        transaction = fragmentManager.beginTransaction();
                        // replace removes any fragment already in fragment_container before adding
                        // this one.
                        transaction.replace(R.id.fragment_container, fragment).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((AssignmentFragment) fragment).showAssessmentView(getIntent().getStringExtra("assessmentID"), getIntent().getStringExtra("questionID"));
                    // Unregistering stops later layout passes from building and committing a new
                    // fragment each time.
                    mClBottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        }else {
            fragment = new AssignmentFragment(AssignmentActivity.this);
            Bundle args = new Bundle();
            args.putString("selectedAssignment", "");
            args.putBoolean("isAssessment",true);
            args.putString("bookID", "0");
            args.putString("title", "ASSESSMENT");
            // No footerHeight is set here, because the bar is GONE and takes no space.
            args.putString("isKeaCourse", "false");

            fragment.setArguments(args);
            try {
                transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((AssignmentFragment) fragment).showAssessmentView(getIntent().getStringExtra("assessmentID"), getIntent().getStringExtra("questionID"));
        }

    }


    /**
     * Looks up the views, sets bar and arrow visibility from this item's position in the product
     * id list, and attaches the arrow listeners. When isKeaCourse is true,
     * CourseTocActivity.context must be a CourseTocActivity, because the casts in this block are
     * not inside a try.
     */
    public void init(){
        fragmentManager = getSupportFragmentManager();
        mClBottomLayout = findViewById(R.id.bottom_navigation_for_folder_hierarchy);
        mIvLeftNavigation=findViewById(R.id.left_navigation);
        mIvRightNavigation=findViewById(R.id.right_navigation);
        if(isKeaCourse){
            mClBottomLayout.setVisibility(View.VISIBLE);
            // An arrow is hidden at the matching end of the list. With three ids and indexHash at
            // index 2, only the right arrow goes. In a one-id list, index 0 is also the last, so
            // both go. If indexHash is not in the list, both stay visible.
            if (((CourseTocActivity)CourseTocActivity.context).getProductIdList().contains(indexHash)) {
                int index = ((CourseTocActivity)CourseTocActivity.context).getProductIdList().indexOf(indexHash);
                if(index==0){
                    mIvLeftNavigation.setVisibility(View.INVISIBLE);
                }if(index==((CourseTocActivity)CourseTocActivity.context).getProductIdList().size()-1){
                    mIvRightNavigation.setVisibility(View.INVISIBLE);
                }
            }
        }else {
            mClBottomLayout.setVisibility(View.GONE);
        }

        mIvLeftNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // movePrev reports whether a previous item exists; only then is that content
                    // downloaded, otherwise the screen closes.
                    boolean canMove = ((CourseTocActivity)CourseTocActivity.context).movePrev(indexHash, AssignmentActivity.this);
                    if(canMove){
                        isNext=false;
                        ((CourseTocActivity)CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, AssignmentActivity.this,false);
                    }else {

                        // Queues finish() to run 500 ms later on the thread handling the click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },500);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        mIvRightNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Mirrors the left arrow, using moveNext and a forward download.
                    boolean canMove = ((CourseTocActivity)CourseTocActivity.context).moveNext(indexHash, AssignmentActivity.this);
                    if(canMove){
                        isNext=true;
                        ((CourseTocActivity)CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, AssignmentActivity.this,true);
                    }else {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },500);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        // No layout has happened yet during onCreate, so the measured and actual heights logged
        // here are normally 0.
        AppLogs.e("getMaxHeight",String.valueOf(mClBottomLayout.getMaxHeight()));
        AppLogs.e("getMeasuredHeight",String.valueOf(mClBottomLayout.getMeasuredHeight()));
        AppLogs.e("getHeight",String.valueOf(mClBottomLayout.getHeight()));
    }

    /**
     * If CourseTocActivity is still open and its download dialog is showing, the download is
     * requested again for the same item in the direction stored in isNext; any failure is only
     * printed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MagicBox", "onConfigurationChanged ");

        try {
            if(CourseTocActivity.activityOpen){
                if(((CourseTocActivity)CourseTocActivity.context).isShowingDownloadDialog()){
                    ((CourseTocActivity)CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, AssignmentActivity.this,isNext);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
