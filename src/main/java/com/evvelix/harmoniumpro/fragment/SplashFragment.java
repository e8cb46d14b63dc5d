package com.evvelix.harmoniumpro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvelix.harmoniumpro.R;
import com.evvelix.harmoniumpro.activity.HarmoniumActivity;

/**
 * Shows the splash layout for two seconds, then replaces itself with MainFragment.
 */
public class SplashFragment extends Fragment {
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_splash, container, false);
        // The delay is 2 * 1000 = 2000 ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 2 * 1000);
        return view;
    }
    private void init() {
        openMainFragment();
    }
    public void openMainFragment() {
        // The fragment may be detached by the time the delay ends. In that case nothing happens.
        if (getActivity() != null) {
            MainFragment mainFragment = new MainFragment();
            // replace removes this fragment from fragment_container.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mainFragment).commitAllowingStateLoss();
            ((HarmoniumActivity) getActivity()).onImmerseMode();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        ((HarmoniumActivity) getActivity()).onImmerseMode();
    }
}
