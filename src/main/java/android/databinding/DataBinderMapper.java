package android.databinding;

import android.view.View;

import com.zennorel.youfloattube.R;
import com.zennorel.youfloattube.databinding.ActivityMainBindingImpl;

/**
 * The mapper that data binding generates for the app: DataBindingUtil asks it for the binding of
 * a layout's root view. activity_main is the only data-bound layout.
 */
public class DataBinderMapper {

    /**
     * The app's minimum SDK; ViewDataBinding keeps its binding in a view tag id from 14 on.
     */
    public static final int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(view.getTag())) {
            return new ActivityMainBindingImpl(bindingComponent, view);
        }
        return null;
    }

    /**
     * No layout of the app has a merge root, so none binds several root views.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The layout id for a root view's tag, 0 for a tag of no data-bound layout.
     */
    public int getLayoutId(String tag) {
        if ("layout/activity_main_0".equals(tag)) {
            return R.layout.activity_main;
        }
        return 0;
    }

    /**
     * The name of a BR field id, null for an unknown id.
     */
    public String convertBrIdToString(int id) {
        if (id < 0 || id >= BR_NAMES.length) {
            return null;
        }
        return BR_NAMES[id];
    }

    /**
     * Indexed by the field ids in com.zennorel.youfloattube.BR.
     */
    private static final String[] BR_NAMES = {"_all", "activity", "viewModel"};
}
