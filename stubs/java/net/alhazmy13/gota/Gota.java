// Small working replacement for Gota (runtime permissions): check() requests the missing permissions through a
// headless support fragment (the activity must be a FragmentActivity, as every caller is) and calls onRequestBack
// with the real grant state once the user has answered (at once if nothing is missing).
package net.alhazmy13.gota;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Gota {
    public interface OnRequestPermissionsBack {
        void onRequestBack(int requestId, GotaResponse response);
    }

    public static class Builder {
        private final Activity activity;
        private String[] permissions = new String[0];
        private int requestId;
        private OnRequestPermissionsBack listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder requestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setListener(OnRequestPermissionsBack listener) {
            this.listener = listener;
            return this;
        }

        public void check() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions)
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            if (missing.isEmpty()) {
                report();
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.builder = this;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "gota").commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), requestId);
        }

        void report() {
            listener.onRequestBack(requestId, new GotaResponse(activity));
        }
    }

    public static class RequestFragment extends Fragment {
        Builder builder;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            if (builder != null) builder.report();
        }
    }
}
