/*
 * Runs a paged onboarding flow: a welcome page and, on API 23 and above, a location permission
 * page. A dot indicator is bound to the pager, and a skip button moves forward one page or, on the
 * last page, finishes onboarding. getStepCount() sets both the dot count and the adapter size, so
 * older devices get only the welcome page. On each page change the listener may request fine
 * location permission, then relabels the skip button and records the page's fragment for the next
 * change. Permission results are forwarded to the permission fragment, and finishing marks
 * onboarding done and opens MainActivity.
 */
package io.braneren.bepretty_clientes.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import io.braneren.bepretty_clientes.R;
import io.braneren.bepretty_clientes.view.components.OnBoardingViewPager;
import io.braneren.bepretty_clientes.view.fragments.OnboardingLocationPermFragment;
import io.braneren.bepretty_clientes.view.fragments.OnboardingWelcomeFragment;
import io.braneren.bepretty_clientes.view.util.OnBoardingUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class OnboardingActivity extends FragmentActivity  {

    private OnBoardingViewPager pager;
    private MagicIndicator indicator;
    private Button skip;
    ScrollView scrollView;
    /**
     * The skip button sets this just before it changes the page, so the next onPageSelected skips
     * the permission check. onPageSelected resets it to false every time.
     */
    private boolean mDisableAlerts;
    /**
     * Becomes true once any result for request code 1 arrives. While it is false, onPageSelected
     * may request the permission.
     */
    private boolean mHasLocationPermission;
    /**
     * Fragment of the most recently selected page, read at the next change before being replaced.
     * It is null until the first onPageSelected call, which keeps the permission check off for
     * that call.
     */
    private Fragment mSelectedFragment;
    private Fragment mLocationPermissionFragment;
    /**
     * True once onPageSelected has made the request itself. In that case
     * onRequestPermissionsResult leaves the current page as it is instead of advancing.
     */
    private boolean mForcedPermissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);


        pager = findViewById(R.id.pager);
        indicator = findViewById(R.id.indicator);
        skip = findViewById(R.id.skip);
        mDisableAlerts = false;
        mHasLocationPermission = false;
        mForcedPermissionRequest = false;

        ButterKnife.bind(this);

        CircleNavigator circleNavigator = new CircleNavigator(this);
        // One dot per page, matching the adapter's getCount.
        circleNavigator.setCircleCount(getStepCount());
        circleNavigator.setCircleColor(ContextCompat.getColor(getApplicationContext(),R.color.onboarding_view_pager_circles));
        circleNavigator.setRadius(10);
        circleNavigator.setCircleClickListener(new CircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                pager.setCurrentItem(index);
            }
        });

        indicator.setNavigator(circleNavigator);

        // Links the indicator to the pager's page events so the highlighted dot follows swipes and
        // setCurrentItem calls.
        ViewPagerHelper.bind(indicator, pager);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisableAlerts = true;
                int currentItem = pager.getCurrentItem();
                // Example with 2 steps: from page 0 the button goes to page 1. From page 1 it
                // finishes, because 1 is not below 2-1.
                if (currentItem < getStepCount()-1) {
                    pager.setCurrentItem(currentItem+1);
                } else {
                    finishOnBoarding();
                }
            }
        });

        // Kept in a field so that onRequestPermissionsResult can forward results to this fragment.
        mLocationPermissionFragment = new OnboardingLocationPermFragment();

        final Fragment fragments[] = new Fragment[]{
                new OnboardingWelcomeFragment(),
                mLocationPermissionFragment
        };

        FragmentStatePagerAdapter fragmentPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the welcome fragment. Position 1 is the permission fragment on API
                // 23 and above. On older APIs getCount is 1, so the adapter never asks for
                // position 1 there.
                switch (position) {
                    case 0:
                        return fragments[position];
                    case 1:
                        //Don't show location permissions step on api < 23
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            return fragments[position];
                        }else {
                            return fragments[position + 1];
                        }
                    default:
                        return fragments[0];
                }
            }

            @Override
            public int getCount() {
                return getStepCount();
            }
        };
        pager.setAdapter(fragmentPagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // A page change made by the skip button never triggers a permission request.
                if(!mDisableAlerts) {
                    //Don't show location permissions step on api < 23
                    if(!mHasLocationPermission && mSelectedFragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Reached only when no permission result has arrived yet, a previous
                        // fragment is known and the API is 23 or above. The request uses code 1,
                        // which onRequestPermissionsResult handles.
                        if (mSelectedFragment instanceof OnboardingLocationPermFragment && position > 1) {
                            mForcedPermissionRequest = true;
                            ActivityCompat.requestPermissions(OnboardingActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    1);
                        }
                    }
                }
                // Reset on every change, so only the one page change that skip caused is exempt
                // from the check.
                mDisableAlerts = false;
                switch (position) {
                    case 0:
                        skip.setText(getString(R.string.skip));
                        skip.setVisibility(View.VISIBLE);
                        mSelectedFragment = fragments[position];
                        break;
                    case 1:
                        skip.setVisibility(View.VISIBLE);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On the permission page the button reads not_now. Because this is the
                            // last page, pressing it finishes onboarding.
                            skip.setText(getString(R.string.not_now));
                            mSelectedFragment = fragments[position];
                        }else {
                            skip.setText(getString(R.string.skip));
                            skip.setVisibility(View.INVISIBLE);
                            mSelectedFragment = fragments[position + 1];
                        }
                        break;
                    default:
                        mSelectedFragment = fragments[0];
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /**
     * Stores the completed flag before leaving, then opens MainActivity with FINISHED_ONBOARDING
     * set to true. finish() removes this activity, so Back does not return to onboarding.
     */
    public void finishOnBoarding() {
                OnBoardingUtil.setOnboardingCompleted(this);
                Intent intent = new Intent(OnboardingActivity.this, MainActivity.class);
                intent.putExtra("FINISHED_ONBOARDING", true);
                startActivity(intent);
                finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: {
                // Forwards the result to the permission fragment, then records that a result came
                // in. If the request did not come from the page listener, the pager advances one
                // page.
                mLocationPermissionFragment.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
                mHasLocationPermission = true;
                if(!mForcedPermissionRequest) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                break;
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back goes to the previous page. Only on the first page does it fall through to the
        // default behaviour and leave the activity.
        if(pager.getCurrentItem() == 0) {
            super.onBackPressed();
        }else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    private int getStepCount(){
        // Two steps on API 23 (M) and above, where location permission is requested at runtime,
        // and one step below that.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)?2:1;
    }
}
