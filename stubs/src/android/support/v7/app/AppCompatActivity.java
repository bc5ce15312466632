// Stand-in for the Android support library's AppCompatActivity (an .aar that this Maven build
// can't use): an activity that hosts fragments and shows its Toolbar as the action bar.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

import com.dalrira.BaseActivity;

public class AppCompatActivity extends BaseActivity {

    /**
     * Unlike the library, nothing here backs getSupportActionBar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
