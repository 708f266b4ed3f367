/*
 * Requests runtime permissions for an activity and reports a pass or a refusal for each request.
 * checkPermissions asks only for the permissions not yet granted. When some are missing, it keeps
 * the callback, the full permission list and its prompts until the activity forwards
 * onRequestPermissionsResult. That call matches each refused permission to its prompt by index,
 * then clears the kept callback so it fires once. One shared instance holds this state, so a new
 * request replaces a pending one.
 */
package com.gq.hp.downloadlib.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. The result comes back through onRequestPermissionsResult, which
 * the host activity forwards; a refusal shows the prompt of each permission refused.
 */
public class PermissionsUtil {
    private static final int REQUEST_CODE = 1001;
    private static final PermissionsUtil instance = new PermissionsUtil();

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }

    private IPermissionsResult permissionsResult;
    private String[] permissions;
    private String[] prompts;

    private PermissionsUtil() {
    }

    public static PermissionsUtil getInstance() {
        return instance;
    }

    /**
     * Below Android 6, missing stays empty, so the callback passes at once without asking.
     */
    public void checkPermissions(Activity activity, String[] permissions, String[] prompts, IPermissionsResult permissionsResult) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
            return;
        }
        this.permissionsResult = permissionsResult;
        this.permissions = permissions;
        this.prompts = prompts;
        // Only the missing permissions are requested, but the prompts stay indexed by the full
        // list given here.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A different request code, or a result with no pending request, is ignored.
        if (requestCode != REQUEST_CODE || permissionsResult == null) {
            return;
        }
        IPermissionsResult result = permissionsResult;
        permissionsResult = null;
        StringBuilder refused = new StringBuilder();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                for (int j = 0; j < this.permissions.length; j++) {
                    // Prompts are matched by position: permission j uses prompts[j], and a
                    // permission with no prompt adds nothing.
                    if (this.permissions[j].equals(permissions[i]) && j < prompts.length) {
                        refused.append(prompts[j]).append('\n');
                    }
                }
            }
        }
        // An empty grantResults, as when the request is cancelled, counts as refused and shows an
        // empty toast.
        if (refused.length() == 0 && grantResults.length > 0) {
            result.passPermissons();
        } else {
            Toast.makeText(activity, refused.toString().trim(), Toast.LENGTH_SHORT).show();
            result.forbitPermissons();
        }
    }
}
