// Stand-in for androidx.databinding's DataBindingUtil (not served): finds the binding class named after the layout.
package androidx.databinding;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the binding by reflection: the layout name in CamelCase plus Binding, in the activity's
 * package with its last segment replaced by databinding, whereas androidx looks bindings up
 * through its generated mapper rather than package names.
 */
public class DataBindingUtil {

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        String name = activity.getResources().getResourceEntryName(layoutId);
        return create(activity, name, content.getChildAt(0));
    }

    public static <T extends ViewDataBinding> T bind(View view) {
        String tag = String.valueOf(view.getTag());
        if (!tag.startsWith("layout/")) {
            throw new IllegalArgumentException("View is not a binding layout: " + tag);
        }
        String name = tag.substring("layout/".length(), tag.lastIndexOf('_'));
        return create(view.getContext(), name, view);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T create(Context context, String layoutName, View root) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        String pkg = context.getClass().getPackage().getName();
        pkg = pkg.substring(0, pkg.lastIndexOf('.')) + ".databinding";
        StringBuilder cls = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            return (T) Class.forName(pkg + "." + cls + "Binding").getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding for layout " + layoutName, e);
        }
    }
}
