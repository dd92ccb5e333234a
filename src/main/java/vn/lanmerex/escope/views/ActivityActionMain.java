/*
 * Hosts the first screen, placing the fragment from FragmentChooseConnect.getInstance in
 * frame_container.
 */
package vn.lanmerex.escope.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import vn.lanmerex.escope.R;

/**
 * The launcher: shows FragmentChooseConnect.
 */
public class ActivityActionMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_main);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, FragmentChooseConnect.getInstance())
                    .commit();
        }
    }
}
