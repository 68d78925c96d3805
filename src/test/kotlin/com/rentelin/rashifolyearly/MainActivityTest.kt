/*
 * Drives MainActivity under Robolectric against the ArticleServer held by Start, and checks what
 * the screen shows and which requests reach the server. Each test launches through Start.startApp
 * and then blocks in Start.waitFor, because Volley and Picasso answers only land while the main
 * looper runs. The server's request log is the evidence for paging: apiRequests keeps the /api/
 * paths and pages reduces them to page numbers. setUp puts back the test category, a zero
 * interstitial delay and an empty request log, so each test starts from page 1 with nothing
 * recorded.
 */
package com.rentelin.rashifolyearly

import android.app.Dialog
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rentelin.rashifolyearly.adapters.AllArticlesAdapter
import com.rentelin.rashifolyearly.models.ArticleModel
import com.rentelin.rashifolyearly.utils.Constants
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The server pages 4 articles at a time, so the test category's seven articles arrive as page
     * 1 with 4 rows and page 2 with 3.
     */
    private val server = Start.server
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        Constants.CATEGORY = "রাশিফল_২০২০"
        Constants.interestitialDelay = 0
        server.requests.clear()
    }

    private fun start(url: String = server.url): MainActivity {
        val activity = Start.startApp(url).get()
        list = activity.findViewById(R.id.rv_all_articles)
        return activity
    }

    /**
     * A dialog counts as the loader only while it is showing and holds the R.id.loader view, so
     * alerts are never taken for it.
     */
    private fun loaderShowing() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.loader) != null }

    /**
     * Requiring the loader to be closed as well means the page request has finished; for example,
     * rows(7) after a scroll holds until page 2's three items are appended to the first four.
     */
    private fun rows(count: Int) = Start.waitFor("$count rows") { list.adapter?.itemCount == count && !loaderShowing() }

    private fun ids() = (list.adapter as AllArticlesAdapter).items.map { it.id }

    private fun apiRequests() = server.requests.filter { it.startsWith("/api/") }

    /**
     * Logged requests carry the decoded query, so /api/all/postes?cat_slug=রাশিফল_২০২০&page=2
     * gives "2".
     */
    private fun pages() = apiRequests().map { it.substringAfter("&page=") }

    /**
     * In these tests, scrolling to the last adapter position is what asks for the next page.
     */
    private fun scrollToEnd() = row(list.adapter!!.itemCount - 1)

    /**
     * Images are compared by intrinsic width: a drawable as wide as the placeholder counts as
     * still showing the placeholder.
     */
    private fun placeholderWidth() = RuntimeEnvironment.getApplication().resources.getDrawable(R.drawable.placeholder, null).intrinsicWidth

    private fun row(position: Int): View {
        // Idling after the scroll lets the RecyclerView lay out the row; the !! fails the test if
        // that position still has no view holder.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Waits for the loader to close on an alert, and gives its title and message. */
    private fun alert(): List<String> {
        // The latest dialog must be showing and lack the loader view, so the loader is never read
        // as the alert.
        Start.waitFor("an alert") { !loaderShowing() && ShadowDialog.getLatestDialog().run { isShowing && findViewById<View>(R.id.loader) == null } }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // Dismissing before returning makes the next alert() call wait for a new dialog instead of
        // matching this one again.
        return listOf(android.support.v7.appcompat.R.id.alertTitle, android.R.id.message).map { dialog.findViewById<TextView>(it).text.toString() }.also { dialog.dismiss() }
    }

    @Test
    fun startShowsPageOne() {
        val activity = start()
        rows(4)

        assertEquals(Constants.APP_NAME, text(activity.window.decorView, R.id.toolbar_title))
        assertTrue(ShadowLog.getLogsForTag("ADMOB").any { it.msg == "banner ad loaded" })
        // getShownDialogs lists dialogs once shown, so this checks the loader appeared at startup
        // even though rows(4) waited for it to close.
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.loader)?.visibility == View.VISIBLE })
        assertEquals(listOf("/api/all/postes?cat_slug=রাশিফল_২০২০&page=1"), apiRequests())

        val second = row(1)
        assertEquals("বৃষ রাশি ২০২০", text(second, R.id.article_title))
        assertEquals("পরিবারে শান্তি, নতুন সুযোগ।", text(second, R.id.article_short_description))
        // 12:30 on the server's 24-hour clock is after noon
        assertEquals("01-January-2020 12:30 PM", text(second, R.id.article_published))

        // the image of the third row is missing on the server: it keeps the placeholder
        val placeholder = placeholderWidth()
        val image = { position: Int -> row(position).findViewById<ImageView>(R.id.article_image).drawable }
        // Waiting until row 1's image is fetched and drawn gives Picasso's batched results time to
        // land before row 2 is checked.
        Start.waitFor("images") { "/images/mithun.png" in server.requests && image(1).intrinsicWidth != placeholder }
        assertEquals(placeholder, image(2).intrinsicWidth)
    }

    @Test
    fun noConnectionFetchesNothingUntilRefresh() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network, ConnectionCheck.isNetworkAvailable returns false, so start shows
        // the toast and requests no page.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = start()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("No internet connection available", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<String>(), pages())

        // The active network is still null, yet the refresh loads page 1.
        activity.onRefresh()
        rows(4)
    }

    @Test
    fun scrollingToTheEndLoadsPagesUntilTheLast() {
        val activity = start()
        rows(4)

        scrollToEnd()
        rows(7)
        assertEquals("Loading... Please Wait", text(activity.window.decorView, android.support.design.R.id.snackbar_text))
        // Page 2 is appended after page 1, so the ids run 1 to 7 in order.
        assertEquals((1..7).toList(), ids())

        scrollToEnd()
        // The pause gives a request time to be made before the log is read; none is, so only pages
        // 1 and 2 were ever requested.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("1", "2"), pages())
    }

    @Test
    fun refreshReplacesTheRowsAndPagesAgain() {
        val activity = start()
        rows(4)
        scrollToEnd()
        rows(7)
        // at the end of the last page: nothing more to ask for
        scrollToEnd()

        activity.onRefresh()
        // a scroll before the answer finds no rows left to bind
        list.scrollBy(0, -list.height)
        // The refresh asks for page 1 again, making a third API request.
        Start.waitFor("refresh") { pages().size == 3 }
        rows(4)
        // The refreshed rows replace the old seven rather than being appended to them.
        assertEquals(listOf(1, 2, 3, 4), ids())
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing)

        scrollToEnd()
        rows(7)
        // Paging starts over after the refresh: page 2 is requested again.
        assertEquals(listOf("1", "2", "1", "2"), pages())
    }

    @Test
    fun emptyAndBrokenAnswersShowAlerts() {
        // A loopback server on a free port that answers every path with empty data, under whatever
        // status the loop sets.
        val broken = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        var status = 500
        broken.createContext("/") {
            val body = "{\"data\":[]}".toByteArray()
            it.sendResponseHeaders(status, body.size.toLong())
            it.responseBody.write(body)
            it.close()
        }
        broken.start()

        // a page that fails is asked for again at the next scroll to the end
        start()
        rows(4)
        val base = Constants.BASE_URL
        // Page requests now go to the broken server, while MAIN_URL and thus images stay on the
        // article server.
        Constants.BASE_URL = "http://127.0.0.1:${broken.address.port}/?cat_slug="
        for (answer in listOf(500, 200)) {
            status = answer
            row(0)
            scrollToEnd()
            assertEquals(listOf("Message", "Something went wrong. Please try again later..."), alert())
        }
        Constants.BASE_URL = base
        // Back on the article server, the same scroll brings page 2, shown by the count reaching
        // 7.
        row(0)
        scrollToEnd()
        rows(7)

        Constants.CATEGORY = "none"
        start()
        // A category the server does not hold gives empty data on page 1, which brings the "Oops!"
        // alert, not the generic one.
        assertEquals(listOf("Oops!", "No articles available at this moment..."), alert())

        for (answer in listOf(500, 200)) {
            status = answer
            start("http://127.0.0.1:${broken.address.port}/")
            // Even on page 1 the broken server's 200 brings the generic alert; its body has data
            // but no current_page or last_page.
            assertEquals(listOf("Message", "Something went wrong. Please try again later..."), alert())
        }
        broken.stop(0)
    }

    @Test
    fun tappingARowOpensItsDetails() {
        val activity = start()
        rows(4)

        row(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, intent.component!!.className)
        val article = intent.getSerializableExtra("selectedArticle") as ArticleModel
        assertEquals(2, article.id)

        // The captured intent is fed to DetailsActivity directly, because Robolectric records the
        // started activity without launching it.
        val details = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
        assertEquals(article.title, text(details.window.decorView, R.id.details_title))
        assertEquals(article.description, text(details.window.decorView, R.id.details_description))
        Start.waitFor("details image") { details.findViewById<ImageView>(R.id.details_image).drawable.intrinsicWidth != placeholderWidth() }
    }

    @Test
    fun returningToTheListKeepsItsPlaceAndShowsTheInterstitialEveryFewReturns() {
        // Keeps the controller, not just the activity, so pause and resume can act out leaving and
        // returning to the list.
        val controller = Start.startApp()
        list = controller.get().findViewById(R.id.rv_all_articles)
        rows(4)
        scrollToEnd()
        rows(7)
        val layoutManager = list.layoutManager as LinearLayoutManager
        val position = layoutManager.findFirstCompletelyVisibleItemPosition()
        // Being past row 0 means a reset to the top on return would be seen.
        assertTrue(position > 0)

        val admob = { message: String -> ShadowLog.getLogsForTag("ADMOB").count { it.msg.startsWith(message) } }
        // Each of the first interestitialShowAfter - 1 returns keeps the scroll position and shows
        // no interstitial.
        repeat(Constants.interestitialShowAfter - 1) {
            controller.pause().resume()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(position, layoutManager.findFirstCompletelyVisibleItemPosition())
        }
        assertEquals(0, admob("interstitial ad shown"))

        controller.pause().resume()
        // The return that reaches the count shows the interstitial once.
        assertEquals(1, admob("interstitial ad shown"))
        // closed at once, so the next one loads
        assertEquals(2, admob("interstitial ad loaded"))
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val activity = start()
        rows(4)

        activity.onBackPressed()
        assertEquals("Press BACK again to exit", ShadowToast.getTextOfLatestToast())
        // Two seconds of looper time end the window, so the next press toasts again instead of
        // exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // Two toasts in all: the press that finishes shows none.
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
