package net.dramenix.xiaoxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.dramenix.xiaoxiao.ui.camera.CameraFragment;
import net.dramenix.xiaoxiao.ui.health.WristbandFragment;
import net.dramenix.xiaoxiao.ui.my.MyFragment;
import net.dramenix.xiaoxiao.ui.service.ServiceFragment;

/**
 * The home screen after login: four tabs, each showing its fragment.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] TABS = {R.id.tab_camera, R.id.tab_health, R.id.tab_service, R.id.tab_my};

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        if (savedInstanceState == null) {
            showTab(R.id.tab_camera);
        }
    }

    @Override
    public void onClick(View v) {
        showTab(v.getId());
    }

    private void showTab(int tab) {
        for (int t : TABS) {
            findViewById(t).setSelected(t == tab);
        }
        Fragment fragment = createFragment(tab);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.tab_content, fragment).commit();
        }
    }

    private Fragment createFragment(int tab) {
        switch (tab) {
            case R.id.tab_camera:
                return new CameraFragment();
            case R.id.tab_health:
                return new WristbandFragment();
            case R.id.tab_service:
                return new ServiceFragment();
            case R.id.tab_my:
                return new MyFragment();
            default:
                return null;
        }
    }
}
