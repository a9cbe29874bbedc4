/*
 * Implements the activity_main binding by mapping the layout's views into an index array, handing
 * them to the abstract parent, and keeping the player view's visibility in step with the view
 * model's playerIsShowing flag. State changes set bits in mDirtyFlags while holding this object's
 * lock. executeBindings then takes and clears those bits, re-registers a listener on the current
 * ObservableBoolean and sets ytPlayer to VISIBLE or GONE. Bit 0x1 marks a change in the
 * observable, 0x4 a new view model and 0x8 a full invalidate. Setting the activity sets no bit and
 * so never causes a rebind.
 */
package com.zennorel.youfloattube.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zennorel.youfloattube.MainActivity;
import com.zennorel.youfloattube.MainViewModel;
import com.zennorel.youfloattube.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

public class ActivityMainBindingImpl extends ActivityMainBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids get fixed slots 2 to 6 of the bindings array; slots 0 and 1,
        // container and ytPlayer, are not listed here and are located through their view tags
        // instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rv_search1, 2);
        sViewsWithIds.put(R.id.appbarlayout, 3);
        sViewsWithIds.put(R.id.toolbar_container, 4);
        sViewsWithIds.put(R.id.toolbar1, 5);
        sViewsWithIds.put(R.id.search_view1, 6);
    }

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the size of the bindings array, one slot for each index 0 to 6 read in the
        // constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observable fields watched: only playerIsShowing, registered as local
        // field 0 in executeBindings.
        super(bindingComponent, root, 1
            , (AppBarLayout) bindings[3]
            , (RelativeLayout) bindings[0]
            , (RecyclerView) bindings[2]
            , (MaterialSearchView) bindings[6]
            , (Toolbar) bindings[5]
            , (FrameLayout) bindings[4]
            , (YouTubePlayerView) bindings[1]
            );
        // Clears the tags used to find these two views while mapping, leaving the views' tags
        // free.
        this.container.setTag(null);
        this.ytPlayer.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pass sets the player's visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR is enough, because 0x8 alone falls inside the
                // 0xd mask that executeBindings tests.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero bit means executeBindings still has work to apply.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for an unknown id and leaves both fields untouched; a value of the wrong
        // type fails the cast with ClassCastException.
        boolean variableSet = true;
        // 1: activity, 2: viewModel
        if (1 == variableId) {
            setActivity((MainActivity) variable);
        }
        else if (2 == variableId) {
            setViewModel((MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable MainActivity Activity) {
        // Only stores the field, with no dirty bit and no rebind request, so changing it alone
        // never refreshes any view.
        this.mActivity = Activity;
    }
    @Override
    public void setViewModel(@Nullable MainViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies inside the 0xd mask, so the next pass re-reads playerIsShowing from the new
            // model and moves the listener to it.
            mDirtyFlags |= 0x4L;
        }
        // 2 is the same variable id that setVariable maps to the view model.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the observable registered by updateRegistration(0, ...) in
        // executeBindings; any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPlayerIsShowing((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelPlayerIsShowing(android.databinding.ObservableBoolean ViewModelPlayerIsShowing, int fieldId) {
        // 0: any property of the observable changed
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x1 makes the next pass re-read the flag's current value; a fieldId other
                    // than 0 is not treated as a change.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change arriving while bindings run sets
            // fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableBoolean viewModelPlayerIsShowing = null;
        com.zennorel.youfloattube.MainViewModel viewModel = mViewModel;
        boolean viewModelPlayerIsShowingGet = false;
        int playerIsShowingVisibleGone = 0;

        // 0xd is 0x1 | 0x4 | 0x8, so an observable change, a new view model or a full invalidate
        // all cause the visibility to be recomputed.
        if ((dirtyFlags & 0xdL) != 0) {



                if (viewModel != null) {
                    // read viewModel.playerIsShowing
                    viewModelPlayerIsShowing = viewModel.getPlayerIsShowing();
                }
                // With no view model this registers null, which drops the listener on any earlier
                // observable, so an old model's flag stops triggering rebinds.
                updateRegistration(0, viewModelPlayerIsShowing);


                if (viewModelPlayerIsShowing != null) {
                    // read viewModel.playerIsShowing.get()
                    viewModelPlayerIsShowingGet = viewModelPlayerIsShowing.get();
                }
            if((dirtyFlags & 0xdL) != 0) {
                if(viewModelPlayerIsShowingGet) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
                // With no view model or no observable the value stays false and the player is
                // hidden; for example, playerIsShowing set to true gives VISIBLE.
                if (viewModelPlayerIsShowingGet) {
                    playerIsShowingVisibleGone = android.view.View.VISIBLE;
                } else {
                    playerIsShowingVisibleGone = android.view.View.GONE;
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.ytPlayer.setVisibility(playerIsShowingVisibleGone);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
