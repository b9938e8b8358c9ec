/*
 * Checks Facebook login and the credit total of the session user against the backend.
 * facebookLogin wraps the sign-up listener in await and returns the user paired with the flag
 * saying whether the backend created it on that call.
 */
package io.braneren.bepretty_clientes.repositories

import io.braneren.bepretty_clientes.models.User
import io.braneren.bepretty_clientes.network.RestError
import io.braneren.bepretty_clientes.repositories.impl.UserRepositoryImpl
import io.braneren.bepretty_clientes.repositories.listeners.DataFetchedListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test

class UserRepositoryTest : BackendTest() {

    private val repo = UserRepositoryImpl()

    private fun facebookLogin(token: String) = await<Pair<User, Boolean>> { reply ->
        repo.loginWithFacebook(token, ctx, object : UserRepository.OnUserSignUpListener {
            override fun onUserRetrieved(user: User, isNewUser: Boolean) = reply(user to isNewUser)
            override fun onFail(restError: RestError) = fail(restError.message)
        })
    }

    @Test
    fun facebookLoginCreatesTheUserOnlyOnce() {
        val (user, isNew) = facebookLogin("fb-token-1")
        assertEquals(true, isNew)
        assertNull(user.email)
        // A second login with the same token must return the same id, and the new-user flag must
        // now be false.
        assertEquals(user.id to false, facebookLogin("fb-token-1").let { it.first.id to it.second })
    }

    @Test
    fun totalCreditsOfTheSessionUser() {
        // A session is opened before the call, since the credits asked for are those of the
        // session user.
        loginAsAna()
        val credits = await<Double?> { reply ->
            repo.getTotalCredits(ctx, object : DataFetchedListener<Double> {
                override fun onDataRetrieved(data: Double?) = reply(data)
                override fun onFail(errorMessage: String, errorCode: Int) = fail(errorMessage)
            })
        }
        assertEquals(12000.0, credits!!, 0.0)
    }
}
