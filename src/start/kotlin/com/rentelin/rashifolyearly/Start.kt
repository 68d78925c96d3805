package com.rentelin.rashifolyearly

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.rentelin.rashifolyearly.utils.Constants
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.ArticleServer
import java.time.Duration

/**
 * Starts the app under Robolectric, its host here, against the stand-in server from stubs/, and
 * prints what the screen shows once page 1 is in. Not part of the test run:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val activity = startApp().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_all_articles)
        waitFor("page 1") { list.adapter != null && list.childCount > 0 }

        println(activity.findViewById<TextView>(R.id.toolbar_title).text)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("")
            for (id in listOf(R.id.article_title, R.id.article_short_description, R.id.article_published)) {
                println("  " + row.findViewById<TextView>(id).text)
            }
        }
    }

    companion object {
        val server by lazy { ArticleServer() }

        /** Does the host's part, as Android would from the manifest, and launches MainActivity. */
        fun startApp(url: String = server.url): ActivityController<MainActivity> {
            Constants.MAIN_URL = url
            Constants.BASE_URL = Constants.MAIN_URL + "api/all/postes?cat_slug="
            Robolectric.setupContentProvider(PicassoProvider::class.java, "com.rentelin.rashifolyearly.com.squareup.picasso")
            return Robolectric.buildActivity(MainActivity::class.java).setup()
        }

        /**
         * Runs the main looper, where Volley's and Picasso's answers land, with the clock keeping pace
         * (Picasso batches its results with a delay), until the condition holds.
         */
        fun waitFor(what: String, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "no $what within 10 s" }
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            }
        }
    }
}
