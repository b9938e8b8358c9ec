/*
 * Shows the onboarding step that asks for fine location access. The button on the inflated layout
 * requests the permission with request code 1. The result callback ends onboarding in the host
 * activity, then relabels and disables that button.
 */
package io.braneren.bepretty_clientes.view.fragments;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.activity.OnboardingActivity;

public class OnboardingLocationPermFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; it is null until then, which the result callback checks.
     */
    View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.onboarding_location_perm_fragment, container, false);

        Button activateMapsView = mView.findViewById(R.id.activate_maps);
        activateMapsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is the value onRequestPermissionsResult compares against.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        });

        return mView;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ((OnboardingActivity) getActivity()).finishOnBoarding();
        if (requestCode == 1) {
            if (mView != null) {
                Button activateMapsView = mView.findViewById(R.id.activate_maps);
                activateMapsView.setText(getString(R.string.already_active));
                activateMapsView.setClickable(false);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
