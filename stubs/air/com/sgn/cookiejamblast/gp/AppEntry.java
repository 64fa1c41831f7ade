package air.com.sgn.cookiejamblast.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.air.AndroidActivityWrapper;

/**
 * Stand-in for the AIR runtime's launcher activity. It hosts no player: it is the activity that
 * the extension contexts get, and it hands activity results to the callbacks registered with
 * AndroidActivityWrapper, as the runtime does.
 */
public class AppEntry extends Activity {
    private static AppEntry current;

    public static AppEntry getCurrent() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    protected void onDestroy() {
        if (current == this)
            current = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
    }
}
