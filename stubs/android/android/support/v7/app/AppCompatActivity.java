// Stand-in for appcompat-v7's AppCompatActivity, which no reachable registry serves:
// an Activity whose support action bar is the platform action bar, and which retains the
// custom non-configuration instance.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    // What a subclass retains across a configuration change goes through the custom pair, as in
    // the real library, whose own onRetainNonConfigurationInstance is final.
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    public Object getLastCustomNonConfigurationInstance() {
        return getLastNonConfigurationInstance();
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }
}
