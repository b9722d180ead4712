package jake.yang.core.library.permission.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

/**
 * jake.yang.core.library.permission.core
 * <p/>
 * 透明页面：替 CorePermission 向系统申请权限，把结果交回 CorePermission 后关闭。
 * Needs a manifest entry with a translucent theme.
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private int mKey;
    private int mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mKey = intent.getIntExtra(CorePermission.EXTRA_KEY, 0);
        mRequestCode = intent.getIntExtra(CorePermission.EXTRA_REQUEST_CODE, 0);
        // After a re-creation the system still shows the first request.
        if (savedInstanceState == null) {
            ArrayList<String> permissions = intent.getStringArrayListExtra(CorePermission.EXTRA_PERMISSIONS);
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), mRequestCode);
        }
    }

    /**
     * Empty arrays mean the request was cancelled: every permission counts as refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> asked = getIntent().getStringArrayListExtra(CorePermission.EXTRA_PERMISSIONS);
        ArrayList<String> refused = new ArrayList<>();
        ArrayList<String> neverAsk = new ArrayList<>();
        for (String permission : asked) {
            int index = indexOf(permissions, permission);
            if (index >= 0 && index < grantResults.length && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            refused.add(permission);
            // Refused and no rationale to show any more: only the settings page can grant it.
            if (index >= 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                neverAsk.add(permission);
            }
        }
        finish();
        overridePendingTransition(0, 0);
        CorePermission.onResult(mKey, mRequestCode, refused, neverAsk);
    }

    private static int indexOf(String[] permissions, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return i;
            }
        }
        return -1;
    }
}
