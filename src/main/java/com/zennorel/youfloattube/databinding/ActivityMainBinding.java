/*
 * Exposes the views of the activity_main layout as final fields and holds two bound variables, an
 * activity and a view model, behind abstract setters that a concrete subclass implements. The
 * static inflate overloads build the layout through DataBindingUtil, while the bind overloads wrap
 * a view that is already inflated. Every overload without a DataBindingComponent passes
 * DataBindingUtil's default component to its sibling overload. The protected constructor receives
 * each view already looked up, so the fields are set once and never reassigned.
 */
package com.zennorel.youfloattube.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zennorel.youfloattube.MainActivity;
import com.zennorel.youfloattube.MainViewModel;
import com.zennorel.youfloattube.R;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbarlayout;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RecyclerView rvSearch1;

  @NonNull
  public final MaterialSearchView searchView1;

  @NonNull
  public final Toolbar toolbar1;

  @NonNull
  public final FrameLayout toolbarContainer;

  @NonNull
  public final YouTubePlayerView ytPlayer;

  /**
   * Written only by the subclass's setActivity; getActivity returns whatever was last stored,
   * which is null before any call.
   */
  @Bindable
  protected MainActivity mActivity;

  /**
   * Read back by getViewModel; whether storing a new model refreshes any view is decided by the
   * subclass's setViewModel.
   */
  @Bindable
  protected MainViewModel mViewModel;

  protected ActivityMainBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appbarlayout, RelativeLayout container,
      RecyclerView rvSearch1, MaterialSearchView searchView1, Toolbar toolbar1,
      FrameLayout toolbarContainer, YouTubePlayerView ytPlayer) {
    // _localFieldCount tells the base class how many observable fields this binding may register
    // listeners on.
    super(_bindingComponent, _root, _localFieldCount);
    this.appbarlayout = appbarlayout;
    this.container = container;
    this.rvSearch1 = rvSearch1;
    this.searchView1 = searchView1;
    this.toolbar1 = toolbar1;
    this.toolbarContainer = toolbarContainer;
    this.ytPlayer = ytPlayer;
  }

  public abstract void setActivity(@Nullable MainActivity activity);

  @Nullable
  public MainViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable MainViewModel viewModel);

  @Nullable
  public MainActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component, so both paths share one
    // inflation call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // When attachToRoot is true the inflated layout is added to root, following the usual
    // LayoutInflater rules.
    return (ActivityMainBinding)DataBindingUtil.<ActivityMainBinding>inflate(inflater, R.layout.activity_main, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Passes a null parent with attachToRoot false, so the returned root view is attached to
    // nothing and gets no layout params from a parent.
    return (ActivityMainBinding)DataBindingUtil.<ActivityMainBinding>inflate(inflater, R.layout.activity_main, null, false, bindingComponent);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityMainBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Passes R.layout.activity_main so the binding is made for this layout's view structure.
    return (ActivityMainBinding)bind(bindingComponent, view, R.layout.activity_main);
  }
}
