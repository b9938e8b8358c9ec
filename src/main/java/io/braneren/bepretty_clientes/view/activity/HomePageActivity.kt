/*
 * Hosts the signed-in home screen: a hidden toolbar, a tab strip and a ViewPager whose pages come
 * from a position-keyed fragment map. On creation it loads the country configuration and then runs
 * setup, which sends users without a stored account or without an email back to another activity.
 * Otherwise it builds the fragments, adds tabs and fills the map in the same order, hands the map
 * to the pager adapter and links tab and page selection both ways. Results from launched screens
 * reach the bookings fragment, and back presses and actions from fragments move the pager to index
 * 0.
 */
package io.braneren.bepretty_clientes.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.rahimlis.badgedtablayout.BadgedTabLayout

import io.fabric.sdk.android.Fabric
import io.braneren.bepretty_clientes.LocationService
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfiguration
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.Booking
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.services.mappers.BookingMapper
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.Utils
import io.braneren.bepretty_clientes.util.analytics.BePrettyAnalytics
import io.braneren.bepretty_clientes.view.adapters.HomePagerAdapter
import io.braneren.bepretty_clientes.view.dialogs.CitySelectionDialog
import io.braneren.bepretty_clientes.view.fragments.BlogVideosWebViewFragment
import io.braneren.bepretty_clientes.view.fragments.CustomWebViewFragment
import io.braneren.bepretty_clientes.view.fragments.FavoritesFragment
import io.braneren.bepretty_clientes.view.fragments.HairTestWebViewFragment
import io.braneren.bepretty_clientes.view.fragments.HomepageFragment
import io.braneren.bepretty_clientes.view.fragments.ProductsWebViewFragment
import io.braneren.bepretty_clientes.view.fragments.SpecificSearchFragment
import io.braneren.bepretty_clientes.view.fragments.UserBookingsFragment
import io.braneren.bepretty_clientes.view.interfaces.Action
import io.braneren.bepretty_clientes.view.interfaces.OnActionClickListener
import io.braneren.bepretty_clientes.view.util.HomePageViewPagerHelper

class HomePageActivity : BaseActivity(), OnActionClickListener {

    internal lateinit var context: Context
    lateinit internal var goToFavorites: View.OnClickListener
    lateinit var titleTextView: TextView

    lateinit var cityFilterSelectionDialog: CitySelectionDialog
    lateinit var profileButton: View
    lateinit var viewPager: ViewPager
    lateinit var adapter: HomePagerAdapter
    lateinit var tabLayout: BadgedTabLayout

    /**
     * Assigned in setup; onCreate reads the stored code into a local of the same name instead.
     */
    private var storedCountryCode: String? = null
    /**
     * Must be set before setup runs, because addTabsWithIcons reads its web content flags to
     * decide which optional tabs exist.
     */
    private var countryConfiguration: CountryConfiguration? = null

    private var storageAPI: StorageAPI? = null
    lateinit var toolbar: Toolbar

    lateinit var mUserBookingsFragment: UserBookingsFragment
    lateinit var mCustomWebViewFragment: CustomWebViewFragment
    lateinit var mHairTestWebViewFragment: HairTestWebViewFragment
    lateinit var mBlogVideosWebViewFragment: BlogVideosWebViewFragment
    lateinit var mProductsWebViewFragment: ProductsWebViewFragment
    lateinit var mSpecificSearchFragment: SpecificSearchFragment

    /**
     * Maps pager position to fragment; a LinkedHashMap keeps insertion order, which
     * addTabsWithIcons makes match the order tabs are added.
     */
    var mTabFragments: MutableMap<Short, Fragment> = LinkedHashMap()

    var isTesting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        // Loaded before setup so the country flags are ready when the tabs are built.
        val storedCountryCode: String = Libcomun.getStoredCountryCode(this)
        countryConfiguration = CountryConfigurationFactory.get(storedCountryCode)

        BePrettyAnalytics.trackUser(this)

        setup(savedInstanceState)
    }


    override fun onDestroy() {
        // Pairs with registerViewPager in setup so the helper drops this activity's pager when the
        // activity goes away.
        HomePageViewPagerHelper.removeViewPager(this)
        super.onDestroy()
    }


    private fun setup(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_home_page_activity)

        LocationService.getInstance().getUserLocation(this)


        context = this
        storageAPI = StorageAPI(context)
        storedCountryCode = Libcomun.getStoredCountryCode(context)


        // A missing user sends the app back to MainActivity and clears the task, so back cannot
        // return here; isTesting skips only this branch.
        val user = StorageAPI(this).user
        if (user == null && !isTesting) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            finish()
            return
        } else if (user != null && user.email == null) {
            Utils.logout(context)
            val callingIntentSignup = SignupActivity.getCallingIntent(context, getString(R.string.error_user_without_email))
            context.startActivity(callingIntentSignup)
            finish()
            return
        }

        setupToolbar()

        // These fragments must exist before addTabsWithIcons reads the lateinit fields, or reading
        // them would throw.
        setupUserBookingsFragment()
        setupBlogVideosWebViewFragment()
        setupHairTestWebViewFragment()
        setupProductsWebViewFragment()
        setupSpecificSearchFragment()

        viewPager = findViewById<ViewPager>(R.id.pager)
        HomePageViewPagerHelper.registerViewPager(context, viewPager)

        tabLayout = findViewById<BadgedTabLayout>(R.id.tab_layout)
        addTabsWithIcons(tabLayout)

        // Built only after addTabsWithIcons has filled mTabFragments, so the adapter sees every
        // page.
        adapter = HomePagerAdapter(supportFragmentManager, mTabFragments)


        // Setting the limit to the tab count keeps every page alive, so switching tabs does not
        // recreate fragments.
        viewPager.offscreenPageLimit = tabLayout.tabCount

        setupProfileButton()

        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // The page change listener above moves the tab strip when the user swipes; this listener
        // moves the pager when a tab is tapped.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position

                val page = adapter.getItem(tab.position)
                if (page is UserBookingsFragment) {
                    // Selecting the bookings tab refreshes it with -1, while onActivityResult
                    // passes a real booking id.
                    page.refresh(-1)
                } else if (page is CustomWebViewFragment) {
                    page.refresh()
                }
            }

            // Hides the soft keyboard from whichever view holds focus before the tab changes.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val v = this@HomePageActivity.getCurrentFocus()
                if (v != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                }
            }


            // Tapping the tab that is already selected reloads web view pages only.
            override fun onTabReselected(tab: TabLayout.Tab) {
                val page = adapter.getItem(tab.position)
                if (page is CustomWebViewFragment) {
                    page.refresh()
                }
            }
        })

        val extras = intent.extras
        // Only USER_BOOKINGS_TAB is accepted here; any other value in the extra throws a
        // RuntimeException during setup.
        if (extras != null && extras.containsKey(INTENT_TAB_KEY)) {
            val tab = extras.getInt(INTENT_TAB_KEY)
            when(tab){
                USER_BOOKINGS_TAB -> viewPager.currentItem = USER_BOOKINGS_TAB
                else->throw RuntimeException("Not Implemented for tab: "+tab)
            }

        }
    }

    private fun setupProfileButton() {
        profileButton = findViewById(R.id.profile_button)
        profileButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The user is read again on each click, so a user cleared after setup makes the
                // click do nothing.
                val user: User? = storageAPI!!.user
                if (user != null) {

                    val intent = UserProfileActivity.getCallingIntent(this@HomePageActivity, user)
                    startActivity(intent)
                }

            }
        })
    }

    private fun setupToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Assumes the first child of the toolbar is its title TextView; any other view there makes
        // this cast throw.
        titleTextView = toolbar.getChildAt(0) as TextView
        val typeface = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-SemiBold.ttf")
        titleTextView.setTypeface(typeface)
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.7f)
        title = "Example Salon"
        // The toolbar is styled and titled but then hidden.
        toolbar.visibility = View.GONE
    }


    private fun setupUserBookingsFragment(){
        mUserBookingsFragment = UserBookingsFragment()

    }

    private fun setupSpecificSearchFragment(){
        mSpecificSearchFragment = SpecificSearchFragment()
        // Restricts this search page to the "venue" match type.
        mSpecificSearchFragment.matchType = "venue"
    }

    private fun setupHairTestWebViewFragment(){
        mHairTestWebViewFragment = HairTestWebViewFragment()
    }

    private fun setupBlogVideosWebViewFragment(){
        mBlogVideosWebViewFragment = BlogVideosWebViewFragment()
    }

    private fun setupProductsWebViewFragment(){
        mProductsWebViewFragment = ProductsWebViewFragment()
    }


    /**
     * Tabs and map entries are added in matching order, so tab position N always shows
     * mTabFragments[N]. Positions 0 and 1 are fixed, the three optional web tabs take the next
     * free index, and home and favorites go last. For example, with only the blog videos flag on,
     * blog videos gets 2, homepage 3 and favorites 4, for five tabs.
     */
    private fun addTabsWithIcons(tabLayout: TabLayout) {
        val tabHome = tabLayout.newTab()
        tabHome.setIcon(R.drawable.hair_salon)
        tabLayout.addTab(tabHome)
        mTabFragments.put(0,mSpecificSearchFragment)

        val tab1 = tabLayout.newTab()
        tab1.setIcon(R.drawable.tick_mark)
        tabLayout.addTab(tab1)
        mTabFragments.put(1,mUserBookingsFragment)

        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        var fragmentIndex :Short = 2


        // A null configuration or null flag counts as false, so the tab is skipped.
        if(countryConfiguration?.webContentConfiguration?.hasHairTestTab==true){

            val tab2 = tabLayout.newTab()
            tab2.setIcon(R.drawable.hair_test)
            tabLayout.addTab(tab2)
            mTabFragments.put(fragmentIndex++,mHairTestWebViewFragment)
        }

        if(countryConfiguration?.webContentConfiguration?.hasBlogVideosTab==true){
            val tab3 = tabLayout.newTab()
            tab3.setIcon(R.drawable.copywriting)
            tabLayout.addTab(tab3)
            mTabFragments.put(fragmentIndex++,mBlogVideosWebViewFragment)
        }

        if(countryConfiguration?.webContentConfiguration?.hasProductsTab==true){
            val tab4 = tabLayout.newTab()
            tab4.setIcon(R.drawable.cosmetics)
            tabLayout.addTab(tab4)
            mTabFragments.put(fragmentIndex++,mProductsWebViewFragment)
        }

        val tab5 = tabLayout.newTab()
        tab5.setIcon(R.drawable.home_page)
        tabLayout.addTab(tab5)
        // Post-increment leaves fragmentIndex on the next free slot for favorites, which therefore
        // takes no increment.
        mTabFragments.put(fragmentIndex++, HomepageFragment())

        val tab6 = tabLayout.newTab()
        tab6.setIcon(R.drawable.favorites)
        tabLayout.addTab(tab6)
        mTabFragments.put(fragmentIndex, FavoritesFragment())


        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Extras are required for every handled result code; bundle!! throws if the returned
        // Intent has none.
        if (data != null && mUserBookingsFragment != null) {
            val bundle = data.extras
            val mapper = BookingMapper()
            var booking: Booking? = null
            when (resultCode) {
                // Result code 2 passes the serialized "booking" extra to the bookings fragment as
                // a comment; code 3 passes it as a cancellation.
                2 -> {
                    booking = bundle!!.getSerializable("booking") as Booking
                    if (mUserBookingsFragment != null) {
                        mUserBookingsFragment.onBookingComment(booking)
                    }
                }
                3 -> {
                    booking = bundle!!.getSerializable("booking") as Booking
                    if (mUserBookingsFragment != null) {
                        mUserBookingsFragment.onBookingsCanceled(booking)
                    }
                }
                // Result code 1 refreshes the bookings list with the "booking_id" extra, or 0 if
                // absent; other codes are ignored.
                1 -> {
                    if (mUserBookingsFragment != null) {
                        mUserBookingsFragment.refresh(bundle!!.getInt("booking_id", 0))
                    }
                }
            }
        }

    }

    /**
     * GO_TO_HOME and GO_TO_SEARCH both move the pager to index 0; every other action is ignored.
     */
    override fun onAction(action: Action) {
        when(action){
            Action.GO_TO_HOME, Action.GO_TO_SEARCH ->
                viewPager.currentItem = HOME_TAB
            else -> {}
        }
    }

    /**
     * Back from any page other than index 0 first jumps to index 0; only a back press there leaves
     * the activity.
     */
    override fun onBackPressed() {
        if(viewPager.currentItem==HOME_TAB){
            super.onBackPressed()
        }else{
            viewPager.currentItem= HOME_TAB
        }
    }

    companion object {

        @JvmField var HOME_TAB = 0
        @JvmField var USER_BOOKINGS_TAB = 1
        @JvmField var HAIR_TEST_TAB = 2
        @JvmField var BLOG_VIDEOS_TAB = 3
        @JvmField var PRODUCTS_TAB = 4
        var INTENT_TAB_KEY = "HOMEPAGE_TAB"

        /**
         * A null selectedTab adds no extra, so the activity opens on the pager's first page; setup
         * throws for any value other than USER_BOOKINGS_TAB.
         */
        fun getIntent(selectedTab: Int?, ctx: Context): Intent {
            val myIntent = Intent().setClass(ctx, HomePageActivity::class.java)
            if(selectedTab!=null) {
                myIntent.putExtra(INTENT_TAB_KEY, selectedTab)
            }
            return myIntent
        }
    }


}
