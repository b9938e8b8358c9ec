/*
 * Fills the form in onCreateView from the stored user, the stored country's name resource and the
 * city saved under the same key the city dialog writes. onFocusChange builds an edited user from
 * the fields and sends it only when something differs, then stores the server's answer. Choosing
 * another country on the country button runs logout. logout clears the user and restarts at the
 * splash screen in a fresh task. Password changes go through a dialog built in code.
 */
package io.braneren.bepretty_clientes.view.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.ButterKnife
import butterknife.Unbinder
import io.braneren.bepretty_clientes.R
import io.braneren.bepretty_clientes.config.CountryConfigurationFactory
import io.braneren.bepretty_clientes.models.City
import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.models.storage.StorageAPI
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.UserRepository
import io.braneren.bepretty_clientes.repositories.impl.UserRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataRetrievedListener
import io.braneren.bepretty_clientes.util.Analytics
import io.braneren.bepretty_clientes.util.Libcomun
import io.braneren.bepretty_clientes.util.Utils
import io.braneren.bepretty_clientes.view.activity.SplashActivity
import io.braneren.bepretty_clientes.view.components.SelectCountryButton

/**
 * The profile form. A field is saved when it loses focus; the country, password, terms and logout
 * have their own actions.
 */
class UserProfileInfoFragment : Fragment() {

    /**
     * These views are bound by ButterKnife.bind in onCreateView and released by unbind in
     * onDestroyView.
     */
    lateinit var name: EditText
    lateinit var email: EditText
    lateinit var phone: EditText
    lateinit var city: EditText
    lateinit var country: EditText
    lateinit var focusLayout: LinearLayout
    lateinit var scrollView: NestedScrollView
    lateinit var version: TextView
    lateinit var mFillerView: View
    lateinit var selectCountryView: View

    var userRepository: UserRepository = UserRepositoryImpl()
    private lateinit var unbinder: Unbinder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_user_profile_info, container, false)
        unbinder = ButterKnife.bind(this, view)
        val user = StorageAPI(requireContext()).user
        name.setText(user?.fullName)
        email.setText(user?.email)
        phone.setText(user?.phone)
        val countryCode = Libcomun.getStoredCountryCode(requireContext())
        country.setText(CountryConfigurationFactory.get(countryCode).countryNameResource)
        // With no city stored the field is given null and shows empty.
        city.setText(Utils.loadObjectFromPreference(requireContext(), countryCode, "SELECTED_CITY", City::class.java)?.name)
        version.text = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
        (selectCountryView as SelectCountryButton).onCountrySelectedListener = { logout() }
        Analytics.getInstance().trackDidUserProfileInfoScreen()
        return view
    }

    override fun onDestroyView() {
        unbinder.unbind()
        super.onDestroyView()
    }

    /**
     * Leaving a field saves the profile when its name, email or phone changed.
     */
    fun onFocusChange(focused: View, hasFocus: Boolean) {
        val user = StorageAPI(requireContext()).user ?: return
        if (hasFocus) return
        // The name is split at the first space only: "First Middle Last" gives "First" and "Middle
        // Last". A single word leaves the last name empty, and extra spaces after the first stay
        // in the last name.
        val names = name.text.toString().trim().split(" ", limit = 2)
        // The new User carries only the id, names, email, phone and avatar thumbnail; every other
        // field keeps its User() default.
        val edited = User().apply {
            id = user.id
            first_name = names[0]
            last_name = names.getOrElse(1) { "" }
            email = this@UserProfileInfoFragment.email.text.toString().trim()
            phone = this@UserProfileInfoFragment.phone.text.toString().trim()
            avatar_thumbnail = user.avatar_thumbnail
        }
        // An unchanged form is not sent. A stored null phone counts as empty, so it matches an
        // empty trimmed field.
        if (edited.fullName == user.fullName && edited.email == user.email && edited.phone == (user.phone ?: "")) return
        userRepository.updateUser(requireContext(), edited, object : DataRetrievedListener<User> {
            override fun onDataRetrieved(data: User) {
                // The answer replaces the stored user, so the next comparison is made against the
                // saved values. context and view are checked because the reply may come after the
                // fragment's view is gone.
                context?.let { StorageAPI(it).saveUser(data) }
                view?.let { Snackbar.make(it, R.string.profile_saved, Snackbar.LENGTH_SHORT).show() }
            }

            override fun onFail(restError: RestError?) {
                view?.let { Snackbar.make(it, restError?.message ?: getString(R.string.profile_not_saved), Snackbar.LENGTH_LONG).show() }
            }
        })
    }

    fun onClickCountry() {
        (selectCountryView as SelectCountryButton).openCountrySelectionDialog()
    }

    fun goToChangePassword() {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val oldPassword = passwordInput(R.string.old_password).also { layout.addView(it) }
        val newPassword = passwordInput(R.string.new_password).also { layout.addView(it) }
        // Both passwords are sent exactly as typed, without trimming. The outcome is shown in a
        // snackbar only if the view still exists.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.change_password)
            .setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                userRepository.changePassword(requireContext(), oldPassword.text.toString(), newPassword.text.toString(), object : DataRetrievedListener<User> {
                    override fun onDataRetrieved(data: User) {
                        view?.let { Snackbar.make(it, R.string.password_changed, Snackbar.LENGTH_SHORT).show() }
                    }

                    override fun onFail(restError: RestError?) {
                        view?.let { Snackbar.make(it, restError?.message ?: getString(R.string.profile_not_saved), Snackbar.LENGTH_LONG).show() }
                    }
                })
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun passwordInput(hint: Int) = EditText(requireContext()).apply {
        setHint(hint)
        // The password variation masks the typed characters.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    /**
     * The terms live on the country's web site.
     */
    fun goToTermsAndConditions() {
        // Takes the last of the country's configured domains and opens its terms path in whichever
        // app handles the link.
        val domain = CountryConfigurationFactory.get(Libcomun.getStoredCountryCode(requireContext())).domains.last()
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://$domain/terminos-y-condiciones")))
    }

    /**
     * Forgets the user and starts the app over.
     */
    fun logout() {
        val activity = requireActivity()
        Analytics.getInstance().trackLogout(Libcomun.getStoredCountryCode(activity))
        Utils.logout(activity)
        val start = Intent(activity, SplashActivity::class.java)
        // NEW_TASK together with CLEAR_TASK clears the existing task before the splash screen
        // starts, so Back cannot return to signed-in screens. finish then ends this activity too.
        start.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(start)
        activity.finish()
    }
}
