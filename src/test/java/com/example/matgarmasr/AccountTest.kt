/*
 * Drives the account screens through the UI against MarketplaceServer: registering, signing out,
 * signing back in by phone and by email, and sign-ins and registrations that are refused. Each
 * helper first waits for a node with the given text, then taps it or types into it. session()
 * reads the SessionManager of the running activity, so a test can check what the app stored as
 * well as what it shows.
 */
package com.example.matgarmasr

import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.matgarmasr.data.api.MatgarApiClient
import com.example.matgarmasr.data.session.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AccountTest : AppTestBase() {

    private fun click(text: String) = waitForText(text).performClick()

    private fun type(label: String, text: String) = waitForText(label).performTextInput(text)

    /**
     * Goes through activity(), so it only works after launch() has set the scenario.
     */
    private fun session() = SessionManager.getInstance(activity())

    private fun logIn(identity: String, password: String) {
        type("البريد الإلكتروني أو رقم الهاتف", identity)
        type("كلمة المرور", password)
        click("تسجيل الدخول")
    }

    @Test
    fun registerLogOutAndLogInByPhoneAndByEmail_signedInViewSurvivesARestart() {
        launch()
        click("حسابي")
        click("ليس لديك حساب؟ أنشئ حساباً جديداً")
        type("الاسم الكامل *", "يوسف")
        type("رقم الهاتف *", "01099998888")
        type("البريد الإلكتروني (اختياري)", "yousef@example.com")
        type("كلمة المرور *", "pass123")
        click("إنشاء حساب جديد")
        waitForText("نشر الإعلان")

        // The activity is closed and started again, so the name and email that still show
        // afterwards must come from the stored session.
        restart()
        click("حسابي")
        waitForText("يوسف")
        waitForText("yousef@example.com")
        click("أضف إعلان جديد")
        waitForText("نشر الإعلان")
        click("حسابي")
        click("الإعلانات المفضلة")
        waitForText("لم تقم بإضافة أي إعلانات إلى المفضلة بعد.")

        // One password serves both identities because the server's login matches the identity
        // against the phone, or against the email ignoring case.
        for (identity in listOf("01099998888", "yousef@example.com")) {
            click("حسابي")
            click("تسجيل الخروج")
            waitForText("البريد الإلكتروني أو رقم الهاتف")
            // Signing out must clear the stored token, not only change the screen.
            assertNull(session().getToken())
            logIn(identity, "pass123")
            waitForText("نشر الإعلان")
            assertEquals("يوسف", session().getUser()?.name)
        }
    }

    @Test
    fun wrongPasswordTakenPhoneAndGoogleLeaveTheUserSignedOut() {
        // The account is registered through the client before launch, so the app starts signed out
        // with this phone already taken; getOrThrow stops the test here if that registration
        // fails.
        runBlocking { MatgarApiClient().register("ليلى", "01011112222", "", "right1") }.getOrThrow()
        launch()
        click("حسابي")
        logIn("01011112222", "wrong")
        waitForToast("رقم الهاتف أو البريد أو كلمة المرور غير صحيحة")
        click("متابعة باستخدام حساب Google")
        waitForToast("تسجيل الدخول بحساب Google غير متاح حالياً")

        click("ليس لديك حساب؟ أنشئ حساباً جديداً")
        type("الاسم الكامل *", "ليلى أخرى")
        type("رقم الهاتف *", "01011112222")
        type("كلمة المرور *", "other1")
        click("إنشاء حساب جديد")
        // A second registration with the same phone gets the server's 409 error; the form staying
        // up and the null user show nothing was saved.
        waitForToast("رقم الهاتف أو البريد الإلكتروني مسجل من قبل")
        waitForText("الاسم الكامل *")
        assertNull(session().getUser())
    }
}
